package fr.ixsalix.spring.identity.support.service;

import fr.ixsalix.spring.identity.model.Action;
import fr.ixsalix.spring.identity.service.ActionService;
import fr.ixsalix.spring.identity.support.repository.AbstractActionRepository;
import fr.ixsalix.spring.identity.utils.MessageUtils;

import java.io.Serializable;

import javax.annotation.PostConstruct;

import org.springframework.util.Assert;

/**
 * Wraps an {@link AbstractActionRepository} unit of persistence to extend the
 * {@link AbstractCrudService} behaviour and adds {@link Action}-specific ones.
 * Implementations <strong>must</strong> override the method {@link #afterPropertiesSet()}
 * to add specific validation tests together with <code>&#64;PostConstruct</code> annotation.
 * Additionally, they <strong>must</strong> provide upcasted/generified version of the
 * {@link #setRepository(CrudRepository)} wrapper to set the underlying repository instance.
 *
 * @param <T> entity extending the {@link Action} class.
 * @param <I> the serializable type of {@link Action}'s identifier.
 * @param <R> Action repository (CRUD+).
 */
public abstract class AbstractActionService<T extends Action<I>, I extends Serializable, R extends AbstractActionRepository<T, I>> extends
	AbstractCrudService<T, I, R>
	implements ActionService<T, I> {

	/* Implements ActionService<T, I> */

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T findByName(String name) {
		// The name goes to the repository unchecked, unlike findByCode in the permission service.
		// A null name is whatever the repository makes of it.
		return this.repository.findByName(name);
	}

	/* Validation */

	/**
	 * {@inheritDoc}
	 * Adds checking {@link #repository} nullness.
	 */
	@PostConstruct
	@Override
	public void afterPropertiesSet() {
		// Call super first so the event publisher check runs before the repository check, as
		// AbstractCrudService requires.
		super.afterPropertiesSet();
		// Fails startup with IllegalArgumentException when setRepository was never called.
		Assert.notNull(this.repository, MessageUtils.getAssertMessage("repository.actions.missing"));
	}

}
