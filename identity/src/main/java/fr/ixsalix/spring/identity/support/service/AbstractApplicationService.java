package fr.ixsalix.spring.identity.support.service;

import fr.ixsalix.spring.identity.model.Application;
import fr.ixsalix.spring.identity.service.ApplicationService;
import fr.ixsalix.spring.identity.support.repository.AbstractApplicationRepository;
import fr.ixsalix.spring.identity.utils.MessageUtils;

import java.io.Serializable;

import javax.annotation.PostConstruct;

import org.springframework.util.Assert;

/**
 * Wraps an {@link AbstractApplicationRepository} unit of persistence to extend the
 * {@link AbstractCrudService} behaviour and adds {@link Application}-specific ones.
 * Implementations <strong>must</strong> override the method {@link #afterPropertiesSet()}
 * to add specific validation tests together with <code>&#64;PostConstruct</code> annotation.
 * Additionally, they <strong>must</strong> provide upcasted/generified version of the
 * {@link #setRepository(CrudRepository)} wrapper to set the underlying repository instance.
 *
 * @param <T> entity extending the {@link Application} class.
 * @param <I> the serializable type of {@link Application}'s identifier.
 * @param <R> Application repository (CRUD+).
 */
public abstract class AbstractApplicationService<T extends Application<I>, I extends Serializable, R extends AbstractApplicationRepository<T, I>> extends
	AbstractCrudService<T, I, R>
	implements ApplicationService<T, I> {

	/* Implements ApplicationService<T, I> */

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T findByName(String name) {
		// No null check on name here. The value is passed to the repository as given.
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
		// Call super first so the event publisher is checked before the repository, as
		// AbstractCrudService requires.
		super.afterPropertiesSet();
		// Fails startup with IllegalArgumentException when setRepository was never called.
		Assert.notNull(this.repository, MessageUtils.getAssertMessage("repository.applications.missing"));
	}

}
