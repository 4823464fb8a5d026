/*
 * Registers, when spring.identity.security.enabled is absent or not false, the user details
 * service for DefaultUser entities keyed by UUID. Its behaviour comes from the abstract parent,
 * and this class only supplies the user service injected into it.
 */
package fr.ixsalix.spring.identity.security.impl;

import fr.ixsalix.spring.identity.model.impl.DefaultUser;
import fr.ixsalix.spring.identity.service.UserService;
import fr.ixsalix.spring.identity.support.security.AbstractIdentityUserDetailsService;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class DefaultIdentityUserDetailsService.
 */
@Transactional
@Service("identityUserDetailsService")
@ConditionalOnProperty(prefix = "spring.identity.security", value = "enabled", matchIfMissing = true)
public class DefaultIdentityUserDetailsService extends AbstractIdentityUserDetailsService<DefaultUser, UUID> {

	/**
	 * Sets the service.
	 *
	 * @param service the service
	 */
	@Override
	@Autowired
	public void setService(UserService<DefaultUser, UUID> service) {
		// The parent stores the service. This override only lets Spring inject the UserService
		// bean typed for DefaultUser and UUID.
		super.setService(service);
	}

}
