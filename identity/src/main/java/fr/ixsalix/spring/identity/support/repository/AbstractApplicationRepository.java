package fr.ixsalix.spring.identity.support.repository;

import fr.ixsalix.spring.identity.model.Application;

import java.io.Serializable;

import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Extends the {@link CrudRepository} to add {@link Application}-specific operations.
 * Implementations <strong>must</strong> be decorated as <code>&#64;NoRepositoryBean</code>.
 *
 * @param <T> an {@link Application} entity.
 * @param <I> the serializable type of {@link Application}'s identifier.
 */
@NoRepositoryBean
public interface AbstractApplicationRepository<T extends Application<I>, I extends Serializable> extends PagingAndSortingRepository<T, I> {

	/**
	 * Gets the entity matching the given <code>name</code>.
	 *
	 * @param name a non<code>null</code> or empty {@link Application}'s name.
	 * @return {@link Application}'s entity.
	 */
	T findByName(String name);

}
