/*
 * Serves the user management pages in the same way as the role controller, but with three linked
 * collections instead of one. The two form handlers add permission, role and group lists to the
 * model. The binder converts the ids submitted for the user's permissions, groups and roles
 * properties back into objects through the matching service. Every request handler passes its
 * arguments straight to the inherited generic implementation and adds only a Spring Security check
 * against the users rights taken from the identity bean.
 */
package fr.ixsalix.spring.identity.mvc.controller;

import fr.ixsalix.spring.identity.service.CrudService;
import fr.ixsalix.spring.identity.service.GroupService;
import fr.ixsalix.spring.identity.service.PermissionService;
import fr.ixsalix.spring.identity.service.RoleService;
import fr.ixsalix.spring.identity.service.UserService;
import fr.ixsalix.spring.identity.core.support.mvc.AbstractMvcController;
import fr.ixsalix.spring.identity.model.impl.DefaultGroup;
import fr.ixsalix.spring.identity.model.impl.DefaultPermission;
import fr.ixsalix.spring.identity.model.impl.DefaultRole;
import fr.ixsalix.spring.identity.model.impl.DefaultUser;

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
 * Request paths are the context property followed by the user view property, the same keys that
 * setContextPrefix and setViewPath forward.
 */
@Controller
@RequestMapping("${identity.mvc.context}/${identity.mvc.views.user}")
public class MvcUserController
        extends AbstractMvcController<DefaultUser, UUID, UserService<DefaultUser, UUID>> {

    /**
     * The three injected services stay paired with the properties they serve, both in the form
     * lists and in the binder: permissions with permissionService, roles with roleService, and
     * groups with groupService.
     */
    @Inject
    @Named("permissionService")
    private PermissionService<DefaultPermission, UUID> permissionService;

    @Inject
    @Named("roleService")
    private RoleService<DefaultRole, UUID> roleService;

    @Inject
    @Named("groupService")
    private GroupService<DefaultGroup, UUID> groupService;

    /**
     * Overridden only so the injection annotations can select the userService bean for the base
     * class's generic service slot.
     */
    @Inject
    @Named("userService")
    @Override
    public void setService(UserService<DefaultUser, UUID> service) {
        super.setService(service);
    }

    /**
     * This setter and the two below only forward resolved property values to the base class.
     */
    @Value("${identity.mvc.context}")
    @Override
    public void setContextPrefix(String contextPrefix) {
        super.setContextPrefix(contextPrefix);
    }

    @Value("${identity.mvc.views.user}")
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
     * One editor is registered per collection property. The order of the three calls does not
     * matter, because each targets a different property name.
     */
    @InitBinder
    public void initBinder(WebDataBinder binder) {
        propertyEditorSupport(binder, List.class, "permissions", permissionService);
        propertyEditorSupport(binder, List.class, "groups", groupService);
        propertyEditorSupport(binder, List.class, "roles", roleService);
    }

    /*
        This must be used in order to limit Generic type
        to Crud + Uuid services.
    */
    private void propertyEditorSupport(WebDataBinder binder,
            Class target, String property,
            CrudService<?, UUID> targetService) {
        // Each call creates its own anonymous editor that captures its service, so group ids are
        // looked up only in groupService. A single selected id is wrapped into a one-element list
        // before it is converted.
        binder.registerCustomEditor(target, property, new CustomCollectionEditor(List.class) {
            @Override
            protected Object convertElement(Object element) {
                // Each element must be a String in UUID form; otherwise the cast or
                // UUID.fromString throws and that element cannot be bound.
                return targetService.findById(
                        UUID.fromString((String) element));
            }
        });
    }

    /*
        Override to add more objects to the forms
    */
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['users']))")
    @Override
    public ModelAndView create() {
        // The required role joins pfx, create and users with underscores; for example, values P, C
        // and U require P_C_U. The three lists are added under separate keys so the form can offer
        // every kind of link.
        ModelAndView mav = super.create();
        mav.addObject("permissionList", permissionService.findAll());
        mav.addObject("roleList", roleService.findAll());
        mav.addObject("groupList", groupService.findAll());
        return mav;
    }

    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['users']))")
    @Override
    public ModelAndView update(@RequestParam("id") UUID id) {
        // Edit form for the user named by the id request parameter; it adds the same three lists
        // as the create form and needs the update right.
        ModelAndView mav = super.update(id);
        mav.addObject("permissionList", permissionService.findAll());
        mav.addObject("roleList", roleService.findAll());
        mav.addObject("groupList", groupService.findAll());
        return mav;
    }

    /**
     * Both the listing and the single view need the read right on users and return the inherited
     * result unchanged.
     */
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['users']))")
    @Override
    public ModelAndView findAll() {
        return super.findAll();
    }

    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['users']))")
    @Override
    public ModelAndView findById(@PathVariable UUID id) {
        return super.findById(id);
    }

    /**
     * By the time this runs, the binder has already replaced the submitted permission, group and
     * role ids in resource with loaded objects.
     */
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['users']))")
    @Override
    public String create(@ModelAttribute DefaultUser resource,
            RedirectAttributes redirectAttributes) {
        return super.create(resource, redirectAttributes);
    }

    /**
     * Requires the update right on users; the path id and the bound resource are passed on
     * unchanged.
     */
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['users']))")
    @Override
    public String update(@PathVariable UUID id, @ModelAttribute DefaultUser resource,
            RedirectAttributes redirectAttributes) {
        return super.update(id, resource, redirectAttributes);
    }

    /**
     * This delete handler and the one below need the same delete right; this one takes no id.
     */
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['users']))")
    @Override
    public String delete(RedirectAttributes redirectAttributes) {
        return super.delete(redirectAttributes);
    }

    /**
     * Deletes by the path id, delegating directly to the base class.
     */
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['users']))")
    @Override
    public String delete(@PathVariable UUID id, RedirectAttributes redirectAttributes) {
        return super.delete(id, redirectAttributes);
    }
}
