/*
 * Serves create, update, read and delete endpoints for DefaultAction records under the path made
 * from identity.rest.context and identity.rest.views.action. Each endpoint overrides a method of
 * AbstractRestController only to add a role check, then calls the superclass, which works through
 * the ActionService given to setService. Every role is built at call time from entries of the bean
 * named identity, so the methods differ only in the operation key they join in.
 */
package fr.ixsalix.spring.identity.rest.controller;

import fr.ixsalix.spring.identity.service.ActionService;
import fr.ixsalix.spring.identity.core.support.rest.AbstractRestController;
import fr.ixsalix.spring.identity.model.impl.DefaultAction;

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
@RequestMapping(value = "${identity.rest.context}/${identity.rest.views.action}")
public class RestActionController extends AbstractRestController<DefaultAction, UUID, ActionService<DefaultAction, UUID>> {

    @Override
    @Inject
    @Named("actionService")
    public void setService(ActionService<DefaultAction, UUID> service) {
        super.setService(service);
    }

    /**
     * The required role is the identity entries pfx, create and actions joined by underscores. If
     * those entries held A, C and X, the caller would need role A_C_X. The check runs before
     * super.create, so a refused caller never reaches the service.
     */
    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['actions']))")
    @Override
    public DefaultAction create(@RequestBody DefaultAction resource) {
        return super.create(resource);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['actions']))")
    @Override
    public DefaultAction update(@PathVariable UUID id, @RequestBody DefaultAction resource) {
        return super.update(id, resource);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['actions']))")
    @Override
    public Iterable<DefaultAction> findAll() {
        return super.findAll();
    }

    /**
     * When a parameter is omitted, page falls back to 1, size to 10, direction to an empty string
     * and properties to null. All four are passed on unchanged, so the superclass decides how they
     * become a Page.
     */
    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['actions']))")
    @Override
    public Page<DefaultAction> findPaginated(@RequestParam(value = "page", required = false, defaultValue = "1") Integer page,
                                             @RequestParam(value = "size", required = false, defaultValue = "10") Integer size,
                                             @RequestParam(value = "direction", required = false, defaultValue = "") String direction,
                                             @RequestParam(value = "properties", required = false) String properties) {
        return super.findPaginated(page, size, direction, properties);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['actions']))")
    @Override
    public DefaultAction findById(@PathVariable UUID id) {
        return super.findById(id);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['actions']))")
    @Override
    public Iterable<DefaultAction> findByIds(@RequestParam("ids[]") Set<UUID> ids) {
        // ids is bound from the repeated ids[] query parameter into a Set, so duplicate ids
        // collapse into one. Assert.notNull throws IllegalArgumentException if a null set still
        // arrives here.
        Assert.notNull(ids, "ids list cannot be null");
        return super.findByIds(ids);
    }

    /**
     * Both delete variants need the same delete role. This one reads nothing from the request, so
     * the superclass alone decides what it removes.
     */
    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['actions']))")
    @Override
    public void delete() {
        super.delete();
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['actions']))")
    @Override
    public void delete(@PathVariable UUID id) {
        super.delete(id);
    }
}
