package fr.ixsalix.spring.identity.core.utils;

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


    /**
     * Prevent construction of a new class in the project
     */
    private RoleUtils() {
    }


    /**
     * Return the unique list of Role of the given {@link User}, The list is composed of the user's own Roles.
     *
     * @param user The user to get the Roles list
     * @return The unique list of {@link Role} link to the {@link User}
     */
    public static List<Role> getRoles(final User<?> user) {

        final Set<Role> roleList = new HashSet<Role>();
        // Only the user's direct roles are returned; roles held through groups are not included.
        roleList.addAll(user.getRoles());

        return new ArrayList<Role>(roleList);
    }

    /**
     * Return the unique list of Role of the given {@link Group}, including the Roles of its contained Groups.
     *
     * @param group The group to get the roles list
     * @return The unique list of {@link Role} link to the {@link Group}
     */
    public static List<Role> getRoles(final Group<?> group) {

        final Set<Role> roleList = new HashSet<Role>();

        roleList.addAll(group.getRoles());
        for (final Group subGroup : group.getGroups()) {
            // Nested groups are walked recursively, so the group graph must be acyclic. The set
            // merges roles shared by several subgroups.
            roleList.addAll(getRoles(subGroup));
        }

        return new ArrayList<Role>(roleList);
    }

}
