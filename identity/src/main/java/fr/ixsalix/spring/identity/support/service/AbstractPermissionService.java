package fr.ixsalix.spring.identity.support.service;

import fr.ixsalix.spring.identity.model.Permission;
import fr.ixsalix.spring.identity.service.PermissionService;
import fr.ixsalix.spring.identity.support.repository.AbstractPermissionRepository;
import fr.ixsalix.spring.identity.utils.MessageUtils;

import java.io.Serializable;

import javax.annotation.PostConstruct;

import org.springframework.util.Assert;

/**
 * Wraps an {@link fr.ixsalix.spring.identity.support.repository.AbstractPermissionRepository} unit of persistence to extend the
 * {@link AbstractCrudService} behaviour and adds {@link fr.ixsalix.spring.identity.model.Permission}-specific ones.
 * Implementations <strong>must</strong> override the method {@link #afterPropertiesSet()}
 * to add specific validation tests together with <code>&#64;PostConstruct</code> annotation.
 * Additionally, they <strong>must</strong> provide upcasted/generified version of the
 * {@link #setRepository(fr.ixsalix.spring.identity.support.repository.AbstractPermissionRepository)} wrapper to set the underlying repository instance.
 *
 * @param <T> entity extending the {@link Permission} class.
 * @param <I> the serializable type of {@link fr.ixsalix.spring.identity.model.Permission}'s identifier.
 * @param <R> Permission repository (CRUD+).
 */
public abstract class AbstractPermissionService<T extends Permission<I>, I extends Serializable, R extends AbstractPermissionRepository<T, I>> extends
	AbstractCrudService<T, I, R>
	implements PermissionService<T, I> {

	/* Implements PermissionService<T, I> */

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T findByCode(String code) {
		// Unlike findByName in the sibling services, a null code is rejected here with
		// IllegalArgumentException before the repository is queried.
		Assert.notNull(code, MessageUtils.getAssertMessage("null.check.generic.code"));
		return this.repository.findByCode(code);
	}

	/* Validation */

	/**
	 * {@inheritDoc}
	 * Adds checking {@link #repository} nullness.
	 */
	@PostConstruct
	@Override
	public void afterPropertiesSet() {
		// Call super first so the event publisher is checked before the repository, as
		// AbstractCrudService requires.
		super.afterPropertiesSet();
		// Fails startup with IllegalArgumentException when setRepository was never called.
		Assert.notNull(this.repository, MessageUtils.getAssertMessage("repository.permissions.missing"));
	}

}
