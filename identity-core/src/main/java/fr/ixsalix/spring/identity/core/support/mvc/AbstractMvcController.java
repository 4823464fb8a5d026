package fr.ixsalix.spring.identity.core.support.mvc;

import fr.ixsalix.spring.identity.contract.exception.NotFoundException;
import fr.ixsalix.spring.identity.service.CrudService;

import java.io.Serializable;
import java.text.MessageFormat;

import javax.annotation.PostConstruct;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Base controller that maps create, update and list form pages plus REST-style endpoints onto a
 * CrudService. Subclasses must set the service, both prefixes and the view path before
 * afterPropertiesSet runs.
 */
public abstract class AbstractMvcController<T, I extends Serializable, S extends CrudService<T, I>> {

    protected String viewPrefix;
    protected String viewPath;
    protected String contextPrefix;
    protected S service;

    private static final String METHOD_KEY = "method";
    private static final String ENTITY_LIST_KEY = "entityList";
    private static final String ENTITY_KEY = "entity";
    private static final String SUCCESS_KEY = "success";
    private static final String ERROR_KEY = "error";
    private static final String METHOD_REDIRECT_KEY = "methodRedirect";

    /**
     * MessageFormat pattern for redirects. For example, contextPrefix "/app", viewPath "users" and
     * endpoint "list" give "redirect:/app/users/list.html".
     */
    private static final String METHOD_REDIRECT = "redirect:{0}/{1}/{2}.html";
    /**
     * View name pattern. For example, viewPrefix "admin", viewPath "users" and endpoint "create"
     * give "admin/users/create".
     */
    private static final String VIEW_REDIRECT = "{0}/{1}/{2}";

    private static final String CREATE = "create";
    private static final String UPDATE = "update";
    private static final String LIST = "list";

    /**
     * Define the prefix view.
     *
     * @param viewPrefix The prefix of the view.
     */
    protected void setViewPrefix(final String viewPrefix) {
        this.viewPrefix = viewPrefix;
    }

    /**
     * Define the path of the current view.
     *
     * @param viewPath The view path.
     */
    protected void setViewPath(final String viewPath) {
        this.viewPath = viewPath;
    }

    /**
     * Define the prefix of the application context. This prefix will be used to do a redirect after a post method.
     *
     * @param contextPrefix The context prefix.
     */
    protected void setContextPrefix(final String contextPrefix) {
        this.contextPrefix = contextPrefix;
    }

    /**
     * Define the service to use to make request to the data source
     *
     * @param service The service instance.
     */
    protected void setService(final S service) {
        this.service = service;
    }

    /**
     * Return the create form view.
     *
     * @return The create form view.
     */
    @RequestMapping(method = RequestMethod.GET, value = CREATE)
    public ModelAndView create() {
        final ModelAndView mav = new ModelAndView(getViewUrl(CREATE));
        mav.addObject(METHOD_KEY, CREATE);
        return mav;
    }

    /**
     * Return the update form view.
     *
     * @param id The id of the entity to update.
     * @return The update form view.
     */
    @RequestMapping(method = RequestMethod.GET, value = UPDATE)
    public ModelAndView update(@RequestParam("id") final I id) {
        // A null id fails here with IllegalArgumentException, before the service is called.
        Assert.notNull(id, "id cannot be null");
        final ModelAndView mav = new ModelAndView(getViewUrl(UPDATE));
        mav.addObject(METHOD_KEY, UPDATE);
        // A null result from findById is put into the model as is; unlike findById below, no
        // NotFoundException is raised.
        mav.addObject(ENTITY_KEY, service.findById(id));
        return mav;
    }

    /**
     * Return the list view.
     *
     * @return The list view.
     */
    @RequestMapping(method = RequestMethod.GET, value = LIST)
    public ModelAndView findAll() {
        final ModelAndView mav = new ModelAndView(getViewUrl(LIST));
        mav.addObject(METHOD_KEY, "findAll");
        mav.addObject(ENTITY_LIST_KEY, service.findAll());
        return mav;
    }

    // REST

    @RequestMapping(value = "{id}", method = RequestMethod.GET)
    public ModelAndView findById(@PathVariable final I id) {
        // The REST lookup renders the same update form view.
        final ModelAndView mav = new ModelAndView(getViewUrl(UPDATE));
        final T resource = service.findById(id);
        // A missing entity becomes NotFoundException instead of an empty form.
        if (resource == null) {
            throw new NotFoundException();
        }
        mav.addObject(METHOD_KEY, "findById");
        mav.addObject(ENTITY_KEY, resource);
        return mav;
    }

    @RequestMapping(method = RequestMethod.POST)
    public String create(@ModelAttribute final T resource,
                                     final RedirectAttributes redirectAttributes) {
        // This is set before the try, so the list page knows which operation ran even when it
        // failed.
        redirectAttributes.addFlashAttribute(METHOD_REDIRECT_KEY, CREATE);
        try {
            // Success means only that the service returned a non-null result.
            redirectAttributes.addFlashAttribute(SUCCESS_KEY, service.create(resource) != null);
        } catch (Exception e) {
            // Any exception is kept as a flash attribute, so every outcome still redirects to the
            // list page.
            redirectAttributes.addFlashAttribute(ERROR_KEY, e);
            redirectAttributes.addFlashAttribute(SUCCESS_KEY, false);
        }
        return getRedirectUrl(LIST);
    }

    @RequestMapping(value = "{id}", method = RequestMethod.PUT)
    public String update(@PathVariable final I id,
                                     @ModelAttribute final T resource,
                                     final RedirectAttributes redirectAttributes) {
        Assert.notNull(id, "id cannot be null");
        redirectAttributes.addFlashAttribute(METHOD_REDIRECT_KEY, UPDATE);
        try {
            // The bound resource is updated under the path id, whatever id the form carries.
            final T retrievedResource = service.findById(id);
            if (retrievedResource == null) {
                throw new NotFoundException();
            }
            new BeanWrapperImpl(resource).setPropertyValue("id", id);
            redirectAttributes.addFlashAttribute(SUCCESS_KEY, service.update(resource) != null);
        } catch (Exception e) {
            redirectAttributes.addFlashAttribute(ERROR_KEY, e);
            redirectAttributes.addFlashAttribute(SUCCESS_KEY, false);
        }
        return getRedirectUrl(LIST);
    }

    @RequestMapping(method = RequestMethod.DELETE)
    public String delete(final RedirectAttributes redirectAttributes) {
        // This marker tells the list page that every entity was removed, as distinct from the
        // single delete below.
        redirectAttributes.addFlashAttribute(METHOD_REDIRECT_KEY, "deleteAll");
        try {
            service.deleteAllWithCascade();
            redirectAttributes.addFlashAttribute(SUCCESS_KEY, true);
        } catch (Exception e) {
            redirectAttributes.addFlashAttribute(SUCCESS_KEY, false);
            redirectAttributes.addFlashAttribute(ERROR_KEY, e);
        }
        return getRedirectUrl(LIST);
    }

    @RequestMapping(value = "{id}", method = RequestMethod.DELETE)
    public String delete(@PathVariable final I id,
                                     final RedirectAttributes redirectAttributes) {
        redirectAttributes.addFlashAttribute(METHOD_REDIRECT_KEY, "delete");
        try {
            // The lookup result goes straight to delete; a failure in either call lands in the
            // catch.
            service.delete(service.findById(id));
            redirectAttributes.addFlashAttribute(SUCCESS_KEY, true);
        } catch (Exception e) {
            redirectAttributes.addFlashAttribute(SUCCESS_KEY, false);
            redirectAttributes.addFlashAttribute(ERROR_KEY, e);
        }
        return getRedirectUrl(LIST);
    }

    /**
     * Return the view url with the defined prefix, the view path and the given endpoint.
     *
     * @param endpoint The endpoint to add to the url.
     * @return The view url as ${viewPrefix}/${viewPath}/${endpoint}
     */
    private String getViewUrl(final String endpoint) {
        return MessageFormat.format(VIEW_REDIRECT, viewPrefix, viewPath, endpoint);
    }

    /**
     * Return the redirection url.
     *
     * @param endpoint The endpoint to redirect to.
     * @return The redirection url as redirect:${contextPrefix}/${viewPath}/${endpoint}.html
     */
    private String getRedirectUrl(final String endpoint) {
        return MessageFormat.format(METHOD_REDIRECT, contextPrefix, viewPath, endpoint);
    }

    /**
     * Do a check on all required properties and ensure these matches the conditions defined
     */
    @PostConstruct
    public void afterPropertiesSet() {
        // Runs after injection; a null service or a blank prefix or path aborts startup with
        // IllegalArgumentException.
        Assert.notNull(service, "Service can't be null. You should override the service setter method");
        Assert.hasText(contextPrefix, "Context Prefix can't be empty. You should override the service setter method");
        Assert.hasText(viewPrefix, "View Prefix can't be empty. You should override the service setter method");
        Assert.hasText(viewPath, "View Path can't be empty. You should override the service setter method");
    }

}
