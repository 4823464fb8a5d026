/*
 * Gives subclasses generic REST endpoints for one resource type, each delegating to a CrudService:
 * list all, fetch by id or by a set of ids, create, update, delete one and delete all. A subclass
 * must supply the service through setService before the post-construct check runs, or startup
 * fails. Update and single delete go through findById, so an unknown id raises
 * EntityNotFoundException before the service is asked to change anything.
 */
package fr.ixsalix.spring.identity.support.controller;

import fr.ixsalix.spring.identity.service.CrudService;
import fr.ixsalix.spring.identity.utils.MessageUtils;

import java.io.Serializable;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.persistence.EntityNotFoundException;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.http.HttpStatus;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

public abstract class AbstractRestController<T, I extends Serializable, S extends CrudService<T, I>> {

    protected S service;

    protected void setService(S service) {
        this.service = service;
    }

    @RequestMapping(method = RequestMethod.GET)
    public Iterable<T> findAll() {
        return service.findAll();
    }

    @RequestMapping(value = "{id}", method = RequestMethod.GET)
    public T findById(@PathVariable I id) {
        T resource = service.findById(id);
        if (resource == null) {
            throw new EntityNotFoundException();
        }
        return resource;
    }

    /**
     * Matches only requests that carry an ids[] parameter, e.g. ?ids[]=1&ids[]=2. Binding into a
     * Set drops repeated ids.
     */
    @RequestMapping(method = RequestMethod.GET, params = "ids[]")
    public Iterable<T> findByIds(@RequestParam(value = "ids[]") Set<I> ids) {
        Assert.notNull(ids, MessageUtils.getAssertMessage(MessageUtils.NULL_IDS));
        return service.findByIds(ids);
    }

    @ResponseStatus(HttpStatus.CREATED)
    @RequestMapping(method = RequestMethod.POST)
    public T create(@RequestBody T resource) {
        return service.create(resource);
    }

    @RequestMapping(value = "{id}", method = RequestMethod.PUT)
    public T update(@PathVariable I id, @RequestBody T resource) {
        Assert.notNull(id, MessageUtils.getAssertMessage(MessageUtils.NULL_ID));
        // An unknown id throws EntityNotFoundException here. The body is updated under the path id,
        // whatever id it carries.
        T retrievedResource = findById(id);
        if (retrievedResource == null) {
            throw new EntityNotFoundException();
        }
        // Overwrites the body's id property with the path id, so the resource type must expose a
        // writable property named id.
        new BeanWrapperImpl(resource).setPropertyValue("id", id);
        return service.update(resource);
    }

    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(method = RequestMethod.DELETE)
    public void delete() {
        // Takes no id and removes every resource through the service's cascading delete.
        service.deleteAllWithCascade();
    }

    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "{id}", method = RequestMethod.DELETE)
    public void delete(@PathVariable I id) {
        // Looking the resource up first turns a missing id into EntityNotFoundException instead of
        // passing null to the service.
        T resource = findById(id);
        service.delete(resource);
    }

    @PostConstruct
    public void afterPropertiesSet() {
        Assert.notNull(service, MessageUtils.getAssertMessage("service.generic.missing"));
    }
}
