package fr.ixsalix.spring.identity.defaults.repository;

import fr.ixsalix.spring.identity.support.repository.AbstractRoleRepository;
import fr.ixsalix.spring.identity.model.impl.DefaultRole;

import java.util.UUID;

import javax.inject.Named;

/**
 * Défault role data repository.
 * 
 */
@Named("roleRepository")
public interface DefaultRoleRepository
		extends AbstractRoleRepository<DefaultRole, UUID> {

}
