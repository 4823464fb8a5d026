package fr.ixsalix.spring.identity.support.repository;

import fr.ixsalix.spring.identity.model.Role;

import java.io.Serializable;

import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Extends the {@link CrudRepository} to add {@link Role}-specific operations.
 * Implementations <strong>must</strong> be decorated as <code>&#64;NoRepositoryBean</code>.
 *
 * @param <T> a {@link Role} entity.
 * @param <I> the serializable type of {@link Role}'s identifier.
 */
@NoRepositoryBean
public interface AbstractRoleRepository<T extends Role<I>, I extends Serializable> extends PagingAndSortingRepository<T, I> {

	/**
	 * Gets the entity matching the given <code>name</code>.
	 *
	 * @param name a non<code>null</code> or empty {@link Role}'s name.
	 * @return {@link Role}'s entity.
	 */
	T findByName(String name);

}
