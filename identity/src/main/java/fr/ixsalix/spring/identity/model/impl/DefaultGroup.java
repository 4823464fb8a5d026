/*
 * JPA entity for a group that carries permissions, roles and parent groups. Each collection is a
 * many-to-many loaded eagerly by one subselect per collection, so a loaded group arrives with all
 * its lists filled. The user list is the inverse side of DefaultUser.groups, so the join rows are
 * written from the user. Because the lists are typed by interface, Jackson is told which Default
 * class to build for each element when reading JSON.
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
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Default {@link Group} entity. A group holds permissions and roles, and inherits those of the
 * groups it is in ({@link #getGroups()}). Its users are the users that list it in their groups,
 * left out of JSON so that a user and its groups do not recurse.
 */
@Entity
@Table(name = "identity_group")
public class DefaultGroup implements Group<UUID> {

    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    private UUID id;

    @Column(nullable = false, unique = true)
    private String name;

    /**
     * Direct permissions of this group, kept in join table identity_group_permissions; contentAs
     * lets Jackson fill the interface-typed list with DefaultPermission objects.
     */
    @ManyToMany(targetEntity = DefaultPermission.class, fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @JoinTable(name = "identity_group_permissions")
    @JsonDeserialize(contentAs = DefaultPermission.class)
    private List<Permission> permissions = new ArrayList<Permission>();

    /**
     * Self-referencing link: group_id holds this group and parent_id each group it is in, so a
     * user in this group also gets what those parents carry.
     */
    @ManyToMany(targetEntity = DefaultGroup.class, fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @JoinTable(name = "identity_group_groups", joinColumns = @JoinColumn(name = "group_id"),
            inverseJoinColumns = @JoinColumn(name = "parent_id"))
    @JsonDeserialize(contentAs = DefaultGroup.class)
    private List<Group> groups = new ArrayList<Group>();

    /**
     * Inverse side, mapped by DefaultUser.groups: adding a user to this list alone writes no row,
     * since only a change to the user's groups list is saved.
     */
    @ManyToMany(targetEntity = DefaultUser.class, mappedBy = "groups", fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @JsonIgnore
    private List<User> users = new ArrayList<User>();

    /**
     * Roles whose permissions count for this group and for the users in it, kept in
     * identity_group_roles.
     */
    @ManyToMany(targetEntity = DefaultRole.class, fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @JoinTable(name = "identity_group_roles")
    @JsonDeserialize(contentAs = DefaultRole.class)
    private List<Role> roles = new ArrayList<Role>();

    public DefaultGroup() {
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
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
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
    public List<User> getUsers() {
        return users;
    }

    /**
     * Replacing this list changes nothing in the database, because the owning side of the link is
     * the user's groups list.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }

    @Override
    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }
}
