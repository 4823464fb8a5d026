/*
 * Binds spring.identity.security.targets.* to the six target names used in permission strings and
 * seed data, each with a default value. getTargets lists all six for the initializers. getTarget
 * resolves a single name by calling the getter named after it.
 */
package fr.ixsalix.spring.identity.support.properties;

import java.text.MessageFormat;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.ReflectionUtils;

@ConfigurationProperties(
        prefix = "spring.identity.security.targets",
        ignoreUnknownFields = true,
        ignoreInvalidFields = true
)
public class TargetProperties {

    private String users = "USER";

    private String groups = "GROUP";

    private String roles = "ROLE";

    private String applications = "APPLICATION";

    private String permissions = "PERMISSION";

    private String actions = "ACTIONS";

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getApplications() {
        return applications;
    }

    public void setApplications(String applications) {
        this.applications = applications;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    /**
     * The array order sets the order in which targets are seeded and paired with actions.
     */
    public String[] getTargets() {
        return new String[] {
                actions,
                applications,
                permissions,
                roles,
                groups,
                users };
    }

    /**
     * Builds the getter name by capitalizing the first letter, e.g. roles gives getRoles, which
     * returns ROLE by default. A null name, or a name with no matching getter, raises
     * NullPointerException, which is rethrown as IllegalArgumentException. An empty name fails in
     * substring with StringIndexOutOfBoundsException, which is not converted.
     */
    public String getTarget(String name) {
        try {
            return (String) ReflectionUtils.invokeMethod(
                    ReflectionUtils.findMethod(
                            this.getClass(),
                            MessageFormat.format(
                                    "get{0}{1}",
                                    name.substring(0, 1).toUpperCase(),
                                    name.substring(1))),
                    this);
        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
