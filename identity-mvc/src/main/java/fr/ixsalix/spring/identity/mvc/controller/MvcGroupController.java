/*
 * Serves the group management pages and, beyond the generic base controller, turns submitted id
 * lists into loaded entities and keeps user membership in step with the form. On each request
 * initBinder first registers list editors that load permissions, groups, users and roles by id
 * through their services. The create and update forms then receive the full lists of all four so
 * that choices can be offered. After the base create or update has run, storeUsers checks the
 * success flag in the flash attributes and adds or removes the group on each user. The three extra
 * services are field-injected and checked at startup.
 */
package fr.ixsalix.spring.identity.mvc.controller;

import fr.ixsalix.spring.identity.service.CrudService;
import fr.ixsalix.spring.identity.service.GroupService;
import fr.ixsalix.spring.identity.service.PermissionService;
import fr.ixsalix.spring.identity.service.RoleService;
import fr.ixsalix.spring.identity.service.UserService;
import fr.ixsalix.spring.identity.core.support.mvc.AbstractMvcController;
import fr.ixsalix.spring.identity.model.User;
import fr.ixsalix.spring.identity.model.impl.DefaultGroup;
import fr.ixsalix.spring.identity.model.impl.DefaultPermission;
import fr.ixsalix.spring.identity.model.impl.DefaultRole;
import fr.ixsalix.spring.identity.model.impl.DefaultUser;

import java.util.List;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.propertyeditors.CustomCollectionEditor;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "${identity.mvc.context}/${identity.mvc.views.group}")
public class MvcGroupController extends AbstractMvcController<DefaultGroup, UUID, GroupService<DefaultGroup, UUID>> {

    /**
     * Used both for the user choice list and for the membership changes made after a save.
     */
    @Inject
    @Named("userService")
    private UserService<DefaultUser, UUID> userService;

    @Inject
    @Named("permissionService")
    private PermissionService<DefaultPermission, UUID> permissionService;

    @Inject
    @Named("roleService")
    private RoleService<DefaultRole, UUID> roleService;

    /**
     * Spring runs this before binding on each request this controller handles, so the submitted id
     * lists arrive as entities.
     */
    @InitBinder
    public void initBinder(WebDataBinder binder) {
	propertyEditorSupport(binder, List.class, "permissions", permissionService);
	// The groups property is loaded through this controller's own group service, so a group can
	// refer to other groups.
	propertyEditorSupport(binder, List.class, "groups", service);
	propertyEditorSupport(binder, List.class, "users", userService);
	propertyEditorSupport(binder, List.class, "roles", roleService);
    }

    // Binds a list of submitted id strings to the entities loaded by the given service
    @SuppressWarnings({ "rawtypes", "serial" })
    private void propertyEditorSupport(WebDataBinder binder, Class target, String property,
					final CrudService<?, UUID> targetService) {
	// CustomCollectionEditor turns the submitted value or values into a List and calls
	// convertElement once per element, so a single id still gives a one-element list.
	binder.registerCustomEditor(target, property, new CustomCollectionEditor(List.class) {

	    @Override
	    protected Object convertElement(Object element) {
		// Each element is expected to be an id string; a value that is not a valid UUID makes
		// UUID.fromString throw IllegalArgumentException, which Spring reports as a binding error
		// for that field.
		return targetService.findById(UUID.fromString((String) element));
	    }
	});
    }

    @Override
    @Inject
    @Named("groupService")
    public void setService(GroupService<DefaultGroup, UUID> service) {
	super.setService(service);
    }

    @Override
    @Value("${identity.mvc.context}")
    public void setContextPrefix(String contextPrefix) {
	super.setContextPrefix(contextPrefix);
    }

    @Override
    @Value("${identity.mvc.views.group}")
    public void setViewPath(String viewPath) {
	super.setViewPath(viewPath);
    }

    @Override
    @Value("${identity.mvc.views}")
    public void setViewPrefix(String viewPrefix) {
	super.setViewPrefix(viewPrefix);
    }

    @Override
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['groups']))")
    public ModelAndView create() {
	// The four full lists are added to the model the base create builds, so the form can offer
	// every user, role, permission and group; all four are loaded each time the form is shown.
	ModelAndView mav = super.create();
	mav.addObject("userList", userService.findAll());
	mav.addObject("roleList", roleService.findAll());
	mav.addObject("permissionList", permissionService.findAll());
	mav.addObject("groupList", service.findAll());
	return mav;
    }

    @Override
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['groups']))")
    public ModelAndView update(@RequestParam("id") UUID id) {
	ModelAndView mav = super.update(id);
	mav.addObject("userList", userService.findAll());
	mav.addObject("roleList", roleService.findAll());
	mav.addObject("permissionList", permissionService.findAll());
	mav.addObject("groupList", service.findAll());
	return mav;
    }

    @Override
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['groups']))")
    public ModelAndView findAll() {
	return super.findAll();
    }

    @Override
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['groups']))")
    public ModelAndView findById(@PathVariable UUID id) {
	return super.findById(id);
    }

    @Override
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['groups']))")
    public String create(@ModelAttribute DefaultGroup resource, RedirectAttributes redirectAttributes) {
	// storeUsers has to follow the base save, because it acts only on a success flag in the flash
	// attributes and writes membership by the group's name.
	final String view = super.create(resource, redirectAttributes);
	storeUsers(resource, redirectAttributes);
	return view;
    }

    @Override
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['groups']))")
    public String update(@PathVariable UUID id, @ModelAttribute DefaultGroup resource,
	    RedirectAttributes redirectAttributes) {
	final String view = super.update(id, resource, redirectAttributes);
	storeUsers(resource, redirectAttributes);
	return view;
    }

    // A group's users are the users that list it in their groups, so saving the group stores none:
    // once the save succeeded, the users chosen in the form are put in the group, the others taken
    // out of it.
    private void storeUsers(final DefaultGroup group, final RedirectAttributes redirectAttributes) {
	// Only Boolean.TRUE counts: a missing flag, false or any other value leaves every user
	// untouched.
	if (!Boolean.TRUE.equals(redirectAttributes.getFlashAttributes().get("success"))) {
	    return;
	}
	// Every stored user is visited, not only the chosen ones, so users left out of the form lose
	// the group; with users A, B and C and only B chosen, B is added and A and C are removed.
	for (final DefaultUser user : userService.findAll()) {
	    boolean chosen = false;
	    // Matching compares ids of the bound users with each stored user's id, and getUsers is
	    // expected to return a list, not null.
	    for (final User u : group.getUsers()) {
		if (u.getId().equals(user.getId())) {
		    chosen = true;
		}
	    }
	    if (chosen) {
		// Membership is changed by login and group name, so the name bound on the form is the one
		// applied to users.
		userService.addGroupToUser(user.getLogin(), group.getName());
	    } else {
		userService.removeGroupFromUser(user.getLogin(), group.getName());
	    }
	}
    }

    @Override
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['groups']))")
    public String delete(RedirectAttributes redirectAttributes) {
	return super.delete(redirectAttributes);
    }

    @Override
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['groups']))")
    public String delete(@PathVariable UUID id, RedirectAttributes redirectAttributes) {
	return super.delete(id, redirectAttributes);
    }

    @Override
    @PostConstruct
    public void afterPropertiesSet() {
	super.afterPropertiesSet();
	// Runs after injection through PostConstruct, once the base check has passed; a missing user,
	// role or permission service stops startup with IllegalArgumentException instead of failing on
	// a later request.
	Assert.notNull(userService, "User Service can't be null. You should override the service setter method");
	Assert.notNull(roleService, "Role Service can't be null. You should override the service setter method");
	Assert.notNull(permissionService,
		"Permission Service can't be null. You should override the service setter method");
    }
}
