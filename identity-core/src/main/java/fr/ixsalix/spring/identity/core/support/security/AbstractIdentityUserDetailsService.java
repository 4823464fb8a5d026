package fr.ixsalix.spring.identity.core.support.security;

import fr.ixsalix.spring.identity.contract.model.User;
import fr.ixsalix.spring.identity.contract.service.UserService;
import fr.ixsalix.spring.identity.contract.support.security.IdentityUserDetailsService;

import java.io.Serializable;

import org.springframework.dao.DataAccessException;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.transaction.annotation.Transactional;

/**
 * Default implementation for {@link UserDetailsService} of a {@link User}. This implementation
 * can be overridden by the user project if needed.
 *
 * @param <T> Implementation of {@link User}
 * @param <I> Object Id type
 */
@Transactional
public abstract class AbstractIdentityUserDetailsService<T extends User<I>, I extends Serializable> implements UserDetailsService,
        AuthenticationProvider, IdentityUserDetailsService<T, I> {

    /** Service that manipulate the required {@link User} */
    protected UserService<T, I> service;

    /**
     * Set the service to manipulate {@link User}.
     *
     * @param service The {@link User} service instance.
     */
    protected void setService(final UserService<T, I> service) {

        this.service = service;
    }

    /**
     * @see UserDetailsService#loadUserByUsername(String)
     */
    @Override
    public UserDetails loadUserByUsername(final String username) throws UsernameNotFoundException, DataAccessException {

        // A null lookup becomes UsernameNotFoundException, since UserDetailsService must not
        // return null.
        final T user = service.findByLogin(username);
        if (null != user) {
            return new AbstractIdentityUserDetailsAdapter<T, I>(user);
        }

        throw new UsernameNotFoundException("Returned user is null");
    }

    /**
     * @see AuthenticationProvider#authenticate(Authentication)
     */
    @Override
    @Transactional(readOnly = false)
    public Authentication authenticate(final Authentication authentication) throws AuthenticationException {

        final String name = authentication.getName();
        // Credentials must be non-null, because toString is called on them directly.
        final String password = authentication.getCredentials().toString();

        // The check is delegated to the service; a non-null user means the name and password were
        // accepted.
        final T user = service.authenticateUser(name, password);

        if (user != null) {
            // The three-argument token constructor marks the result as authenticated, with
            // authorities taken from the user adapter.
            return new UsernamePasswordAuthenticationToken(name, password, new AbstractIdentityUserDetailsAdapter<T, I>(user).getAuthorities());
        }

        throw new BadCredentialsException("Unable to auth against third party systems");
    }

    /**
     * Only {@link UsernamePasswordAuthenticationToken} authentications are supported.
     */
    @Override
    public boolean supports(final Class<?> authentication) {

        // This uses exact class equality, so subclasses of UsernamePasswordAuthenticationToken are
        // not supported.
        return authentication.equals(UsernamePasswordAuthenticationToken.class);
    }

}
