/*
 * Serves create, read, update and delete endpoints for DefaultPermission records at
 * identity.rest.context followed by identity.rest.views.permission. The class adds only role
 * checks: each override calls the matching AbstractRestController method, which uses the
 * PermissionService set by setService. Each role is put together at call time from the identity
 * bean's pfx entry, an operation entry and the permissions entry.
 */
package fr.ixsalix.spring.identity.rest.controller;

import fr.ixsalix.spring.identity.service.PermissionService;
import fr.ixsalix.spring.identity.core.support.rest.AbstractRestController;
import fr.ixsalix.spring.identity.model.impl.DefaultPermission;

import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.data.domain.Page;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "${identity.rest.context}/${identity.rest.views.permission}")
public class RestPermissionController extends AbstractRestController<DefaultPermission, UUID, PermissionService<DefaultPermission, UUID>> {

    @Override
    @Inject
    @Named("permissionService")
    public void setService(PermissionService<DefaultPermission, UUID> service) {
        super.setService(service);
    }

    /**
     * The needed role is pfx_create_permissions, made from identity bean values. With P, W and PM,
     * for example, the role is P_W_PM. A refused caller is stopped before super.create runs.
     */
    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['permissions']))")
    @Override
    public DefaultPermission create(@RequestBody DefaultPermission resource) {
        return super.create(resource);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['permissions']))")
    @Override
    public DefaultPermission update(@PathVariable UUID id, @RequestBody DefaultPermission resource) {
        return super.update(id, resource);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['permissions']))")
    @Override
    public Iterable<DefaultPermission> findAll() {
        return super.findAll();
    }

    /**
     * An absent page gives 1 and an absent size gives 10; direction becomes an empty string and
     * properties null. The superclass builds the Page from these values.
     */
    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['permissions']))")
    @Override
    public Page<DefaultPermission> findPaginated(@RequestParam(value = "page", required = false, defaultValue = "1") Integer page,
                                                 @RequestParam(value = "size", required = false, defaultValue = "10") Integer size,
                                                 @RequestParam(value = "direction", required = false, defaultValue = "") String direction,
                                                 @RequestParam(value = "properties", required = false) String properties) {
        return super.findPaginated(page, size, direction, properties);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['permissions']))")
    @Override
    public DefaultPermission findById(@PathVariable UUID id) {
        return super.findById(id);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['permissions']))")
    @Override
    public Iterable<DefaultPermission> findByIds(@RequestParam("ids[]") Set<UUID> ids) {
        // Values from ids[] are gathered into a Set, which removes duplicates. Assert.notNull
        // raises IllegalArgumentException on a null set.
        Assert.notNull(ids, "ids list cannot be null");
        return super.findByIds(ids);
    }

    /**
     * The no-argument and single-id deletes share one delete role. This variant takes no input,
     * and the superclass decides its scope.
     */
    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['permissions']))")
    @Override
    public void delete() {
        super.delete();
    }

    /**
     * id comes from the path and is converted to UUID before the role check and the call run.
     */
    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['permissions']))")
    @Override
    public void delete(@PathVariable UUID id) {
        super.delete(id);
    }
}
