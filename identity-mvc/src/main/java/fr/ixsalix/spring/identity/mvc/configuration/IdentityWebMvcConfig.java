/*
 * Configures Spring MVC for the identity pages. It loads identity property files when they exist
 * and supplies fallback values for the context path, view names and security labels. It also
 * registers a hidden-method filter, a BCrypt password encoder and static resource handlers, and
 * scans the mvc package for further components. The resource handlers map URLs under the context
 * path to files under classpath /mvc/.
 */
package fr.ixsalix.spring.identity.mvc.configuration;

import java.util.Properties;

import javax.servlet.Filter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.io.ClassPathResource;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.web.filter.HiddenHttpMethodFilter;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@PropertySource( value = { "classpath:identity.properties", "classpath:identityMvc.properties" }, ignoreResourceNotFound = true )
@ComponentScan( basePackages = "fr.ixsalix.spring.identity.mvc" )
@Configuration
@EnableWebMvc
public class IdentityWebMvcConfig extends WebMvcConfigurerAdapter {

	@Value( "${identity.mvc.context}" )
	private String contextPath;

	// The method is static so that this placeholder configurer, a bean factory post-processor, is
	// created before the @Value fields of this class are resolved. Unresolvable placeholders are
	// left as they are instead of failing startup, and a missing identity.properties file is
	// skipped.
	@Bean( name = "identityMvcProperties" )
	public static PropertySourcesPlaceholderConfigurer identityMvcPropertyPlaceholderConfigurer() {
		PropertySourcesPlaceholderConfigurer propertyConfigurer = new PropertySourcesPlaceholderConfigurer();
		propertyConfigurer.setIgnoreUnresolvablePlaceholders( true );
		propertyConfigurer.setIgnoreResourceNotFound( true );
		propertyConfigurer.setLocations( new ClassPathResource( "identity.properties" ) );

		// These act only as fallbacks. The environment, which holds the files loaded by
		// @PropertySource, is consulted first, and identity.properties loaded through setLocations
		// is merged after these properties, so file values replace the defaults.
		Properties defaultProperties = new Properties();
		defaultProperties.put( "identity.mvc.context", "/mvc" );
		defaultProperties.put( "identity.mvc.views", "views" );
		defaultProperties.put( "identity.mvc.views.prefix", "/mvc/" );
		defaultProperties.put( "identity.mvc.views.action", "action" );
		defaultProperties.put( "identity.mvc.views.application", "application" );
		defaultProperties.put( "identity.mvc.views.group", "group" );
		defaultProperties.put( "identity.mvc.views.permission", "permission" );
		defaultProperties.put( "identity.mvc.views.role", "role" );
		defaultProperties.put( "identity.mvc.views.user", "user" );

		defaultProperties.put( "identity.security.pfx", "PERMISSION" );
		defaultProperties.put( "identity.security.actions.create", "CREATE" );
		defaultProperties.put( "identity.security.actions.read", "READ" );
		defaultProperties.put( "identity.security.actions.update", "UPDATE" );
		defaultProperties.put( "identity.security.actions.delete", "DELETE" );
		defaultProperties.put( "identity.security.target.actions", "ACTIONS" );
		defaultProperties.put( "identity.security.target.applications", "APPLICATION" );
		defaultProperties.put( "identity.security.target.groups", "GROUP" );
		defaultProperties.put( "identity.security.target.permissions", "PERMISSION" );
		defaultProperties.put( "identity.security.target.roles", "ROLE" );
		defaultProperties.put( "identity.security.target.users", "USER" );

		propertyConfigurer.setProperties( defaultProperties );
		return propertyConfigurer;
	}

	// HiddenHttpMethodFilter lets a POST form send a _method parameter such as DELETE, and the
	// request is then dispatched with that HTTP method.
	@Bean
	public Filter hiddenHttpMethodFilter() {
		return new HiddenHttpMethodFilter();
	}

	@Bean
	public PasswordEncoder passwordEncoder() {
		return new BCryptPasswordEncoder();
	}

	@Override
	public void addResourceHandlers( ResourceHandlerRegistry registry ) {
		registry.addResourceHandler( contextPath + "/css/**" ).addResourceLocations( "classpath:/mvc/css/" );
		registry.addResourceHandler( contextPath + "/images/**" ).addResourceLocations( "classpath:/mvc/images/" );
		registry.addResourceHandler( contextPath + "/js/**" ).addResourceLocations( "classpath:/mvc/js/" );
		registry.addResourceHandler( contextPath + "/*.html" ).addResourceLocations( "classpath:/mvc/" );
	}

}
