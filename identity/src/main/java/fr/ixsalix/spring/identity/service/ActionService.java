package fr.ixsalix.spring.identity.service;

import fr.ixsalix.spring.identity.model.Action;

import java.io.Serializable;

/**
 * Interface ActionService.
 *
 * @param <T> the generic type
 * @param <I> the generic type
 */
public interface ActionService<T extends Action<I>, I extends Serializable> extends CrudService<T, I> {

	/**
	 * Find by name.
	 *
	 * @param name the name
	 * @return the t
	 */
	T findByName(String name);

}
