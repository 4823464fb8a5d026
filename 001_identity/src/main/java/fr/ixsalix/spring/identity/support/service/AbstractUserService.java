package fr.ixsalix.spring.identity.support.service;

import fr.ixsalix.spring.identity.model.User;
import fr.ixsalix.spring.identity.service.UserService;
import fr.ixsalix.spring.identity.support.repository.AbstractUserRepository;
import fr.ixsalix.spring.identity.utils.MessageUtils;

import java.io.Serializable;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Wraps an {@link AbstractUserRepository} unit of persistence to extend the
 * {@link AbstractCrudService} behaviour and adds {@link User}-specific ones.
 * Implementations <strong>must</strong> override the method {@link #afterPropertiesSet()}
 * to add specific validation tests together with <code>&#64;PostConstruct</code> annotation.
 * Additionally, they <strong>must</strong> provide upcasted/generified version of the
 * {@link #setRepository(CrudRepository)} wrapper to set the underlying repository instance.
 *
 * @param <T> entity extending the {@link User} class.
 * @param <I> the serializable type of {@link User}'s identifier.
 * @param <R> User repository (CRUD+).
 */
public abstract class AbstractUserService<T extends User<I>, I extends Serializable, R extends AbstractUserRepository<T, I>> extends
	AbstractCrudService<T, I, R>
	implements UserService<T, I> {

	/**
	 * Helper to securize passwords.
	 */
	protected PasswordEncoder passwordEncoder;

	/* Spring-specific */

	protected void setPasswordEncoder(PasswordEncoder passwordEncoder) {
		// Not injected by the container; subclasses must call this. afterPropertiesSet fails if
		// they do not.
		this.passwordEncoder = passwordEncoder;
	}

	/* Overrides AbstractCrudService<T, I, R> */

	/**
	 * {@inheritDoc}
	 * Password is secured upon resource's creation.
	 */
	@Transactional
	@Override
	public T create(T resource) {
		// The password is encoded before super.create, so only the encoded value is saved and
		// carried by the CREATED event.
		resource.setPassword(this.passwordEncoder.encode(resource.getPassword()));
		return super.create(resource);
	}

	/**
	 * {@inheritDoc}
	 * Password is secured upon resource's update; an empty password keeps the stored one.
	 */
	@Transactional
	@Override
	public T update(T resource) {
		// The password must be non-null; only an empty string means keep the stored one.
		if (!resource.getPassword().isEmpty()) {
			resource.setPassword(this.passwordEncoder.encode(resource.getPassword()));
		}
		else {
			// The stored value is already encoded, so it is copied as it is and not encoded again.
			// The id must be non-null and exist, otherwise findById fails or returns null.
			resource.setPassword(findById(resource.getId()).getPassword());
		}
		return super.update(resource);
	}

	/* Implements UserService<T, I> */

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T findByLogin(String login) {
		Assert.notNull(login, MessageUtils.getAssertMessage("null.check.generic.login"));
		List<T> result = ((AbstractUserRepository<T, I>)this.repository).findByLogin(login);
		int size = result.size();
		// Only exactly one match yields a user. Zero rows or a duplicated login, for example 2
		// rows, both give null, so such a login can never authenticate.
		return size > 0 && size<2 ? result.get(0) : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T authenticateUser(String login, String password) {
		T retrievedUser = findByLogin(login);
		// The raw password is checked against the stored encoded one. An unknown login and a
		// mismatch both return null, with no way to tell them apart.
		if (null != retrievedUser && this.passwordEncoder.matches(password, retrievedUser.getPassword())) {
			return retrievedUser;
		}
		return null;
	}

	/* Validation */

	/**
	 * {@inheritDoc}
	 * Adds checking {@link #repository} nullness.
	 * Adds checking {@link #passwordEncoder} nullness.
	 */
	@PostConstruct
	@Override
	public void afterPropertiesSet() {
		// Call super first so the event publisher is checked before the repository and the
		// encoder.
		super.afterPropertiesSet();
		Assert.notNull(this.repository, MessageUtils.getAssertMessage("repository.users.missing"));
		// Fails startup with IllegalArgumentException when setPasswordEncoder was never called.
		Assert.notNull(this.passwordEncoder, MessageUtils.getAssertMessage("password.encoder.missing"));
	}

}
