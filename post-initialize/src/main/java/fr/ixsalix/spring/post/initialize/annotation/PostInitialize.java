package fr.ixsalix.spring.post.initialize.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a no-argument bean method that {@code PostInitializeBeanProcessor} runs once every
 * singleton is instantiated. Methods of a lower order run first.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PostInitialize {

	int order() default 0;

}
