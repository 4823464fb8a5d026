package fr.ixsalix.spring.identity.support.service;

import fr.ixsalix.spring.identity.model.Group;
import fr.ixsalix.spring.identity.model.Permission;
import fr.ixsalix.spring.identity.model.Role;
import fr.ixsalix.spring.identity.service.GroupService;
import fr.ixsalix.spring.identity.service.RoleService;
import fr.ixsalix.spring.identity.support.repository.AbstractGroupRepository;
import fr.ixsalix.spring.identity.utils.MessageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Wraps an {@link AbstractGroupRepository} unit of persistence to extend the
 * {@link AbstractCrudService} behaviour and adds {@link Group}-specific ones.
 * Implementations <strong>must</strong> override the method {@link #afterPropertiesSet()}
 * to add specific validation tests together with <code>&#64;PostConstruct</code> annotation.
 * Additionally, they <strong>must</strong> provide upcasted/generified version of the
 * {@link #setRepository(CrudRepository)} wrapper to set the underlying repository instance.
 *
 * @param <T> entity extending the {@link Group} class.
 * @param <I> the serializable type of {@link Group}'s identifier.
 * @param <R> Group repository (CRUD+).
 */
public abstract class AbstractGroupService<T extends Group<I>, I extends Serializable, R extends AbstractGroupRepository<T, I>> extends
	AbstractCrudService<T, I, R>
	implements GroupService<T, I> {

	/**
	 * Finds the roles added to groups by name.
	 */
	protected RoleService roleService;

	/* Spring-specific */

	public void setRoleService(RoleService roleService) {
		this.roleService = roleService;
	}

	/* Implements GroupService<T, I> */

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T findByName(String name) {
		return this.repository.findByName(name);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> getGroupsFromGroup(String name) {
		T group = findByName(name);
		return group == null ? null : new ArrayList<T>((List<T>) (List) group.getGroups());
	}

	/**
	 * {@inheritDoc}
	 */
	@Transactional
	@Override
	public void addGroupToGroup(String name, String group) {
		T target = findByName(name);
		T added = findByName(group);
		if (target != null && added != null && !target.getGroups().contains(added)) {
			target.getGroups().add(added);
			this.repository.save(target);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Transactional
	@Override
	public void removeGroupFromGroup(String name, String group) {
		T target = findByName(name);
		if (target == null) {
			return;
		}
		boolean removed = false;
		for (Iterator<Group> it = target.getGroups().iterator(); it.hasNext();) {
			if (it.next().getName().equals(group)) {
				it.remove();
				removed = true;
			}
		}
		if (removed) {
			this.repository.save(target);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Permission> getGroupDirectPermissions(String name) {
		T group = findByName(name);
		return group == null ? null : new ArrayList<Permission>(group.getPermissions());
	}

	/**
	 * {@inheritDoc}
	 */
	@Transactional
	@Override
	public void addPermissionToGroup(String name, Permission permission) {
		T group = findByName(name);
		if (group == null || permission == null) {
			return;
		}
		for (Permission p : group.getPermissions()) {
			if (p.getId().equals(permission.getId())) {
				return;
			}
		}
		group.getPermissions().add(permission);
		this.repository.save(group);
	}

	/**
	 * {@inheritDoc}
	 */
	@Transactional
	@Override
	public void removePermissionFromGroup(String name, Permission permission) {
		T group = findByName(name);
		if (group == null || permission == null) {
			return;
		}
		boolean removed = false;
		for (Iterator<Permission> it = group.getPermissions().iterator(); it.hasNext();) {
			if (it.next().getId().equals(permission.getId())) {
				it.remove();
				removed = true;
			}
		}
		if (removed) {
			this.repository.save(group);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Role> getRolesFromGroup(String name) {
		T group = findByName(name);
		// A copy, so a caller may remove the roles it iterates.
		return group == null ? null : new ArrayList<Role>(group.getRoles());
	}

	/**
	 * {@inheritDoc}
	 */
	@Transactional
	@Override
	public void addRoleToGroup(String name, String role) {
		T group = findByName(name);
		Role added = this.roleService.findByName(role);
		if (group != null && added != null && !group.getRoles().contains(added)) {
			group.getRoles().add(added);
			this.repository.save(group);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Transactional
	@Override
	public void removeRoleFromGroup(String name, String role) {
		T group = findByName(name);
		if (group == null) {
			return;
		}
		boolean removed = false;
		for (Iterator<Role> it = group.getRoles().iterator(); it.hasNext();) {
			if (it.next().getName().equals(role)) {
				it.remove();
				removed = true;
			}
		}
		if (removed) {
			this.repository.save(group);
		}
	}

	/* Validation */

	/**
	 * {@inheritDoc}
	 * Adds checking {@link #repository} nullness.
	 */
	@PostConstruct
	@Override
	public void afterPropertiesSet() {
		// Call super first so the event publisher check runs before the repository check.
		super.afterPropertiesSet();
		// Fails startup with IllegalArgumentException when setRepository was never called.
		Assert.notNull(this.repository, MessageUtils.getAssertMessage("repository.groups.missing"));
	}

}
