package fr.ixsalix.spring.identity.security;

import fr.ixsalix.spring.identity.model.User;

import org.springframework.security.core.userdetails.UserDetails;

/**
 * Lets Spring Security use a domain user as UserDetails while keeping the typed user reachable.
 */
public interface IdentityUserDetailsAdapter<T extends User> extends UserDetails {
	/**
	 * Gets user.
	 *
	 * @return the user
	 */
	T getUser();

	/**
	 * Sets user.
	 *
	 * @param user the user
	 */
	void setUser(T user);

}
