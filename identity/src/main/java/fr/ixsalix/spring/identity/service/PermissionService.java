package fr.ixsalix.spring.identity.service;

import fr.ixsalix.spring.identity.model.Permission;

import java.io.Serializable;

/**
 * Interface PermissionService.
 *
 * @param <T> the generic type
 * @param <I> the generic type
 */
public interface PermissionService<T extends Permission<I>, I extends Serializable> extends CrudService<T, I> {

	/**
	 * Find by code.
	 *
	 * @param code the code
	 * @return the t
	 */
	T findByCode(String code);

}
