/*
 * Sets up Spring MVC for the REST module: it scans the module's components, puts a Jackson JSON
 * converter first in the handler adapter, and serves static pages, scripts, styles and views from
 * the classpath ahead of controller mappings. A static placeholder configurer supplies in-code
 * defaults for the identity.* properties, which identity.properties can override, and the class
 * also declares the BCrypt password encoder.
 */
package fr.ixsalix.spring.identity.rest.configuration;

import java.util.Properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.config.annotation.DefaultServletHandlerConfigurer;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.handler.AbstractHandlerMapping;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * <p>IdentityWebRestConfig class.</p>
 */
@Configuration
@EnableWebMvc
@ComponentScan(basePackages = {"fr.ixsalix.spring.identity.rest"})
@PropertySource(value={"classpath:identity.properties"}, ignoreResourceNotFound = true)
public class IdentityWebRestConfig extends WebMvcConfigurationSupport {

	/** Context path of the REST endpoints, defaults to <code>"/rest"</code>. */
	@Value("${identity.rest.context}")
	private String contextPath = "/rest";

	/** {@inheritDoc} */
	@Override
	@Bean
    public RequestMappingHandlerAdapter requestMappingHandlerAdapter() {
		final RequestMappingHandlerAdapter handlerAdapter = super.
				requestMappingHandlerAdapter();
        // Index 0 puts Jackson ahead of the default converters, so it is asked first for JSON
        // bodies; jsonMessageConverter() goes through the configuration proxy and adds the same
        // singleton bean.
        handlerAdapter.getMessageConverters().add(0, jsonMessageConverter());
        return handlerAdapter;
    }

    /**
     * <p>jsonMessageConverter.</p>
     *
     * @return a {@link org.springframework.http.converter.json.MappingJackson2HttpMessageConverter} object.
     */
    @Bean
    public MappingJackson2HttpMessageConverter jsonMessageConverter(){
    	return new MappingJackson2HttpMessageConverter();
    }

    /**
     * <p>handlerMapping.</p>
     *
     * @return a {@link org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping} object.
     */
    @Bean
    public RequestMappingHandlerMapping handlerMapping(){
    	return new RequestMappingHandlerMapping();
    }

    /**
     * <p>identityMvcPropertyPlaceholderConfigurer.</p>
     *
     * @return a {@link org.springframework.context.support.PropertySourcesPlaceholderConfigurer} object.
     */
    @Bean(name="identityRestProperties")
    public static PropertySourcesPlaceholderConfigurer identityMvcPropertyPlaceholderConfigurer() {
        // Static, so this post-processor can be created before the configuration class itself and
        // resolve the @Value fields of this and other beans.
        final PropertySourcesPlaceholderConfigurer propertyConfigurer = new PropertySourcesPlaceholderConfigurer();
        // Unresolvable placeholders are left as they are rather than failing startup, so other
        // configurers may still resolve them; a missing identity.properties is likewise skipped.
        propertyConfigurer.setIgnoreUnresolvablePlaceholders(true);
        propertyConfigurer.setIgnoreResourceNotFound(true);
        propertyConfigurer.setLocations(new ClassPathResource("identity.properties"));
        // These in-code values are fallbacks: with local override left off, keys from
        // identity.properties replace them, and environment sources such as the @PropertySource
        // above come before both, so without the file identity.rest.context resolves to /rest.
        final Properties defaultProperties = new Properties();
        defaultProperties.put("identity.rest.context", "/rest");
        defaultProperties.put("identity.rest.views", "/views");
        defaultProperties.put("identity.rest.views.prefix", "/rest/");
        defaultProperties.put("identity.rest.views.action", "action");
        defaultProperties.put("identity.rest.views.application", "application");
        defaultProperties.put("identity.rest.views.group", "group");
        defaultProperties.put("identity.rest.views.permission", "permission");
        defaultProperties.put("identity.rest.views.role", "role");
        defaultProperties.put("identity.rest.views.user", "user");
        defaultProperties.put("identity.security.pfx", "PERMISSION");
        defaultProperties.put("identity.security.actions.create", "CREATE");
        defaultProperties.put("identity.security.actions.read", "READ");
        defaultProperties.put("identity.security.actions.update", "UPDATE");
        defaultProperties.put("identity.security.actions.delete", "DELETE");
        defaultProperties.put("identity.security.target.actions", "ACTIONS");
        defaultProperties.put("identity.security.target.applications", "APPLICATION");
        defaultProperties.put("identity.security.target.groups", "GROUP");
        defaultProperties.put("identity.security.target.permissions", "PERMISSION");
        defaultProperties.put("identity.security.target.roles", "ROLE");
        defaultProperties.put("identity.security.target.users", "USER");
        propertyConfigurer.setProperties(defaultProperties);
        return propertyConfigurer;
    }

    /**
     * <p>passwordEncoder.</p>
     *
     * @return a {@link org.springframework.security.crypto.password.PasswordEncoder} object.
     */
    @Bean
    public PasswordEncoder passwordEncoder() {
        // BCrypt salts each hash itself, so encoding one password twice gives different strings;
        // compare with matches, not equals.
        return new BCryptPasswordEncoder();
    }

    /** {@inheritDoc} */
    @Override
    public void configureDefaultServletHandling(final DefaultServletHandlerConfigurer configurer) {
        // Requests that no handler mapping claims are forwarded to the servlet container's default
        // servlet.
        configurer.enable();
    }

    /* (non-Javadoc)
     * @see org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport#resourceHandlerMapping()
     */
    @Override
    @Bean
    public HandlerMapping resourceHandlerMapping() {
        final AbstractHandlerMapping handlerMapping = (AbstractHandlerMapping) super.resourceHandlerMapping();
        // The superclass gives resource mapping a late order; -1 moves it before the annotated
        // controller mapping at order 0, so a path such as /rest/css/x.css is answered from the
        // classpath before any controller mapping is checked.
        handlerMapping.setOrder(-1);
        return handlerMapping;
    }

    /** {@inheritDoc} */
    @Override
    public void addResourceHandlers(final ResourceHandlerRegistry registry) {
    	// Each handler maps a URL pattern under the context path onto a classpath folder; with the
    	// default /rest, /rest/css/site.css is read from classpath:/rest/css/site.css.
    	registry.addResourceHandler(contextPath + "/css/**").addResourceLocations("classpath:/rest/css/");
		registry.addResourceHandler(contextPath + "/images/**").addResourceLocations("classpath:/rest/images/");
		registry.addResourceHandler(contextPath + "/fonts/**").addResourceLocations("classpath:/rest/fonts/");
		// the pages' script is the identity plug-in's own
		registry.addResourceHandler(contextPath + "/js/**").addResourceLocations("classpath:/rest/js/", "classpath:/META-INF/js/");
		registry.addResourceHandler(contextPath + "/views/**").addResourceLocations("classpath:/rest/views/");
		// Top-level pages such as /rest/index.html come straight from classpath:/rest/; the single
		// * keeps this to one path segment.
		registry.addResourceHandler(contextPath + "/*.html").addResourceLocations("classpath:/rest/");
	}

}
