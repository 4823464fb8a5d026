package fr.ixsalix.spring.identity.service;

import fr.ixsalix.spring.identity.model.User;

import java.io.Serializable;

/**
 * Interface UserService.
 *
 * @param <T> the generic type
 * @param <I> the generic type
 */
public interface UserService<T extends User<I>, I extends Serializable> extends CrudService<T, I> {

	/**
	 * Find by login.
	 *
	 * @param login the login
	 * @return the t
	 */
	T findByLogin(String login);

	/**
	 * Authenticate user.
	 *
	 * @param login the login
	 * @param password the password
	 * @return the t
	 */
	T authenticateUser(String login, String password);

}
