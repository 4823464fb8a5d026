package fr.ixsalix.spring.identity.rest.annotation;

import fr.ixsalix.spring.identity.rest.configuration.IdentityRestConfig;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * <p>{@link EnableIdentityRest} annotation.</p>
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({IdentityRestConfig.class})
public @interface EnableIdentityRest {

    /**
     * <p>defaults.</p>
     * @return a boolean.
     */
    public boolean enableDefaults() default false;

}
