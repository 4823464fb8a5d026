package fr.ixsalix.spring.identity.service.impl;

import fr.ixsalix.spring.identity.model.impl.DefaultRole;
import fr.ixsalix.spring.identity.repository.DefaultRoleRepository;
import fr.ixsalix.spring.identity.support.service.AbstractRoleService;

import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

/**
 * Class DefaultRoleService.
 */
@Service("roleService")
@ConditionalOnProperty(prefix = "spring.identity.core", value = "enabled", matchIfMissing = true)
public class DefaultRoleService extends AbstractRoleService<DefaultRole, UUID, DefaultRoleRepository> {

	/**
	 * Sets the repository.
	 *
	 * @param roleRepository the new repository
	 */
	@Override
	@Autowired
	public void setRepository(DefaultRoleRepository roleRepository) {
		// Overridden only so @Autowired injects the concrete DefaultRoleRepository.
		super.setRepository(roleRepository);
	}

	/**
	 * Creates the.
	 *
	 * @param role the role
	 * @return the default role
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('create', 'roles'))")
	public DefaultRole create(DefaultRole role) {
		// Denied before saving unless the caller holds the role mapped to create on roles.
		return super.create(role);
	}

	/**
	 * Update.
	 *
	 * @param role the role
	 * @return the default role
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('update', 'roles'))")
	public DefaultRole update(DefaultRole role) {
		// Update needs its own permission, separate from create.
		return super.update(role);
	}

	/**
	 * Find all.
	 *
	 * @return the iterable
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'roles'))")
	public Iterable<DefaultRole> findAll() {
		// findAll, findById and findByIds all require the same read role.
		return super.findAll();
	}

	/**
	 * Find by id.
	 *
	 * @param id the id
	 * @return the default role
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'roles'))")
	public DefaultRole findById(UUID id) {
		return super.findById(id);
	}

	/**
	 * Find by ids.
	 *
	 * @param ids the ids
	 * @return the iterable
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'roles'))")
	public Iterable<DefaultRole> findByIds(Set<UUID> ids) {
		// One check for the whole set, not one per id.
		return super.findByIds(ids);
	}

	/**
	 * Delete.
	 *
	 * @param role the role
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'roles'))")
	public void delete(DefaultRole role) {
		// All three delete paths share the delete permission for roles.
		super.delete(role);
	}

	/**
	 * Delete all.
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'roles'))")
	public void deleteAll() {
		// Deleting every role needs only the single delete permission.
		super.deleteAll();
	}

	/**
	 * Delete.
	 *
	 * @param id the id
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'roles'))")
	public void delete(UUID id) {
		// Checks apply only through the Spring proxy. Self-invocation skips them.
		super.delete(id);
	}

}
