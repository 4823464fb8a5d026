package fr.ixsalix.spring.identity.service;

import fr.ixsalix.spring.identity.model.Group;
import fr.ixsalix.spring.identity.model.Permission;
import fr.ixsalix.spring.identity.model.Role;
import fr.ixsalix.spring.identity.model.User;

import java.io.Serializable;
import java.util.List;

/**
 * Interface UserService.
 *
 * @param <T> the generic type
 * @param <I> the generic type
 */
public interface UserService<T extends User<I>, I extends Serializable> extends CrudService<T, I> {

	/**
	 * Find by login.
	 *
	 * @param login the login
	 * @return the t
	 */
	T findByLogin(String login);

	/**
	 * Authenticate user.
	 *
	 * @param login the login
	 * @param password the password
	 * @return the t
	 */
	T authenticateUser(String login, String password);

	/**
	 * The roles of a user.
	 *
	 * @param login the login
	 * @return the roles, or null when no user has that login
	 */
	List<Role> getAllUserRoles(String login);

	/**
	 * Gives a role to a user; an unknown login or role changes nothing.
	 *
	 * @param login the login
	 * @param role the role name
	 */
	void addRoleToUser(String login, String role);

	/**
	 * Takes a role from a user; an unknown login or role changes nothing.
	 *
	 * @param login the login
	 * @param role the role name
	 */
	void removeRoleFromUser(String login, String role);

	/**
	 * The groups a user is in, directly or through the groups they are in.
	 *
	 * @param login the login
	 * @return the groups, or null when no user has that login
	 */
	List<Group> getAllUserGroups(String login);

	/**
	 * Puts a user in a group; an unknown login or group changes nothing.
	 *
	 * @param login the login
	 * @param group the group name
	 */
	void addGroupToUser(String login, String group);

	/**
	 * Takes a user out of a group; an unknown login or group changes nothing.
	 *
	 * @param login the login
	 * @param group the group name
	 */
	void removeGroupFromUser(String login, String group);

	/**
	 * All the permissions of a user: direct, through its groups and through its roles.
	 *
	 * @param login the login
	 * @return the permissions, or null when no user has that login
	 */
	List<Permission> getUserPermissions(String login);

	/**
	 * All the permissions of a user on one application.
	 *
	 * @param login the login
	 * @param application the application name
	 * @return the permissions, or null when no user has that login or no application that name
	 */
	List<Permission> getUserPermissions(String login, String application);

	/**
	 * Gives a permission to a user; an unknown login or permission changes nothing.
	 *
	 * @param login the login
	 * @param permission the permission
	 */
	void addPermissionToUser(String login, Permission permission);

	/**
	 * Takes a permission from a user; an unknown login or permission changes nothing.
	 *
	 * @param login the login
	 * @param permission the permission
	 */
	void removePermissionFromUser(String login, Permission permission);

	/**
	 * The users holding any of the named roles.
	 *
	 * @param roles the role names
	 * @return the users, or null when no role has any of those names
	 */
	List<T> findAllUsersWithRoles(List<String> roles);

	/**
	 * The users directly in a group.
	 *
	 * @param group the group name
	 * @return the users, or null when no group has that name
	 */
	List<T> getUsersFromGroup(String group);

}
