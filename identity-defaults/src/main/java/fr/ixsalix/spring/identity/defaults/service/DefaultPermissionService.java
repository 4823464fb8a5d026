/*
 * Registers the inherited permission business logic as the bean permissionService for
 * DefaultPermission entities keyed by UUID; overriding the setter lets the container supply the
 * repository named permissionRepository.
 */
package fr.ixsalix.spring.identity.defaults.service;

import fr.ixsalix.spring.identity.support.service.AbstractPermissionService;
import fr.ixsalix.spring.identity.model.impl.DefaultPermission;
import fr.ixsalix.spring.identity.defaults.repository.DefaultPermissionRepository;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Défault permission business service.
 * 
 */
@Named("permissionService")
public class DefaultPermissionService extends
		AbstractPermissionService<DefaultPermission, UUID, DefaultPermissionRepository> {

	
	/**
	 * @param permissionRepository
	 *            the modelRepository to set
	 */
	@Named("permissionRepository")
	@Inject
	@Override
	public void setRepository(DefaultPermissionRepository permissionRepository) {
		// Delegating keeps all repository use in the abstract permission service; this class adds
		// only the injection annotations.
		super.setRepository(permissionRepository);
	}

}
