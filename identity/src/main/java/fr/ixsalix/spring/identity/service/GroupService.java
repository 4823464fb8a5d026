package fr.ixsalix.spring.identity.service;

import fr.ixsalix.spring.identity.model.Group;
import fr.ixsalix.spring.identity.model.Permission;
import fr.ixsalix.spring.identity.model.Role;

import java.io.Serializable;
import java.util.List;

/**
 * Interface GroupService.
 *
 * @param <T> the generic type
 * @param <I> the generic type
 */
public interface GroupService<T extends Group<I>, I extends Serializable> extends CrudService<T, I> {

	/**
	 * Find by name.
	 *
	 * @param name the name
	 * @return the group, or null when no group has that name
	 */
	T findByName(String name);

	/**
	 * The groups the named group is directly in.
	 *
	 * @param name the group name
	 * @return the groups, or null when no group has that name
	 */
	List<T> getGroupsFromGroup(String name);

	/**
	 * Puts the named group in another group; an unknown name changes nothing.
	 *
	 * @param name the group name
	 * @param group the name of the group to add
	 */
	void addGroupToGroup(String name, String group);

	/**
	 * Takes the named group out of another group; an unknown name changes nothing.
	 *
	 * @param name the group name
	 * @param group the name of the group to remove
	 */
	void removeGroupFromGroup(String name, String group);

	/**
	 * The permissions given to the named group itself.
	 *
	 * @param name the group name
	 * @return the permissions, or null when no group has that name
	 */
	List<Permission> getGroupDirectPermissions(String name);

	/**
	 * Gives a permission to the named group; an unknown name or permission changes nothing.
	 *
	 * @param name the group name
	 * @param permission the permission
	 */
	void addPermissionToGroup(String name, Permission permission);

	/**
	 * Takes a permission from the named group; an unknown name or permission changes nothing.
	 *
	 * @param name the group name
	 * @param permission the permission
	 */
	void removePermissionFromGroup(String name, Permission permission);

	/**
	 * The roles given to the named group itself.
	 *
	 * @param name the group name
	 * @return the roles, or null when no group has that name
	 */
	List<Role> getRolesFromGroup(String name);

	/**
	 * Gives a role to the named group; an unknown name changes nothing.
	 *
	 * @param name the group name
	 * @param role the role name
	 */
	void addRoleToGroup(String name, String role);

	/**
	 * Takes a role from the named group; an unknown name changes nothing.
	 *
	 * @param name the group name
	 * @param role the role name
	 */
	void removeRoleFromGroup(String name, String role);

}
