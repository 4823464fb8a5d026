package fr.ixsalix.spring.identity.security;

import fr.ixsalix.spring.identity.support.beans.EventBean;

import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * Interface IdentityUserDetailsService.
 */
public interface IdentityUserDetailsService extends UserDetailsService, AuthenticationProvider, ApplicationListener<EventBean> {

}
