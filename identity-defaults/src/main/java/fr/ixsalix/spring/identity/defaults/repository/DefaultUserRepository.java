package fr.ixsalix.spring.identity.defaults.repository;

import fr.ixsalix.spring.identity.model.impl.DefaultUser;
import fr.ixsalix.spring.identity.support.repository.AbstractUserRepository;

import java.util.UUID;

import javax.inject.Named;

/**
 * Défault user data repository.
 * 
 */
@Named("userRepository")
public interface DefaultUserRepository
		extends AbstractUserRepository<DefaultUser, UUID> {

}
