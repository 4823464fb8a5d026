package fr.ixsalix.spring.identity.utils;

import fr.ixsalix.spring.identity.model.Group;
import fr.ixsalix.spring.identity.model.Permission;
import fr.ixsalix.spring.identity.model.Role;
import fr.ixsalix.spring.identity.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * Some utils to handle the acces
 * 
 */
@Transactional
public class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * Get all known permissions for this user
     * 
     * @param user
     *            user to check
     * @return the list of permissions
     */
    public static List<Permission> getPermissions(final User<?> user) {
        // Direct permissions first, then those from groups and roles. The set drops duplicates
        // reached by several paths, so the list order is not defined.
        final Set<Permission> permissionList = new HashSet<Permission>();
        permissionList.addAll(user.getPermissions());
        // Each group call already follows nested groups and their roles.
        for (final Group group : user.getGroups()) {
            permissionList.addAll(getPermissions(group));
        }
        for (final Role role : user.getRoles()) {
            permissionList.addAll(getPermissions(role));
        }
        return new ArrayList<Permission>(permissionList);
    }

    /**
     * Get all known permissions for this group
     * 
     * @param group
     *            group to check
     * @return the list of permissions
     */
    public static List<Permission> getPermissions(final Group<?> group) {
        final Set<Permission> permissionList = new HashSet<Permission>();
        permissionList.addAll(group.getPermissions());
        // Group membership must not form a cycle, or this recursion never ends.
        for (final Group innerGroup : group.getGroups()) {
            permissionList.addAll(getPermissions(innerGroup));
        }
        for (final Role role : group.getRoles()) {
            permissionList.addAll(getPermissions(role));
        }
        return new ArrayList<Permission>(permissionList);
    }

    /**
     * Get all known permissions for the given role
     * 
     * @param role
     *            role to check
     * @return the list of permissions
     */
    public static List<Permission> getPermissions(final Role<?> role) {
        // Roles are leaves: only their own permissions count, returned as given without
        // deduplication.
        return role.getPermissions();
    }
}
