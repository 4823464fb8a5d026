package fr.ixsalix.spring.identity.support.repository;

import fr.ixsalix.spring.identity.model.Permission;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Extends the {@link CrudRepository} to add {@link fr.ixsalix.spring.identity.model.Permission}-specific operations.
 * Implementations <strong>must</strong> be decorated as <code>&#64;NoRepositoryBean</code>.
 *
 * @param <T> a {@link Permission} entity.
 * @param <I> the serializable type of {@link Permission}'s identifier.
 */
@NoRepositoryBean
public interface AbstractPermissionRepository<T extends Permission<I>, I extends Serializable> extends PagingAndSortingRepository<T, I> {

	/**
	 * Gets the entity matching the given <code>code</code>.
	 *
	 * @param code a non<code>null</code> or empty {@link Permission}'s code.
	 * @return {@link Permission}'s entity.
	 */
	T findByCode(String code);

	/**
	 * Gets the list of entities matching the given <code>code</code> pattern.
	 *
	 * @param code a non<code>null</code> or empty LIKE pattern on {@link Permission}'s code.
	 * @return list of matching {@link Permission}'s entities.
	 */
	List<T> findByCodeLike(String code);

}
