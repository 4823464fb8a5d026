/*
 * Marks a configuration class so that Spring imports IdentityMvcConfig, whose selector reads
 * enableDefaults to decide whether the defaults configuration is imported along with the core, web
 * MVC and security configurations.
 */
package fr.ixsalix.spring.identity.mvc.annotation;

import fr.ixsalix.spring.identity.mvc.configuration.IdentityMvcConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({ IdentityMvcConfig.class })
public @interface EnableIdentityMvc {

	/**
	 * @return <code>TRUE</code> will load default stuff for starting with this
	 *         module
	 */
	boolean enableDefaults() default false;

}
