package fr.ixsalix.spring.identity.support.repository;

import fr.ixsalix.spring.identity.model.User;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Extends the {@link CrudRepository} to add {@link fr.ixsalix.spring.identity.model.User}-specific operations.
 * Implementations <strong>must</strong> be decorated as <code>&#64;NoRepositoryBean</code>.
 *
 * @param <T> a {@link User} entity.
 * @param <I> the serializable type of {@link User}'s identifier.
 */
@NoRepositoryBean
public interface AbstractUserRepository<T extends User<I>, I extends Serializable> extends PagingAndSortingRepository<T, I> {

	/**
	 * Gets the list of entities matching the given <code>login</code>.
	 *
	 * @param login a non<code>null</code> or empty {@link User}'s login.
	 * @return a list of {@link User}'s entities.
	 */
	List<T> findByLogin(String login);

}
