/*
 * Offers the user-details lookup of the abstract identity service as the bean
 * identityUserDetailsService for DefaultUser with UUID keys, backed by the bean named userService.
 */
package fr.ixsalix.spring.identity.defaults.support.security;

import fr.ixsalix.spring.identity.service.UserService;
import fr.ixsalix.spring.identity.support.security.AbstractIdentityUserDetailsService;
import fr.ixsalix.spring.identity.model.impl.DefaultUser;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.transaction.annotation.Transactional;

/**
 * Class-level transactional marking makes Spring run its public methods inside a transaction.
 */
@Named("identityUserDetailsService")
@Transactional
public class DefaultIdentityUserDetailsService
        extends AbstractIdentityUserDetailsService<DefaultUser, UUID> {

    @Named("userService")
    @Inject
    @Override
    public void setService(final UserService<DefaultUser, UUID> service) {
        super.setService(service);
    }

}
