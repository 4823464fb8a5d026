package fr.ixsalix.spring.identity.support.service;

import fr.ixsalix.spring.identity.model.Role;
import fr.ixsalix.spring.identity.service.RoleService;
import fr.ixsalix.spring.identity.support.repository.AbstractRoleRepository;
import fr.ixsalix.spring.identity.utils.MessageUtils;

import java.io.Serializable;

import javax.annotation.PostConstruct;

import org.springframework.util.Assert;

/**
 * Wraps an {@link AbstractRoleRepository} unit of persistence to extend the
 * {@link AbstractCrudService} behaviour and adds {@link Role}-specific ones.
 * Implementations <strong>must</strong> override the method {@link #afterPropertiesSet()}
 * to add specific validation tests together with <code>&#64;PostConstruct</code> annotation.
 * Additionally, they <strong>must</strong> provide upcasted/generified version of the
 * {@link #setRepository(CrudRepository)} wrapper to set the underlying repository instance.
 *
 * @param <T> entity extending the {@link Role} class.
 * @param <I> the serializable type of {@link Role}'s identifier.
 * @param <R> Role repository (CRUD+).
 */
public abstract class AbstractRoleService<T extends Role<I>, I extends Serializable, R extends AbstractRoleRepository<T, I>> extends
	AbstractCrudService<T, I, R>
	implements RoleService<T, I> {

	/* Implements RoleService<T, I> */

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T findByName(String name) {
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
		// Call super first so the event publisher check runs before the repository check.
		super.afterPropertiesSet();
		// Fails startup with IllegalArgumentException when setRepository was never called.
		Assert.notNull(this.repository, MessageUtils.getAssertMessage("repository.roles.missing"));
	}

}
