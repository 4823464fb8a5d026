package fr.ixsalix.spring.identity.defaults.repository;

import fr.ixsalix.spring.identity.support.repository.AbstractPermissionRepository;
import fr.ixsalix.spring.identity.model.impl.DefaultPermission;

import java.util.UUID;

import javax.inject.Named;

/**
 * Défault permission data repository.
 * 
 */
@Named("permissionRepository")
public interface DefaultPermissionRepository
		extends AbstractPermissionRepository<DefaultPermission, UUID> {

}
