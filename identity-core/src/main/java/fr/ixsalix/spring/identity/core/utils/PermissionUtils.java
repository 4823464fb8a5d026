package fr.ixsalix.spring.identity.core.utils;

import fr.ixsalix.spring.identity.model.Group;
import fr.ixsalix.spring.identity.model.Permission;
import fr.ixsalix.spring.identity.model.Role;
import fr.ixsalix.spring.identity.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class PermissionUtils {

    /**
     * Prevent construction of a new class in the project
     */
    private PermissionUtils() {
    }

    /**
     * Return the unique list of Permission of the given {@link User}, The list is composed of user's Roles Permission, user's Group Roles Permission,
     * user's Group Permission and user's Permission.
     *
     * @param user The user to get the Permission list
     * @return The unique list of {@link Permission} link to the {@link User} with Permission extracted from contained Groups and Groups contained ones
     */
    public static List<Permission> getPermissions(final User<?> user) {

        // The result is the union of direct permissions, permissions from each group (including
        // nested groups and group roles), and permissions from roles.
        final Set<Permission> permissionList = new HashSet<Permission>();
        permissionList.addAll(user.getPermissions());

        for (final Group group : user.getGroups()) {
            // Each group call already walks its nested groups, so only direct groups are iterated
            // here.
            permissionList.addAll(getPermissions(group));
        }

        for (final Role role : user.getRoles()) {
            permissionList.addAll(getPermissions(role));
        }

        return new ArrayList<Permission>(permissionList);
    }

    /**
     * Return the unique list of Permission of the given {@link Group}, The list is composed of Group's Role Permission and Group Permission.
     *
     * @param group The group to get the Permission list
     * @return The unique list of {@link Permission} link to the {@link Group} with Permission extracted from contained Groups
     */
    public static List<Permission> getPermissions(final Group<?> group) {

        final Set<Permission> permissionList = new HashSet<Permission>();
        permissionList.addAll(group.getPermissions());

        for (final Group parent : group.getGroups()) {
            // Nested groups are walked recursively, so the group graph must be acyclic.
            permissionList.addAll(getPermissions(parent));
        }

        for (final Role role : group.getRoles()) {
            permissionList.addAll(getPermissions(role));
        }

        return new ArrayList<Permission>(permissionList);
    }

    /**
     * Return the unique list of Permission of the given {@link Role}.
     *
     * @param role The role to get the permissions list
     * @return The unique list of {@link Permission} link to the {@link Role}
     */
    public static List<Permission> getPermissions(final Role<?> role) {

        // Returns a new list, so callers can change it without touching the role's collection.
        return new ArrayList<Permission>(role.getPermissions());
    }
}
