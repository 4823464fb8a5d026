package fr.ixsalix.spring.identity.utils;

import fr.ixsalix.spring.identity.model.Group;
import fr.ixsalix.spring.identity.model.Role;
import fr.ixsalix.spring.identity.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class RoleUtils {

    private RoleUtils() {
    }

    /**
     * Simple accessor to user roles
     * 
     * @param user
     *            user to get roles from
     * @return the list of roles the user is in
     */
    public static List<Role> getRoles(final User<?> user) {
        // Direct roles only. Roles held through the user's groups are not included, unlike
        // getRoles(Group).
        return user.getRoles();
    }

    /**
     * Utility method to get all roles for this group
     * 
     * @param group
     *            group to fetch roles from
     * @return the list of all roles related to the given group
     */
    public static List<Role> getRoles(final Group<?> group) {
        final Set<Role> roleList = new HashSet<Role>();
        roleList.addAll(group.getRoles());
        // Adds roles of parent groups recursively. The set drops duplicates, and groups must not
        // form a cycle.
        for (final Group innerGroup : group.getGroups()) {
            roleList.addAll(getRoles(innerGroup));
        }
        return new ArrayList<Role>(roleList);
    }

}
