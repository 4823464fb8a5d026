package fr.ixsalix.spring.identity.service.impl;

import fr.ixsalix.spring.identity.model.impl.DefaultGroup;
import fr.ixsalix.spring.identity.repository.DefaultGroupRepository;
import fr.ixsalix.spring.identity.support.service.AbstractGroupService;

import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

/**
 * Class DefaultGroupService.
 */
@Service("groupService")
@ConditionalOnProperty(prefix = "spring.identity.core", value = "enabled", matchIfMissing = true)
public class DefaultGroupService extends AbstractGroupService<DefaultGroup, UUID, DefaultGroupRepository> {

	/**
	 * Sets the repository.
	 *
	 * @param groupRepository the new repository
	 */
	@Override
	@Autowired
	public void setRepository(DefaultGroupRepository groupRepository) {
		// Overridden only so @Autowired injects the concrete DefaultGroupRepository.
		super.setRepository(groupRepository);
	}

	/**
	 * Creates the.
	 *
	 * @param group the group
	 * @return the default group
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('create', 'groups'))")
	public DefaultGroup create(DefaultGroup group) {
		// Denied before saving unless the caller holds the role mapped to create on groups.
		return super.create(group);
	}

	/**
	 * Update.
	 *
	 * @param group the group
	 * @return the default group
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('update', 'groups'))")
	public DefaultGroup update(DefaultGroup group) {
		// Update has its own permission, separate from create.
		return super.update(group);
	}

	/**
	 * Find all.
	 *
	 * @return the iterable
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'groups'))")
	public Iterable<DefaultGroup> findAll() {
		// Every read path, findAll, findById and findByIds, needs the same read role.
		return super.findAll();
	}

	/**
	 * Find by id.
	 *
	 * @param id the id
	 * @return the default group
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'groups'))")
	public DefaultGroup findById(UUID id) {
		return super.findById(id);
	}

	/**
	 * Find by ids.
	 *
	 * @param ids the ids
	 * @return the iterable
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'groups'))")
	public Iterable<DefaultGroup> findByIds(Set<UUID> ids) {
		// One check covers all ids in the set.
		return super.findByIds(ids);
	}

	/**
	 * Delete.
	 *
	 * @param group the group
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'groups'))")
	public void delete(DefaultGroup group) {
		// Entity delete, id delete and deleteAll all need the delete role for groups.
		super.delete(group);
	}

	/**
	 * Delete all.
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'groups'))")
	public void deleteAll() {
		// Wiping every group needs only the single delete permission.
		super.deleteAll();
	}

	/**
	 * Delete.
	 *
	 * @param id the id
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'groups'))")
	public void delete(UUID id) {
		// Checks apply only through the Spring proxy. Internal calls in this class bypass them.
		super.delete(id);
	}

}
