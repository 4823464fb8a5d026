package fr.ixsalix.spring.identity.defaults.repository;

import fr.ixsalix.spring.identity.core.repository.AbstractRoleRepository;
import fr.ixsalix.spring.identity.defaults.model.DefaultRole;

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
