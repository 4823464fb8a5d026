/*
 * Marker annotation for a configuration class: it imports IdentityConfiguration, so adding it
 * switches on the Identity plugin's scanning, property binding and post-initialize processing.
 */
package fr.ixsalix.spring.identity;

import fr.ixsalix.spring.identity.configuration.IdentityConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Documented
@Target(value = ElementType.TYPE)
@Retention(value = RetentionPolicy.RUNTIME)
@Import(value = IdentityConfiguration.class)
public @interface EnableIdentity {

}
