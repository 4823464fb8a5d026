package fr.ixsalix.spring.identity.support.service;

import fr.ixsalix.spring.identity.model.Group;
import fr.ixsalix.spring.identity.model.Permission;
import fr.ixsalix.spring.identity.model.Role;
import fr.ixsalix.spring.identity.model.User;
import fr.ixsalix.spring.identity.service.ApplicationService;
import fr.ixsalix.spring.identity.service.GroupService;
import fr.ixsalix.spring.identity.service.RoleService;
import fr.ixsalix.spring.identity.service.UserService;
import fr.ixsalix.spring.identity.support.repository.AbstractUserRepository;
import fr.ixsalix.spring.identity.utils.GroupUtils;
import fr.ixsalix.spring.identity.utils.MessageUtils;
import fr.ixsalix.spring.identity.utils.PermissionUtils;
import fr.ixsalix.spring.identity.utils.RoleUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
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

	/**
	 * Find the groups, applications and roles named in the user-specific operations.
	 */
	protected GroupService groupService;
	protected ApplicationService applicationService;
	protected RoleService roleService;

	/* Spring-specific */

	public void setGroupService(GroupService groupService) {
		this.groupService = groupService;
	}

	public void setApplicationService(ApplicationService applicationService) {
		this.applicationService = applicationService;
	}

	public void setRoleService(RoleService roleService) {
		this.roleService = roleService;
	}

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
		List<T> result = this.repository.findByLogin(login);
		// Only exactly one match yields a user. Zero rows or a duplicated login both give null, so
		// such a login can never authenticate.
		return result.size() == 1 ? result.get(0) : null;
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

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Role> getAllUserRoles(String login) {
		T user = findByLogin(login);
		// A copy, so a caller may remove the roles it iterates.
		return user == null ? null : new ArrayList<Role>(RoleUtils.getRoles(user));
	}

	/**
	 * {@inheritDoc}
	 */
	@Transactional
	@Override
	public void addRoleToUser(String login, String role) {
		T user = findByLogin(login);
		Role added = this.roleService.findByName(role);
		if (user != null && added != null && !user.getRoles().contains(added)) {
			user.getRoles().add(added);
			this.repository.save(user);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Transactional
	@Override
	public void removeRoleFromUser(String login, String role) {
		T user = findByLogin(login);
		if (user == null) {
			return;
		}
		boolean removed = false;
		for (Iterator<Role> it = user.getRoles().iterator(); it.hasNext();) {
			if (it.next().getName().equals(role)) {
				it.remove();
				removed = true;
			}
		}
		if (removed) {
			this.repository.save(user);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Group> getAllUserGroups(String login) {
		T user = findByLogin(login);
		return user == null ? null : GroupUtils.getGroups(user);
	}

	/**
	 * {@inheritDoc}
	 */
	@Transactional
	@Override
	public void addGroupToUser(String login, String group) {
		T user = findByLogin(login);
		Group added = this.groupService.findByName(group);
		if (user != null && added != null && !user.getGroups().contains(added)) {
			user.getGroups().add(added);
			this.repository.save(user);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Transactional
	@Override
	public void removeGroupFromUser(String login, String group) {
		T user = findByLogin(login);
		if (user == null) {
			return;
		}
		boolean removed = false;
		for (Iterator<Group> it = user.getGroups().iterator(); it.hasNext();) {
			if (it.next().getName().equals(group)) {
				it.remove();
				removed = true;
			}
		}
		if (removed) {
			this.repository.save(user);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Permission> getUserPermissions(String login) {
		T user = findByLogin(login);
		return user == null ? null : PermissionUtils.getPermissions(user);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Permission> getUserPermissions(String login, String application) {
		List<Permission> permissions = getUserPermissions(login);
		if (permissions == null || this.applicationService.findByName(application) == null) {
			return null;
		}
		List<Permission> applicationPermissions = new ArrayList<Permission>();
		for (Permission p : permissions) {
			if (p.getApplication() != null && application.equals(p.getApplication().getName())) {
				applicationPermissions.add(p);
			}
		}
		return applicationPermissions;
	}

	/**
	 * {@inheritDoc}
	 */
	@Transactional
	@Override
	public void addPermissionToUser(String login, Permission permission) {
		T user = findByLogin(login);
		if (user == null || permission == null) {
			return;
		}
		for (Permission p : user.getPermissions()) {
			if (p.getId().equals(permission.getId())) {
				return;
			}
		}
		user.getPermissions().add(permission);
		this.repository.save(user);
	}

	/**
	 * {@inheritDoc}
	 */
	@Transactional
	@Override
	public void removePermissionFromUser(String login, Permission permission) {
		T user = findByLogin(login);
		if (user == null || permission == null) {
			return;
		}
		boolean removed = false;
		for (Iterator<Permission> it = user.getPermissions().iterator(); it.hasNext();) {
			if (it.next().getId().equals(permission.getId())) {
				it.remove();
				removed = true;
			}
		}
		if (removed) {
			this.repository.save(user);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> findAllUsersWithRoles(List<String> roles) {
		boolean known = false;
		for (String name : roles) {
			if (this.roleService.findByName(name) != null) {
				known = true;
				break;
			}
		}
		if (!known) {
			return null;
		}
		List<T> users = new ArrayList<T>();
		for (T user : findAll()) {
			for (Role r : user.getRoles()) {
				if (roles.contains(r.getName())) {
					users.add(user);
					break;
				}
			}
		}
		return users;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> getUsersFromGroup(String group) {
		Group found = this.groupService.findByName(group);
		return found == null ? null : (List<T>) (List) found.getUsers();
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
