package fr.ixsalix.spring.identity.utils;

import fr.ixsalix.spring.identity.model.Group;
import fr.ixsalix.spring.identity.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class GroupUtils {

    private GroupUtils() {
    }

    /**
     * Utility method checking groups on an user
     * 
     * @param user
     *            user we are getting groups from
     * @return the list of all groups the user is in
     */
    public static List<Group> getGroups(final User<?> user) {
        // A set, so a group reached through several parents is listed once, which relies on Group
        // equality. The order of the returned list is not defined.
        final Set<Group> groupList = new HashSet<Group>();
        groupList.addAll(user.getGroups());
        // Recurses into each group's own groups. Membership must not form a cycle, or the
        // recursion never ends.
        for (final Group group : user.getGroups()) {
            groupList.addAll(getGroups(group));
        }
        return new ArrayList<Group>(groupList);
    }

    /**
     * Utility method checking groups on a group
     * 
     * @param group
     *            group we are getting groups from
     * @return the list of all groups the provided group is in, directly or
     *         through its parent groups
     */
    public static List<Group> getGroups(final Group<?> group) {
        final Set<Group> groupList = new HashSet<Group>();
        groupList.addAll(group.getGroups());
        for (final Group innerGroup : group.getGroups()) {
            groupList.addAll(getGroups(innerGroup));
        }
        return new ArrayList<Group>(groupList);
    }

}
