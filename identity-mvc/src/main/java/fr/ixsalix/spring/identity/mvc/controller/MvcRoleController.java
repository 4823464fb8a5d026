/*
 * Serves the role management pages under a base path built from the context and role view
 * properties. Each request handler overrides an inherited one from the generic controller and
 * passes its arguments straight through, adding only a Spring Security role check built from
 * values in the identity bean. The two form handlers also put the result of
 * permissionService.findAll() into the model as permissionList. The binder turns the permission
 * ids submitted from those forms back into permission objects, so the role that the create and
 * update handlers receive already holds loaded permissions.
 */
package fr.ixsalix.spring.identity.mvc.controller;

import fr.ixsalix.spring.identity.service.PermissionService;
import fr.ixsalix.spring.identity.service.RoleService;
import fr.ixsalix.spring.identity.core.support.mvc.AbstractMvcController;
import fr.ixsalix.spring.identity.model.impl.DefaultPermission;
import fr.ixsalix.spring.identity.model.impl.DefaultRole;

import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.propertyeditors.CustomCollectionEditor;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Request paths are the context property followed by the role view property, the same two keys
 * that setContextPrefix and setViewPath hand to the base class.
 */
@Controller
@RequestMapping("${identity.mvc.context}/${identity.mvc.views.role}")
public class MvcRoleController
        extends AbstractMvcController<DefaultRole, UUID, RoleService<DefaultRole, UUID>> {

    /**
     * Field-injected by bean name and used twice: to fill the permission choices on the forms, and
     * to look up submitted ids while the request is being bound.
     */
    @Inject
    @Named("permissionService")
    private PermissionService<DefaultPermission, UUID> permissionService;

    /**
     * Overridden only so the injection annotations can select the roleService bean for the base
     * class's generic service slot; the base class stores it.
     */
    @Inject
    @Named("roleService")
    @Override
    public void setService(RoleService<DefaultRole, UUID> service) {
        super.setService(service);
    }

    /**
     * This setter and the two below only forward a property value to the base class; Spring
     * resolves the placeholders when it creates the bean.
     */
    @Value("${identity.mvc.context}")
    @Override
    public void setContextPrefix(String contextPrefix) {
        super.setContextPrefix(contextPrefix);
    }

    @Value("${identity.mvc.views.role}")
    @Override
    public void setViewPath(String viewPath) {
        super.setViewPath(viewPath);
    }

    @Value("${identity.mvc.views}")
    @Override
    public void setViewPrefix(String viewPrefix) {
        super.setViewPrefix(viewPrefix);
    }

    /**
     * Limited to the List-typed permissions property, so other fields bind with the default
     * editors.
     */
    @InitBinder
    public void initBinder(WebDataBinder binder) {
        //Field `permissions` will store selected ids
        //but must be set as Objects for db persistence
        binder.registerCustomEditor(List.class, "permissions",
                new CustomCollectionEditor(List.class) {
                    // CustomCollectionEditor calls this for each submitted element. A single id
                    // string is first wrapped into a one-element list, so one selected permission
                    // binds the same way as several.
                    @Override
                    protected Object convertElement(Object element) {
                        // A value that is not in UUID form makes UUID.fromString throw
                        // IllegalArgumentException, and an element that is not a String fails the
                        // cast.
                        return permissionService.findById(
                                UUID.fromString((String) element));
                    }
                });
    }

    /**
     * The role required is pfx, create and roles joined by underscores; for example, values P, C
     * and R require role P_C_R. The inherited ModelAndView is reused with permissionList added so
     * the form can offer permissions.
     */
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['roles']))")
    @Override
    public ModelAndView create() {
        ModelAndView mav = super.create();
        mav.addObject("permissionList", permissionService.findAll());
        return mav;
    }

    /**
     * Edit form for the role named by the id request parameter; like the create form it adds
     * permissionList, but it needs the update right instead.
     */
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['roles']))")
    @Override
    public ModelAndView update(@RequestParam("id") UUID id) {
        ModelAndView mav = super.update(id);
        mav.addObject("permissionList", permissionService.findAll());
        return mav;
    }

    /**
     * Both the listing and the single view need the read right on roles and add nothing to the
     * inherited result.
     */
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['roles']))")
    @Override
    public ModelAndView findAll() {
        return super.findAll();
    }

    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['roles']))")
    @Override
    public ModelAndView findById(@PathVariable UUID id) {
        return super.findById(id);
    }

    /**
     * By the time this runs, the binder has already replaced the permission ids in resource with
     * permissions fetched from the permission service.
     */
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['roles']))")
    @Override
    public String create(@ModelAttribute DefaultRole resource,
            RedirectAttributes redirectAttributes) {
        return super.create(resource, redirectAttributes);
    }

    /**
     * Requires the update right; the path id and the bound resource are passed on unchanged.
     */
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['roles']))")
    @Override
    public String update(@PathVariable UUID id, @ModelAttribute DefaultRole resource,
            RedirectAttributes redirectAttributes) {
        return super.update(id, resource, redirectAttributes);
    }

    /**
     * Both delete handlers need the same delete right. This one takes no id and leaves all the
     * work to the base class.
     */
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['roles']))")
    @Override
    public String delete(RedirectAttributes redirectAttributes) {
        return super.delete(redirectAttributes);
    }

    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['roles']))")
    @Override
    public String delete(@PathVariable UUID id, RedirectAttributes redirectAttributes) {
        return super.delete(id, redirectAttributes);
    }
}
