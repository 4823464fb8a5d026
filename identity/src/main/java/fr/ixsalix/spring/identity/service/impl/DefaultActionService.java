package fr.ixsalix.spring.identity.service.impl;

import fr.ixsalix.spring.identity.model.impl.DefaultAction;
import fr.ixsalix.spring.identity.repository.DefaultActionRepository;
import fr.ixsalix.spring.identity.support.service.AbstractActionService;

import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

/**
 * Class DefaultActionService.
 */
@Service("actionService")
@ConditionalOnProperty(prefix = "spring.identity.core", value = "enabled", matchIfMissing = true)
public class DefaultActionService extends AbstractActionService<DefaultAction, UUID, DefaultActionRepository> {

	/**
	 * Sets the repository.
	 *
	 * @param actionRepository the new repository
	 */
	@Override
	@Autowired
	public void setRepository(DefaultActionRepository actionRepository) {
		// Overridden only so @Autowired injects the concrete DefaultActionRepository.
		super.setRepository(actionRepository);
	}

	/**
	 * Creates the.
	 *
	 * @param action the action
	 * @return the default action
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('create', 'actions'))")
	public DefaultAction create(DefaultAction action) {
		// Denied before anything is saved unless the caller holds the role the security bean
		// returns for create on actions.
		return super.create(action);
	}

	/**
	 * Update.
	 *
	 * @param action the action
	 * @return the default action
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('update', 'actions'))")
	public DefaultAction update(DefaultAction action) {
		// Update has its own permission, separate from create.
		return super.update(action);
	}

	/**
	 * Find all.
	 *
	 * @return the iterable
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'actions'))")
	public Iterable<DefaultAction> findAll() {
		// Read guards every lookup. findByName is not overridden, so this class adds no check to
		// it.
		return super.findAll();
	}

	/**
	 * Find by id.
	 *
	 * @param id the id
	 * @return the default action
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'actions'))")
	public DefaultAction findById(UUID id) {
		return super.findById(id);
	}

	/**
	 * Find by ids.
	 *
	 * @param ids the ids
	 * @return the iterable
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'actions'))")
	public Iterable<DefaultAction> findByIds(Set<UUID> ids) {
		// One check covers the whole set; ids are not checked one by one.
		return super.findByIds(ids);
	}

	/**
	 * Delete.
	 *
	 * @param action the action
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'actions'))")
	public void delete(DefaultAction action) {
		// Delete by entity, delete by id and deleteAll all share the delete permission.
		super.delete(action);
	}

	/**
	 * Delete all.
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'actions'))")
	public void deleteAll() {
		// Removing everything needs no stronger permission than a single delete.
		super.deleteAll();
	}

	/**
	 * Delete.
	 *
	 * @param id the id
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'actions'))")
	public void delete(UUID id) {
		// These checks run only through the Spring proxy. Calls from inside this class skip them.
		super.delete(id);
	}

}
