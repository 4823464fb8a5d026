package fr.ixsalix.spring.identity.core.support.rest;

import fr.ixsalix.spring.identity.contract.exception.NotFoundException;
import fr.ixsalix.spring.identity.service.CrudService;
import fr.ixsalix.spring.identity.contract.support.rest.RestController;

import java.io.Serializable;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Abstract class for Rest Controller
 *
 * @param <T> class of object managed by Rest Controller
 * @param <I> class of primary key
 * @param <S> class of the service containing business logic
 */
public abstract class AbstractRestController<T, I extends Serializable, S extends CrudService<T, I>> implements RestController<T, I>
{

    protected S service;

    protected void setService(S service)
    {
        this.service = service;
    }

    /**
     * Create a new object
     *
     * @param resource The object to create
     * @return the object created
     */
    @ResponseStatus(HttpStatus.CREATED)
    @RequestMapping(method = RequestMethod.POST)
    public T create(@RequestBody T resource)
    {
        return service.create(resource);
    }

    /**
     * Update the specific object
     *
     * @param id       The id of the object to modify
     * @param resource The object to update
     * @return the object updated
     */
    @RequestMapping(value = "{id}", method = RequestMethod.PUT)
    public T update(@PathVariable I id, @RequestBody T resource)
    {
        Assert.notNull(id, "id cannot be null");

        T retrievedResource = findById(id);
        if (retrievedResource == null)
        {
            throw new NotFoundException();
        }

        // the body is updated under the path id, whatever id it carries
        new BeanWrapperImpl(resource).setPropertyValue("id", id);
        return service.update(resource);
    }

    /**
     * Retrieve all object
     *
     * @return a list containing all the items
     */
    @RequestMapping(method = RequestMethod.GET)
    public Iterable<T> findAll()
    {
        return service.findAll();
    }

    /**
     * Retrieve one page of objects; answers a GET that carries {@code page}.
     *
     * @param page       the page number, from 1
     * @param size       the page size
     * @param direction  ASC or DESC; empty for no sort
     * @param properties the sort properties, comma-separated
     * @return the requested page
     */
    @RequestMapping(method = RequestMethod.GET, params = "page")
    public Page<T> findPaginated(@RequestParam(value = "page", required = false, defaultValue = "1") Integer page,
                                 @RequestParam(value = "size", required = false, defaultValue = "10") Integer size,
                                 @RequestParam(value = "direction", required = false, defaultValue = "") String direction,
                                 @RequestParam(value = "properties", required = false) String properties)
    {
        final Sort sort = direction.isEmpty() ? null
                : new Sort(Sort.Direction.fromString(direction), StringUtils.commaDelimitedListToStringArray(properties));
        return service.findAll(new PageRequest(page - 1, size, sort));
    }

    /**
     * Get an object by given id
     *
     * @param id The id of the object to retrieve
     * @return the object with the specified Id
     */
    @RequestMapping(value = "{id}", method = RequestMethod.GET)
    public T findById(@PathVariable I id)
    {
        T resource = service.findById(id);
        if (resource == null)
        {
            throw new NotFoundException();
        }
        return resource;
    }

    /**
     * Get a list of objects from a list of id
     *
     * @param ids the list of id of items to retrieve
     * @return the list of requested items
     */
    @RequestMapping(method = RequestMethod.GET, params = "ids[]")
    public Iterable<T> findByIds(@RequestParam(value = "ids[]") Set<I> ids)
    {
        Assert.notNull(ids, "ids list cannot be null");

        return service.findByIds(ids);
    }

    /**
     * Delete all objects managed by this controller
     */
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(method = RequestMethod.DELETE)
    public void delete()
    {
        service.deleteAllWithCascade();
    }

    /**
     * Delete an object given its id.
     *
     * @param id the id of the object to delete
     */
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(value = "{id}", method = RequestMethod.DELETE)
    public void delete(@PathVariable I id)
    {
        T resource = findById(id);
        service.delete(resource);
    }

    @PostConstruct
    public void afterPropertiesSet()
    {
        Assert.notNull(service, "Service can't be null. You should override the service setter method");
    }

}
