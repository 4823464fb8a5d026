package fr.ixsalix.spring.identity.support.repository;

import fr.ixsalix.spring.identity.model.Group;

import java.io.Serializable;

import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Extends the {@link CrudRepository} to add {@link Group}-specific operations.
 * Implementations <strong>must</strong> be decorated as <code>&#64;NoRepositoryBean</code>.
 *
 * @param <T> a {@link Group} entity.
 * @param <I> the serializable type of {@link Group}'s identifier.
 */
@NoRepositoryBean
public interface AbstractGroupRepository<T extends Group<I>, I extends Serializable> extends PagingAndSortingRepository<T, I> {

	/**
	 * Gets the entity matching the given <code>name</code>.
	 *
	 * @param name a non<code>null</code> or empty {@link Group}'s name.
	 * @return {@link Group}'s entity.
	 */
	T findByName(String name);

}
