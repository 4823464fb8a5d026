/*
 * JPA entity for a permission: a unique code and an optional description, linked to at most one
 * application and one action. Many permissions may point to the same application or action, and
 * both links use JPA's default eager loading for many-to-one. Roles, groups and users all hold
 * lists of these, and a user's effective permissions are gathered from those lists.
 */
package fr.ixsalix.spring.identity.model.impl;

import fr.ixsalix.spring.identity.model.Action;
import fr.ixsalix.spring.identity.model.Application;
import fr.ixsalix.spring.identity.model.Permission;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Default {@link Permission} entity: a code, granted as an authority, on an application and an
 * action.
 */
@Entity
@Table(name = "identity_permission")
public class DefaultPermission implements Permission<UUID> {

    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    private UUID id;

    /**
     * Required and unique, so a second permission with the same code fails at insert; the code
     * text is what gets compared when authorities are checked.
     */
    @Column(nullable = false, unique = true)
    private String code;

    private String description;

    /**
     * The link is optional by default, so a permission may have no application, as in the tests
     * that pass null here.
     */
    @ManyToOne(targetEntity = DefaultApplication.class)
    @JsonDeserialize(as = DefaultApplication.class)
    private Application application;

    /**
     * Also optional; Jackson reads the action as a DefaultAction because the field is typed by the
     * interface.
     */
    @ManyToOne(targetEntity = DefaultAction.class)
    @JsonDeserialize(as = DefaultAction.class)
    private Action action;

    public DefaultPermission() {
    }

    /**
     * Takes the concrete entity types for application and action, while the setters accept any
     * Application or Action.
     */
    public DefaultPermission(String code, String description, DefaultApplication application, DefaultAction action) {
        this.code = code;
        this.description = description;
        this.application = application;
        this.action = action;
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
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public Application getApplication() {
        return application;
    }

    @Override
    public void setApplication(Application application) {
        this.application = application;
    }

    @Override
    public Action getAction() {
        return action;
    }

    @Override
    public void setAction(Action action) {
        this.action = action;
    }
}
