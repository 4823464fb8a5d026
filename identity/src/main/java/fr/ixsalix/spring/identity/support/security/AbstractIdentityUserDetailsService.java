package fr.ixsalix.spring.identity.support.security;

import fr.ixsalix.spring.identity.model.User;
import fr.ixsalix.spring.identity.security.IdentityUserDetailsService;
import fr.ixsalix.spring.identity.service.UserService;
import fr.ixsalix.spring.identity.support.beans.EventBean;

import java.io.Serializable;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.transaction.annotation.Transactional;

/**
 * <b>Parent</b> class to implement the authentication process of this component.<br />
 * It allows to fetch {@link User}'s data as stored in the underlying persistence layer.
 * It also allows to delegate the authentication process to a third-party service bean.
 *
 * @param <T> {@link User} implementation.
 * @param <I> the ID type in the {@link User} instance.
 */
@Transactional
public abstract class AbstractIdentityUserDetailsService<T extends User<I>, I extends Serializable> implements IdentityUserDetailsService {

	/**
	 * Internal service to manipulate {@link User} persistence.
	 */
	protected UserService<T, I> service;

	/* Spring-related */

	protected void setService(UserService<T, I> service) {
		this.service = service;
	}

	/**
	 * Retrieves the {@link User} instance by its login.
	 * Then creates the {@link UserDetails} instance wrapping the
	 * <strong>User</strong> instance.
	 * <p /><p />
	 * If nothing is found, a {@link UsernameNotFoundException} is thrown.
	 * <p />
	 * {@inheritDoc}
	 */
	@Override
	public UserDetails loadUserByUsername(String username) {
		// A null result is turned into a UsernameNotFoundException, because Spring Security does
		// not accept null from loadUserByUsername.
		T user = this.service.findByLogin(username);
		if (null != user) {
			return new AbstractIdentityUserDetailsAdapter<>(user);
		}
		else {
			throw new UsernameNotFoundException("Returned user is null");
		}
	}

	/**
	 * Checks the given credentials through the user service.
	 * A {@link BadCredentialsException} is thrown when they do not match.
	 */
	@Transactional(readOnly = false)
	@Override
	public Authentication authenticate(Authentication authentication) {
		String name = authentication.getName();
		// Credentials must be non-null here, since toString() is called on them directly.
		String password = authentication.getCredentials().toString();
		// The service returns null both for an unknown login and for a wrong password, so both
		// cases end in the same exception below.
		T user = service.authenticateUser(name, password);
		if (null != user) {
			// The three-argument token constructor marks the result as authenticated. It carries
			// the raw password and the authorities read through the adapter.
			return new UsernamePasswordAuthenticationToken(
				name,
				password,
				/* authorities */
				new AbstractIdentityUserDetailsAdapter<>(user).getAuthorities());
		}
		else {
			throw new BadCredentialsException("Unable to auth against third party systems");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean supports(Class<?> authentication) {
		// equals() accepts only this exact token class; subclasses of
		// UsernamePasswordAuthenticationToken are not supported.
		return UsernamePasswordAuthenticationToken.class.equals(authentication);
	}

	/**
	 * {@inheritDoc}
	 * Nothing done in this method.
	 */
	@Override
	public void onApplicationEvent(EventBean event) {
		// Do nothing
	}

}
