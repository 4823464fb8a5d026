package fr.ixsalix.spring.post.initialize.bean;

/**
 * A bean that {@link PostInitializeBeanProcessor} calls once every singleton is instantiated.
 * Implementing {@link org.springframework.core.Ordered} sets its order.
 */
public interface PostInitializeBean {

	void postInitialize();

}
