package fr.ixsalix.spring.identity.service.impl;

import fr.ixsalix.spring.identity.model.impl.DefaultUser;
import fr.ixsalix.spring.identity.repository.DefaultUserRepository;
import fr.ixsalix.spring.identity.support.service.AbstractUserService;

import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * Class DefaultUserService.
 */
@Service("userService")
@ConditionalOnProperty(prefix = "spring.identity.core", value = "enabled", matchIfMissing = true)
public class DefaultUserService extends AbstractUserService<DefaultUser, UUID, DefaultUserRepository> {

	/**
	 * Sets the repository.
	 *
	 * @param userRepository the new repository
	 */
	@Override
	@Autowired
	public void setRepository(DefaultUserRepository userRepository) {
		// Overridden only so @Autowired injects the concrete DefaultUserRepository.
		super.setRepository(userRepository);
	}

	/**
	 * Sets the password encoder.
	 *
	 * @param passwordEncoder the new password encoder
	 */
	@Override
	@Autowired
	public void setPasswordEncoder(PasswordEncoder passwordEncoder) {
		// Overridden only so @Autowired injects the PasswordEncoder bean into the superclass.
		super.setPasswordEncoder(passwordEncoder);
	}

	/**
	 * Creates the.
	 *
	 * @param user the user
	 * @return the default user
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('create', 'users'))")
	public DefaultUser create(DefaultUser user) {
		// Creating a user needs the role the security bean maps to create on users. Otherwise the
		// call is denied before the superclass runs.
		return super.create(user);
	}

	/**
	 * Update.
	 *
	 * @param user the user
	 * @return the default user
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('update', 'users'))")
	public DefaultUser update(DefaultUser user) {
		// Update has its own permission, separate from create.
		return super.update(user);
	}

	/**
	 * Find all.
	 *
	 * @return the iterable
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'users'))")
	public Iterable<DefaultUser> findAll() {
		// findByLogin and authenticateUser are not overridden here, so this class puts no
		// permission check on them.
		return super.findAll();
	}

	/**
	 * Find by id.
	 *
	 * @param id the id
	 * @return the default user
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'users'))")
	public DefaultUser findById(UUID id) {
		return super.findById(id);
	}

	/**
	 * Find by ids.
	 *
	 * @param ids the ids
	 * @return the iterable
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('read', 'users'))")
	public Iterable<DefaultUser> findByIds(Set<UUID> ids) {
		// One read check covers every id in the set.
		return super.findByIds(ids);
	}

	/**
	 * Delete.
	 *
	 * @param user the user
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'users'))")
	public void delete(DefaultUser user) {
		// Delete by entity, by id and deleteAll share the delete permission for users.
		super.delete(user);
	}

	/**
	 * Delete all.
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'users'))")
	public void deleteAll() {
		// Removing all users needs no more than a single delete permission.
		super.deleteAll();
	}

	/**
	 * Delete.
	 *
	 * @param id the id
	 */
	@Override
	@PreAuthorize("hasRole(@security.getPermission('delete', 'users'))")
	public void delete(UUID id) {
		// Checks run only through the Spring proxy. Calls from inside this class skip them.
		super.delete(id);
	}

}
