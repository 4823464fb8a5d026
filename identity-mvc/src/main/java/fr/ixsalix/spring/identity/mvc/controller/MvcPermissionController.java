/*
 * Serves the permission management pages, binding each permission's action and application from
 * submitted ids and leaving storage and lookups to the generic base controller. On every request
 * initBinder first registers single-value editors that load an Action or an Application by UUID
 * through the matching service. The create and update forms then receive the full action and
 * application lists to choose from. Every handler checks a role built from the identity bean's
 * prefix entry, an operation entry and the permissions entry, and the two extra services are
 * field-injected and verified at startup.
 */
package fr.ixsalix.spring.identity.mvc.controller;

import fr.ixsalix.spring.identity.model.Action;
import fr.ixsalix.spring.identity.model.Application;
import fr.ixsalix.spring.identity.service.ActionService;
import fr.ixsalix.spring.identity.service.ApplicationService;
import fr.ixsalix.spring.identity.service.CrudService;
import fr.ixsalix.spring.identity.service.PermissionService;
import fr.ixsalix.spring.identity.core.support.mvc.AbstractMvcController;
import fr.ixsalix.spring.identity.model.impl.DefaultAction;
import fr.ixsalix.spring.identity.model.impl.DefaultApplication;
import fr.ixsalix.spring.identity.model.impl.DefaultPermission;

import java.beans.PropertyEditorSupport;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Value;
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
@RequestMapping(value = "${identity.mvc.context}/${identity.mvc.views.permission}")
public class MvcPermissionController
		extends AbstractMvcController<DefaultPermission, UUID, PermissionService<DefaultPermission, UUID>> {

	/**
	 * Supplies the application choices for the forms and loads the bound application by id.
	 */
	@Inject
	@Named("applicationService")
	private ApplicationService<DefaultApplication, UUID> applicationService;

	@Inject
	@Named("actionService")
	private ActionService<DefaultAction, UUID> actionService;

	/**
	 * Unlike the group controller's list editors, these editors each set a single value, because
	 * action and application are bound as single properties.
	 */
	@InitBinder
	public void initBinder(WebDataBinder binder) {
		// Each editor is registered for one property path and its declared type, so only the
		// action and application fields of the permission use it.
		propertyEditorSupport(binder, Action.class, "action", actionService);
		propertyEditorSupport(binder, Application.class, "application", applicationService);
	}

	// Binds a submitted id string to the entity loaded by the given service
	@SuppressWarnings({ "rawtypes", "serial" })
	private void propertyEditorSupport(WebDataBinder binder, Class target, String property,
			final CrudService<?, UUID> targetService) {
		// The Class is passed as the editor's source object; the bound value itself is set only in
		// setAsText.
		binder.registerCustomEditor(target, property, new PropertyEditorSupport(target) {
			@Override
			public void setAsText(String text) throws IllegalArgumentException {
				// Text that is not a UUID makes UUID.fromString throw IllegalArgumentException,
				// which Spring reports as a binding error; otherwise the field receives whatever
				// findById returns.
				setValue(targetService.findById(UUID.fromString(text)));
			}
		});
	}

	@Override
	@Inject
	@Named("permissionService")
	public void setService(PermissionService<DefaultPermission, UUID> service) {
		super.setService(service);
	}

	@Override
	@Value("${identity.mvc.context}")
	public void setContextPrefix(String contextPrefix) {
		super.setContextPrefix(contextPrefix);
	}

	@Override
	@Value("${identity.mvc.views.permission}")
	public void setViewPath(String viewPath) {
		super.setViewPath(viewPath);
	}

	@Override
	@Value("${identity.mvc.views}")
	public void setViewPrefix(String viewPrefix) {
		super.setViewPrefix(viewPrefix);
	}

	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['permissions']))")
	public ModelAndView create() {
		// Both lists are added to the model the base create builds, so the form can fill its
		// action and application choices.
		ModelAndView mav = super.create();
		mav.addObject("actionList", actionService.findAll());
		mav.addObject("applicationList", applicationService.findAll());
		return mav;
	}

	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['permissions']))")
	public ModelAndView update(@RequestParam("id") UUID id) {
		// Gives the edit form the same lists as create, so the current choice can be shown among
		// all options.
		ModelAndView mav = super.update(id);
		mav.addObject("actionList", actionService.findAll());
		mav.addObject("applicationList", applicationService.findAll());
		return mav;
	}

	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['permissions']))")
	public ModelAndView findAll() {
		return super.findAll();
	}

	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['permissions']))")
	public ModelAndView findById(@PathVariable UUID id) {
		return super.findById(id);
	}

	/**
	 * Binding has already run the editors, so the resource arrives with its action and application
	 * loaded.
	 */
	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['permissions']))")
	public String create(@ModelAttribute DefaultPermission resource, RedirectAttributes redirectAttributes) {
		return super.create(resource, redirectAttributes);
	}

	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['permissions']))")
	public String update(@PathVariable UUID id, @ModelAttribute DefaultPermission resource,
			RedirectAttributes redirectAttributes) {
		return super.update(id, resource, redirectAttributes);
	}

	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['permissions']))")
	public String delete(RedirectAttributes redirectAttributes) {
		return super.delete(redirectAttributes);
	}

	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['permissions']))")
	public String delete(@PathVariable UUID id, RedirectAttributes redirectAttributes) {
		return super.delete(id, redirectAttributes);
	}

	/**
	 * Called after injection through PostConstruct; the base method runs first, then a missing
	 * action or application service stops startup with IllegalArgumentException.
	 */
	@Override
	@PostConstruct
	public void afterPropertiesSet() {
		super.afterPropertiesSet();
		Assert.notNull(actionService, "Action Service can't be null. You should override the service setter method");
		Assert.notNull(applicationService,
				"Application Service can't be null. You should override the service setter method");
	}
}
