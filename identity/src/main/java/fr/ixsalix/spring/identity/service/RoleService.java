package fr.ixsalix.spring.identity.service;

import fr.ixsalix.spring.identity.model.Role;

import java.io.Serializable;

/**
 * Interface RoleService.
 *
 * @param <T> the generic type
 * @param <I> the generic type
 */
public interface RoleService<T extends Role<I>, I extends Serializable> extends CrudService<T, I> {

	/**
	 * Find by name.
	 *
	 * @param name the name
	 * @return the t
	 */
	T findByName(String name);

}
