package fr.ixsalix.spring.identity.service.impl;

import fr.ixsalix.spring.identity.model.impl.DefaultPermission;
import fr.ixsalix.spring.identity.repository.DefaultPermissionRepository;
import fr.ixsalix.spring.identity.support.service.AbstractPermissionService;

import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

/**
 * Class DefaultPermissionService.
 */
@Service("permissionService")
@ConditionalOnProperty(prefix = "spring.identity.core", value = "enabled", matchIfMissing = true)
public class DefaultPermissionService extends AbstractPermissionService<DefaultPermission, UUID, DefaultPermissionRepository> {

	/**
	 * Sets the repository.
	 *
	 * @param permissionRepository the new repository
	 */
	@Override
	@Autowired
	public void setRepository(DefaultPermissionRepository permissionRepository) {
		// Overridden only so @Autowired injects the concrete DefaultPermissionRepository.
		super.setRepository(permissionRepository);
	}

	/**
	 * Creates the.
	 *
	 * @param permission the permission
	 * @return the default permission
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('create', 'permissions'))")
	public DefaultPermission create(DefaultPermission permission) {
		// Creating a permission needs the role the security bean maps to create on permissions.
		// Otherwise the call is denied before saving.
		return super.create(permission);
	}

	/**
	 * Update.
	 *
	 * @param permission the permission
	 * @return the default permission
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('update', 'permissions'))")
	public DefaultPermission update(DefaultPermission permission) {
		// Update checks separately from create, so each role must be granted on its own.
		return super.update(permission);
	}

	/**
	 * Find all.
	 *
	 * @return the iterable
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'permissions'))")
	public Iterable<DefaultPermission> findAll() {
		// findByCode is not overridden here, so it carries no read check from this class.
		return super.findAll();
	}

	/**
	 * Find by id.
	 *
	 * @param id the id
	 * @return the default permission
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'permissions'))")
	public DefaultPermission findById(UUID id) {
		return super.findById(id);
	}

	/**
	 * Find by ids.
	 *
	 * @param ids the ids
	 * @return the iterable
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'permissions'))")
	public Iterable<DefaultPermission> findByIds(Set<UUID> ids) {
		// One read check covers the whole id set.
		return super.findByIds(ids);
	}

	/**
	 * Delete.
	 *
	 * @param permission the permission
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'permissions'))")
	public void delete(DefaultPermission permission) {
		// Delete by entity, by id and deleteAll share one delete permission.
		super.delete(permission);
	}

	/**
	 * Delete all.
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'permissions'))")
	public void deleteAll() {
		// Removing all permissions needs no more than the single delete role.
		super.deleteAll();
	}

	/**
	 * Delete.
	 *
	 * @param id the id
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'permissions'))")
	public void delete(UUID id) {
		// Checks run only through the Spring proxy. Calls from inside this class skip them.
		super.delete(id);
	}

}
