/*
 * Binds spring.identity.web.context.* to the URL pieces of the web layer: a root context, the api
 * and views prefixes, and one path segment per resource type. Unknown or invalid keys are ignored,
 * so the default stays in place for them.
 */
package fr.ixsalix.spring.identity.support.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(
        prefix = "spring.identity.web.context",
        ignoreUnknownFields = true,
        ignoreInvalidFields = true
)
public class WebappProperties {

    /**
     * Empty by default. The api and views defaults begin with a slash, while the resource segments
     * below carry none.
     */
    private String root = "";
    private String api = "/api";
    private String views = "/views";
    /**
     * Resource segments default to singular words, e.g. action, while the fields holding them are
     * plural.
     */
    private String actions = "action";
    private String applications = "application";
    private String groups = "group";
    private String permissions = "permission";
    private String roles = "role";
    private String users = "user";

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public String getApplications() {
        return applications;
    }

    public void setApplications(String applications) {
        this.applications = applications;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }
}
