package fr.ixsalix.spring.identity.service.impl;

import fr.ixsalix.spring.identity.model.impl.DefaultApplication;
import fr.ixsalix.spring.identity.repository.DefaultApplicationRepository;
import fr.ixsalix.spring.identity.support.service.AbstractApplicationService;

import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

/**
 * Class DefaultApplicationService.
 */
@Service("applicationService")
@ConditionalOnProperty(prefix = "spring.identity.core", value = "enabled", matchIfMissing = true)
public class DefaultApplicationService extends AbstractApplicationService<DefaultApplication, UUID, DefaultApplicationRepository> {

	/**
	 * Sets the repository.
	 *
	 * @param applicationRepository the new repository
	 */
	@Override
	@Autowired
	public void setRepository(DefaultApplicationRepository applicationRepository) {
		// Overridden only so @Autowired injects the concrete DefaultApplicationRepository.
		super.setRepository(applicationRepository);
	}

	/**
	 * Creates the.
	 *
	 * @param application the application
	 * @return the default application
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('create', 'applications'))")
	public DefaultApplication create(DefaultApplication application) {
		// The role name comes from @security.getPermission('create', 'applications'). Without that
		// role, the call is denied before the superclass runs.
		return super.create(application);
	}

	/**
	 * Update.
	 *
	 * @param application the application
	 * @return the default application
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('update', 'applications'))")
	public DefaultApplication update(DefaultApplication application) {
		// Update checks its own permission. Holding create does not allow update.
		return super.update(application);
	}

	/**
	 * Find all.
	 *
	 * @return the iterable
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'applications'))")
	public Iterable<DefaultApplication> findAll() {
		// findByName is not overridden here, so it carries no read check from this class.
		return super.findAll();
	}

	/**
	 * Find by id.
	 *
	 * @param id the id
	 * @return the default application
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'applications'))")
	public DefaultApplication findById(UUID id) {
		return super.findById(id);
	}

	/**
	 * Find by ids.
	 *
	 * @param ids the ids
	 * @return the iterable
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'applications'))")
	public Iterable<DefaultApplication> findByIds(Set<UUID> ids) {
		// The whole set is allowed or denied with one check.
		return super.findByIds(ids);
	}

	/**
	 * Delete.
	 *
	 * @param application the application
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'applications'))")
	public void delete(DefaultApplication application) {
		// All three delete paths use the same delete permission, including deleteAll.
		super.delete(application);
	}

	/**
	 * Delete all.
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'applications'))")
	public void deleteAll() {
		// Bulk deletion is guarded no more strictly than deleting one application.
		super.deleteAll();
	}

	/**
	 * Delete.
	 *
	 * @param id the id
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'applications'))")
	public void delete(UUID id) {
		// Checks apply only to calls made through the Spring proxy. Self-invocation skips them.
		super.delete(id);
	}

}
