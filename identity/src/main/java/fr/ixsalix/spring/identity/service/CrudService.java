package fr.ixsalix.spring.identity.service;

import java.io.Serializable;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CrudService<T, I extends Serializable> {

	/**
	 * Creates the.
	 *
	 * @param resource the resource
	 * @return the t
	 */
	T create(T resource);

	/**
	 * Update.
	 *
	 * @param resource the resource
	 * @return the t
	 */
	T update(T resource);

	/**
	 * Delete.
	 *
	 * @param resource the resource
	 */
	void delete(T resource);

	/**
	 * Delete.
	 *
	 * @param id the id
	 */
	void delete(I id);

	/**
	 * Delete all.
	 */
	void deleteAll();

	/**
	 * Delete all with cascade.
	 */
	void deleteAllWithCascade();

	/**
	 * Find by id.
	 *
	 * @param id the id
	 * @return the t
	 */
	T findById(I id);

	/**
	 * Find by ids.
	 *
	 * @param ids the ids
	 * @return the iterable
	 */
	Iterable<T> findByIds(Set<I> ids);

	/**
	 * Find all.
	 *
	 * @return the iterable
	 */
	Iterable<T> findAll();

	/**
	 * Find one page.
	 *
	 * @param pageable the page number, size and sort
	 * @return the page
	 */
	Page<T> findAll(Pageable pageable);

	/**
	 * Count.
	 *
	 * @return the long
	 */
	Long count();

}
