/*
 * Serves the standard resource endpoints for DefaultApplication records under the path made from
 * identity.rest.context and identity.rest.views.application. Each method overrides
 * AbstractRestController only to put a role check in front of the inherited behaviour, and then
 * delegates to the superclass. The superclass does its work through the ApplicationService passed
 * to setService. Role names are joined from the identity bean with the applications key as the
 * last part.
 */
package fr.ixsalix.spring.identity.rest.controller;

import fr.ixsalix.spring.identity.service.ApplicationService;
import fr.ixsalix.spring.identity.core.support.rest.AbstractRestController;
import fr.ixsalix.spring.identity.model.impl.DefaultApplication;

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
@RequestMapping(value = "${identity.rest.context}/${identity.rest.views.application}")
public class RestApplicationController extends AbstractRestController<DefaultApplication, UUID, ApplicationService<DefaultApplication, UUID>> {

    @Override
    @Inject
    @Named("applicationService")
    public void setService(ApplicationService<DefaultApplication, UUID> service) {
        super.setService(service);
    }

    /**
     * The role is pfx + '_' + create + '_' + applications, each part looked up in the identity
     * bean. For example, parts P, CR and APP give role P_CR_APP. Update, read and delete follow
     * the same pattern with their own key.
     */
    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['applications']))")
    @Override
    public DefaultApplication create(@RequestBody DefaultApplication resource) {
        return super.create(resource);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['applications']))")
    @Override
    public DefaultApplication update(@PathVariable UUID id, @RequestBody DefaultApplication resource) {
        return super.update(id, resource);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['applications']))")
    @Override
    public Iterable<DefaultApplication> findAll() {
        return super.findAll();
    }

    /**
     * Defaults apply only when a parameter is missing from the request: page 1, size 10, direction
     * an empty string. properties has no default and arrives as null. Paging and sorting are then
     * handled by the superclass.
     */
    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['applications']))")
    @Override
    public Page<DefaultApplication> findPaginated(@RequestParam(value = "page", required = false, defaultValue = "1") Integer page,
                                                  @RequestParam(value = "size", required = false, defaultValue = "10") Integer size,
                                                  @RequestParam(value = "direction", required = false, defaultValue = "") String direction,
                                                  @RequestParam(value = "properties", required = false) String properties) {
        return super.findPaginated(page, size, direction, properties);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['applications']))")
    @Override
    public DefaultApplication findById(@PathVariable UUID id) {
        return super.findById(id);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['applications']))")
    @Override
    public Iterable<DefaultApplication> findByIds(@RequestParam("ids[]") Set<UUID> ids) {
        // The Set drops repeated values from ids[]. The assertion turns a null set into
        // IllegalArgumentException before the superclass is called.
        Assert.notNull(ids, "ids list cannot be null");
        return super.findByIds(ids);
    }

    /**
     * This no-argument delete is mapped by the superclass and needs the same delete role as the
     * single-id delete below it.
     */
    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['applications']))")
    @Override
    public void delete() {
        super.delete();
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['applications']))")
    @Override
    public void delete(@PathVariable UUID id) {
        super.delete(id);
    }

}
