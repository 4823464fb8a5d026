package fr.ixsalix.spring.identity.support.service;

import fr.ixsalix.spring.identity.service.CrudService;
import fr.ixsalix.spring.identity.support.beans.EventBean;
import fr.ixsalix.spring.identity.utils.MessageUtils;

import java.io.Serializable;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Wraps a {@link CrudRepository} unit of persistence to extend the
 * {@link CrudRepository} behaviour by publishing custom events as well.<br />
 * Implementations <strong>must</strong> override the method {@link #afterPropertiesSet()}
 * to add specific validation tests together with <code>&#64;PostConstruct</code> annotation.
 * Additionally, they <strong>must</strong> provide upcasted/generified version of the
 * {@link #setRepository(CrudRepository)} wrapper to set the underlying repository instance.
 *
 * @param <T> the entity type to manage.
 * @param <R> repository CRUD+ implementation.
 * @param <I> the serializable type of T's identifier.
 */
public abstract class AbstractCrudService<T, I extends Serializable, R extends PagingAndSortingRepository<T, I>> implements CrudService<T, I> {

	/**
	 * Persistence unit for the managed entity.
	 */
	protected R repository;

	/**
	 * Publisher of the custom events.
	 */
	private ApplicationEventPublisher applicationEventPublisher;

	/* Spring-specific */

	protected void setRepository(R repository) {
		this.repository = repository;
	}

	/**
	 * Only the publisher is injected by the container. The repository has no annotation, so
	 * subclasses must call setRepository themselves.
	 */
	@Autowired
	public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
		this.applicationEventPublisher = applicationEventPublisher;
	}

	/* Implements CrudService<T, I> */

	/**
	 * Create a new entity.
	 *
	 * Registered listeners are notified with an {@link EventBean} instance flagged
	 * with {@link EventBean.EventType#CREATED} enum.
	 *
	 * @see CrudRepository#save(Object)
	 */
	@Override
	@Transactional
	public T create(T resource) {
		// Rejecting null before save means no repository call is made and no CREATED event is
		// published.
		Assert.notNull(resource, MessageUtils.getAssertMessage(MessageUtils.NULL_RESOURCE));
		T createdResource = this.repository.save(resource);
		// The event is published after save, inside the same transaction. It carries the argument,
		// not the instance save returned.
		this.applicationEventPublisher.publishEvent(new EventBean<>(EventBean.EventType.CREATED, resource));
		// Callers should keep this returned instance, since CrudRepository.save may return a
		// different object than the one passed in.
		return createdResource;
	}

	/**
	 * Update an existing entity.
	 *
	 * Registered listeners are notified with an {@link EventBean} instance flagged
	 * with {@link EventBean.EventType#UPDATED} enum.
	 *
	 * @see CrudRepository#save(Object)
	 */
	@Override
	@Transactional
	public T update(T resource) {
		Assert.notNull(resource, MessageUtils.getAssertMessage(MessageUtils.NULL_RESOURCE));
		T updatedResource = this.repository.save(resource);
		// The UPDATED event carries the argument, not updatedResource, and is only sent once save
		// has returned without error.
		this.applicationEventPublisher.publishEvent(new EventBean<>(EventBean.EventType.UPDATED, resource));
		return updatedResource;
	}

	/**
	 * Remove an existing entity.
	 *
	 * Registered listeners are notified with an {@link EventBean} instance flagged
	 * with {@link EventBean.EventType#DELETED} enum.
	 *
	 * @see CrudRepository#delete(Object)
	 */
	@Override
	@Transactional
	public void delete(T resource) {
		Assert.notNull(resource, MessageUtils.getAssertMessage(MessageUtils.NULL_RESOURCE));
		this.repository.delete(resource);
		// The DELETED event is only sent once delete has returned without throwing.
		this.applicationEventPublisher.publishEvent(new EventBean<>(EventBean.EventType.DELETED, resource));
	}

	/**
	 * Remove an existing entity.
	 *
	 * @see #delete(T)
	 */
	@Override
	@Transactional
	public void delete(I id) {
		Assert.notNull(id, MessageUtils.getAssertMessage(MessageUtils.NULL_ID));
		// For an unknown id findById returns null. The delete(T) assertion then throws
		// IllegalArgumentException, and no event is published.
		delete(findById(id));
	}

	/**
	 * Remove all existing entity instances in one operation.
	 * <p />
	 * Registered listeners are notified with an {@link EventBean} instance flagged
	 * with {@link EventBean.EventType#DELETED} enum.
	 *
	 * @see CrudRepository#deleteAll()
	 */
	@Override
	@Transactional
	public void deleteAll() {
		this.repository.deleteAll();
		// A single DELETED event is sent with no entity attached, unlike deleteAllWithCascade,
		// which sends one per entity.
		this.applicationEventPublisher.publishEvent(new EventBean<T>(EventBean.EventType.DELETED));
	}

	/**
	 * Remove all {@link CrudService}'s entities one by one with cascade
	 * {@link javax.persistence.CascadeType} property to save cross-ref resources
	 * referenced by {@link CrudService}'s entities.
	 *
	 * Registered listeners are notified for each deleted entity with an
	 * {@link EventBean} instance flagged with {@link EventBean.EventType#DELETED} enum.
	 *
	 */
	@Override
	@Transactional
	public void deleteAllWithCascade() {
		// Each entity is deleted on its own, with one DELETED event each. An empty repository
		// publishes nothing.
		Iterable<T> list = this.repository.findAll();
		for (T entity : list) {
			this.repository.delete(entity);
			this.applicationEventPublisher.publishEvent(new EventBean<>(EventBean.EventType.DELETED, entity));
		}
	}

	/**
	 * {@inheritDoc}
	 * Retrieves the only entity matching the given <code>id</code>.
	 */
	@Override
	public T findById(I id) {
		Assert.notNull(id, MessageUtils.getAssertMessage(MessageUtils.NULL_ID));
		// Returns null when no entity has this id.
		return this.repository.findOne(id);
	}

	/**
	 * {@inheritDoc}
	 * Retrieves a collection of entities matching the given <code>ids</code>.
	 */
	@Override
	public Iterable<T> findByIds(Set<I> ids) {
		Assert.notNull(ids, MessageUtils.getAssertMessage(MessageUtils.NULL_IDS));
		// Only a null set is rejected; an empty set is passed to the repository as it is.
		return this.repository.findAll(ids);
	}

	/**
	 * {@inheritDoc}
	 * Retrieves all entities.
	 */
	@Override
	public Iterable<T> findAll() {
		return this.repository.findAll();
	}

	/**
	 * {@inheritDoc}
	 * Retrieves one page of entities.
	 */
	@Override
	public Page<T> findAll(Pageable pageable) {
		return this.repository.findAll(pageable);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Long count() {
		return this.repository.count();
	}

	/**
	 * Validate that mandated properties are current within objects.
	 * <strong>Always</strong> call <code>super.afterPropertiesSet()</code> as
	 * first statement before adding specific properties validation tests.
	 * <p />
	 * <li>Check {@link #applicationEventPublisher} nullness.</li>
	 */
	@PostConstruct
	public void afterPropertiesSet() {
		// Every subclass calls this first. Startup fails with IllegalArgumentException when no
		// publisher was injected.
		Assert.notNull(this.applicationEventPublisher, MessageUtils.getAssertMessage("repository.actions.missing"));
	}

}
