/*
 * Registers the role business service as the bean roleService, for DefaultRole entities keyed by
 * UUID, and passes it the repository bean named roleRepository through the inherited setter.
 */
package fr.ixsalix.spring.identity.defaults.service;

import fr.ixsalix.spring.identity.support.service.AbstractRoleService;
import fr.ixsalix.spring.identity.model.impl.DefaultRole;
import fr.ixsalix.spring.identity.defaults.repository.DefaultRoleRepository;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Défault role business service.
 * 
 */
@Named("roleService")
public class DefaultRoleService
		extends AbstractRoleService<DefaultRole, UUID, DefaultRoleRepository> {

	@Named("roleRepository")
	@Inject
	@Override
	public void setRepository(DefaultRoleRepository roleRepository) {
		super.setRepository(roleRepository);
	}

}
