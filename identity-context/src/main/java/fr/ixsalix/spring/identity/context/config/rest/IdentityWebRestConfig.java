/*
 * Sets up Spring MVC for the REST module. It scans the rest package for controllers, loads
 * identity.properties when that file exists, and supplies defaults for every identity.* key read
 * by the security config and by the core identity map. It also appends a Jackson converter to the
 * handler adapter, provides a BCrypt password encoder and maps static resources under the context
 * path to classpath folders.
 */
package fr.ixsalix.spring.identity.context.config.rest;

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
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@EnableWebMvc
@Configuration
@ComponentScan(basePackages = "fr.ixsalix.spring.identity.rest")
@PropertySource(value = "classpath:identity.properties", ignoreResourceNotFound = true)
public class IdentityWebRestConfig extends WebMvcConfigurationSupport {

    @Value("${identity.rest.context}")
    private String contextPath = "/rest";

    @Override
    @Bean
    public RequestMappingHandlerAdapter requestMappingHandlerAdapter() {
        RequestMappingHandlerAdapter handlerAdapter = super.requestMappingHandlerAdapter();
        // Converters are tried in list order, so this Jackson converter is used only for types
        // that no earlier converter handles.
        handlerAdapter.getMessageConverters().add(jsonMessageConverter());
        return handlerAdapter;
    }

    @Bean
    public MappingJackson2HttpMessageConverter jsonMessageConverter() {
        return new MappingJackson2HttpMessageConverter();
    }

    @Bean
    public RequestMappingHandlerMapping handlerMapping() {
        return new RequestMappingHandlerMapping();
    }

    @Bean(name = "identityRestProperties")
    public static PropertySourcesPlaceholderConfigurer identityMvcPropertyPlaceholderConfigurer() {

        PropertySourcesPlaceholderConfigurer propertyConfigurer = new PropertySourcesPlaceholderConfigurer();
        // A placeholder without a value is left unresolved instead of failing startup.
        propertyConfigurer.setIgnoreUnresolvablePlaceholders(true);
        propertyConfigurer.setIgnoreResourceNotFound(true);
        // With the default localOverride of false, keys found in identity.properties replace the
        // defaults set below, and properties from the environment take precedence over both.
        propertyConfigurer.setLocations(new ClassPathResource("identity.properties"));

        Properties defaultProperties = new Properties();

        defaultProperties.put("identity.rest.context", "/rest");
        defaultProperties.put("identity.rest.views", "/views");
        defaultProperties.put("identity.rest.views.prefix", "/rest/");
        defaultProperties.put("identity.rest.views.action", "action");
        defaultProperties.put("identity.rest.views.application", "application");
        defaultProperties.put("identity.rest.views.group", "group");
        defaultProperties.put("identity.rest.views.permission", "permission");
        defaultProperties.put("identity.rest.views.role", "role");
        defaultProperties.put("identity.rest.views.user", "user");

        // These security keys feed the identity map, e.g. PERMISSION, READ and ROLE combine into
        // the PERMISSION_READ_ROLE code seen in the tests.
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

    @Bean
    public PasswordEncoder passwordEncoder() {
        // BCrypt hashes carry their own salt, so the same password encodes differently each time
        // and is checked with matches, not by comparing encodings.
        return new BCryptPasswordEncoder();
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // The classpath folders are fixed under /rest/ whatever contextPath is; only the URL side
        // follows the property.
        registry.addResourceHandler(contextPath + "/css/**")
                .addResourceLocations("classpath:/rest/css/");

        registry.addResourceHandler(contextPath + "/images/**")
                .addResourceLocations("classpath:/rest/images/");

        registry.addResourceHandler(contextPath + "/js/**")
                .addResourceLocations("classpath:/rest/js/");

        // The URL segment /views is written here as a literal, while the security rules build
        // theirs from identity.rest.views, whose default is also /views.
        registry.addResourceHandler(contextPath + "/views/**")
                .addResourceLocations("classpath:/rest/views/");

        registry.addResourceHandler(contextPath + "/*.html")
                .addResourceLocations("classpath:/rest/");

    }

}
