package fr.ixsalix.spring.identity.service;

import fr.ixsalix.spring.identity.model.Application;

import java.io.Serializable;

/**
 * Interface ApplicationService.
 *
 * @param <T> the generic type
 * @param <I> the generic type
 */
public interface ApplicationService<T extends Application<I>, I extends Serializable> extends CrudService<T, I> {

	/**
	 * Find by name.
	 *
	 * @param name the name
	 * @return the t
	 */
	T findByName(String name);

}
