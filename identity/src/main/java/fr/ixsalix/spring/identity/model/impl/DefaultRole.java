/*
 * JPA entity for a role: a unique name and the list of permissions it grants. The permissions sit
 * in join table identity_role_permissions and are loaded eagerly with one subselect, so a role
 * read from the database can be walked without further loading. Users and groups point to roles; a
 * role holds no link back to who has it.
 */
package fr.ixsalix.spring.identity.model.impl;

import fr.ixsalix.spring.identity.model.Permission;
import fr.ixsalix.spring.identity.model.Role;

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
 * Default {@link Role} entity: a named set of permissions.
 */
@Entity
@Table(name = "identity_role")
public class DefaultRole implements Role<UUID> {

    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    private UUID id;

    @Column(nullable = false, unique = true)
    private String name;

    /**
     * Starts as an empty list so new roles can add permissions through the getter, as the tests
     * do, without a null check.
     */
    @ManyToMany(targetEntity = DefaultPermission.class, fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @JoinTable(name = "identity_role_permissions")
    @JsonDeserialize(contentAs = DefaultPermission.class)
    private List<Permission> permissions = new ArrayList<Permission>();

    public DefaultRole() {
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
}
