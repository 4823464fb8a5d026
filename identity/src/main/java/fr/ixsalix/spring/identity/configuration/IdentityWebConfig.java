/*
 * Spring MVC setup that serves the bundled web UI, active unless spring.identity.web.enabled is
 * false. Static files are mapped to META-INF folders on the classpath, and the resource mapping is
 * moved ahead of the controller mappings. Requests that no handler takes fall through to the
 * container's default servlet. The embedded container gets the configured context path, and 404
 * and 500 errors are sent to index.html.
 */
package fr.ixsalix.spring.identity.configuration;

import fr.ixsalix.spring.identity.support.properties.WebappProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.embedded.ConfigurableEmbeddedServletContainer;
import org.springframework.boot.context.embedded.EmbeddedServletContainerCustomizer;
import org.springframework.boot.context.embedded.ErrorPage;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.config.annotation.DefaultServletHandlerConfigurer;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.handler.AbstractHandlerMapping;

@EnableWebMvc
@Configuration
@ConditionalOnProperty(prefix = "spring.identity.web", value = "enabled", matchIfMissing = true)
public class IdentityWebConfig extends WebMvcConfigurationSupport implements EmbeddedServletContainerCustomizer {

    @Autowired
    private WebappProperties webappProperties;

    @Override
    public void configureDefaultServletHandling(final DefaultServletHandlerConfigurer configurer) {
        // Requests that no other mapping matches are forwarded to the container's default servlet.
        configurer.enable();
    }

    @Override
    @Bean
    public HandlerMapping resourceHandlerMapping() {
        final AbstractHandlerMapping handlerMapping = (AbstractHandlerMapping) super.resourceHandlerMapping();
        // A lower order is consulted first, so -1 puts static resources ahead of mappings with
        // order 0 or above, controllers included.
        handlerMapping.setOrder(-1);
        return handlerMapping;
    }

    @Override
    public void addResourceHandlers(final ResourceHandlerRegistry registry) {
        registry.addResourceHandler("assets/**").addResourceLocations("classpath:/META-INF/resources/webjars/");
        registry.addResourceHandler("css/**").addResourceLocations("classpath:/META-INF/css/");
        registry.addResourceHandler("images/**").addResourceLocations("classpath:/META-INF/images/");
        registry.addResourceHandler("fonts/**").addResourceLocations("classpath:/META-INF/fonts/");
        registry.addResourceHandler("js/**").addResourceLocations("classpath:/META-INF/js/");
        registry.addResourceHandler("views/**").addResourceLocations("classpath:/META-INF/views/");
        // Pages at the root come straight from META-INF; for example, index.html is read from
        // classpath:/META-INF/index.html.
        registry.addResourceHandler("*.html").addResourceLocations("classpath:/META-INF/");
        registry.addResourceHandler("*.ico").addResourceLocations("classpath:/META-INF/");
    }

    @Override
    public void customize(final ConfigurableEmbeddedServletContainer container) {
        // All URLs, including the login and logout paths, sit under this root.
        container.setContextPath(this.webappProperties.getRoot());
        // Unknown paths and server errors both answer with index.html, so the browser gets the
        // main page instead of the container's error page.
        container.addErrorPages(new ErrorPage(HttpStatus.NOT_FOUND, "/index.html"));
        container.addErrorPages(new ErrorPage(HttpStatus.INTERNAL_SERVER_ERROR, "/index.html"));
    }
}
