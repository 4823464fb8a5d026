/*
 * JPA entity for an action, stored with a generated UUID key and a required name that no two rows
 * may share.
 */
package fr.ixsalix.spring.identity.model.impl;

import fr.ixsalix.spring.identity.model.Action;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * Default {@link Action} entity.
 */
@Entity
@Table(name = "identity_action")
public class DefaultAction implements Action<UUID> {

    /**
     * Left null on new instances; Hibernate's uuid2 generator fills it when the entity is
     * persisted, which is why the name constructor never sets it.
     */
    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    private UUID id;

    /**
     * Unique and not null in the database, so saving a second action with the same name fails on
     * the constraint.
     */
    @Column(nullable = false, unique = true)
    private String name;

    public DefaultAction() {
    }

    public DefaultAction(String name) {
        this.name = name;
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
}
