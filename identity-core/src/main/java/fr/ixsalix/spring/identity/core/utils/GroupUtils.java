package fr.ixsalix.spring.identity.core.utils;

import fr.ixsalix.spring.identity.model.Group;
import fr.ixsalix.spring.identity.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class GroupUtils {

    /**
     * Prevent construction of a new class in the project
     */
    private GroupUtils() {
    }

    /**
     * Return the unique list of Group of the given {@link User}. The list is composed of all the user's {@link Group}s;
     * if a {@link Group} contains others Group, it will be included as is in the list, then its contained Group.
     *
     * @param user The user to get the groups list
     * @return The unique list of {@link Group} link to the {@link User} with Group extracted from contained group
     */
    public static List<Group> getGroups(final User<?> user) {

        // The HashSet removes groups reached through several paths, relying on Group equality. The
        // order of the returned list is unspecified.
        final Set<Group> groupList = new HashSet<Group>();
        groupList.addAll(user.getGroups());

        for (final Group group : user.getGroups()) {
            // Nesting must be acyclic: no visited set is kept, so a cycle recurses until the stack
            // overflows.
            groupList.addAll(getGroups(group));
        }

        return new ArrayList<Group>(groupList);
    }

    /**
     * Return the unique list of Group of the given {@link Group}. The list is composed of all {@link Group}s contained
     * in the current group; if a contained {@link Group} contains others Group, they will be included as is in the list, then its contained Group.
     *
     * @param group The group  to get the groups list
     * @return The unique list of {@link Group} link to the {@link Group} with Group extracted from contained group
     */
    public static List<Group> getGroups(final Group<?> group) {

        final Set<Group> groupList = new HashSet<Group>();
        // The given group itself is not included; only the groups it contains, at every depth, are
        // returned.
        groupList.addAll(group.getGroups());

        for (final Group parent : group.getGroups()) {
            groupList.addAll(getGroups(parent));
        }

        return new ArrayList<Group>(groupList);
    }
}
