/*
 * JPA entity for a user: a login, a password and three eagerly loaded many-to-many lists of direct
 * permissions, groups and roles. The user's effective permissions gather all three, following
 * groups to their parent groups and to their roles, as the rules test checks. This side owns the
 * user-group link, so changing the user's groups list is what writes the join rows.
 */
package fr.ixsalix.spring.identity.model.impl;

import fr.ixsalix.spring.identity.model.Group;
import fr.ixsalix.spring.identity.model.Permission;
import fr.ixsalix.spring.identity.model.Role;
import fr.ixsalix.spring.identity.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Default {@link User} entity. The login is not unique in the table: the user service answers
 * only a login held by exactly one user.
 */
@Entity
@Table(name = "identity_user")
public class DefaultUser implements User<UUID> {

    /**
     * Generated by the uuid2 strategy at persist time; a freshly built DefaultUser has a null id.
     */
    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    private UUID id;

    @Column(nullable = false)
    private String login;

    /**
     * Stored as given: this class neither encodes nor checks it, and getPassword is what the user
     * details adapter hands to Spring Security.
     */
    private String password;

    /**
     * Permissions given to this user alone, in identity_user_permissions.
     */
    @ManyToMany(targetEntity = DefaultPermission.class, fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @JoinTable(name = "identity_user_permissions")
    @JsonDeserialize(contentAs = DefaultPermission.class)
    private List<Permission> permissions = new ArrayList<Permission>();

    /**
     * Owning side of the link that DefaultGroup.users is mapped by; each group listed here also
     * brings in its parent groups and their roles.
     */
    @ManyToMany(targetEntity = DefaultGroup.class, fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @JoinTable(name = "identity_user_groups")
    @JsonDeserialize(contentAs = DefaultGroup.class)
    private List<Group> groups = new ArrayList<Group>();

    @ManyToMany(targetEntity = DefaultRole.class, fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @JoinTable(name = "identity_user_roles")
    @JsonDeserialize(contentAs = DefaultRole.class)
    private List<Role> roles = new ArrayList<Role>();

    public DefaultUser() {
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public void setId(UUID id) {
        this.id = id;
    }

    @Override
    public String getLogin() {
        return login;
    }

    @Override
    public void setLogin(String login) {
        this.login = login;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public List<Permission> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<Permission> permissions) {
        this.permissions = permissions;
    }

    @Override
    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    @Override
    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }
}
