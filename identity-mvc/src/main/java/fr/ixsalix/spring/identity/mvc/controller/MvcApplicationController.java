/*
 * Serves the pages for managing applications under the configured context and application view
 * path, delegating all work to the generic base controller over DefaultApplication entities with
 * UUID keys. Annotated setter overrides pass the application service and the context, view path
 * and view prefix properties to the base class. Every handler is wrapped in a role check whose
 * name is the identity bean's prefix entry, then an operation entry, then the applications entry,
 * joined by underscores.
 */
package fr.ixsalix.spring.identity.mvc.controller;

import fr.ixsalix.spring.identity.service.ApplicationService;
import fr.ixsalix.spring.identity.core.support.mvc.AbstractMvcController;
import fr.ixsalix.spring.identity.model.impl.DefaultApplication;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * The mapping combines the context and application view placeholders, so changing either property
 * changes all of this controller's URLs.
 */
@Controller
@RequestMapping(value = "${identity.mvc.context}/${identity.mvc.views.application}")
public class MvcApplicationController
	extends AbstractMvcController<DefaultApplication, UUID, ApplicationService<DefaultApplication, UUID>> {

	/**
	 * Selects the bean named applicationService by name; without this override the base class
	 * would not be given a service from here.
	 */
	@Override
	@Inject
	@Named("applicationService")
	public void setService(ApplicationService<DefaultApplication, UUID> service) {
		super.setService(service);
	}

	@Override
	@Value("${identity.mvc.context}")
	public void setContextPrefix(String contextPrefix) {
		super.setContextPrefix(contextPrefix);
	}

	@Override
	@Value("${identity.mvc.views.application}")
	public void setViewPath(String viewPath) {
		super.setViewPath(viewPath);
	}

	@Override
	@Value("${identity.mvc.views}")
	public void setViewPrefix(String viewPrefix) {
		super.setViewPrefix(viewPrefix);
	}

	/**
	 * The form page and the submitting create below share the same create role, so a caller who
	 * can open the form can also submit it.
	 */
	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['applications']))")
	public ModelAndView create() {
		return super.create();
	}

	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['applications']))")
	public ModelAndView update(@RequestParam("id") UUID id) {
		return super.update(id);
	}

	/**
	 * Listing and viewing one application both need only the read role.
	 */
	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['applications']))")
	public ModelAndView findAll() {
		return super.findAll();
	}

	/**
	 * The path segment is converted to a UUID before the call, so a malformed id is rejected
	 * before any lookup takes place.
	 */
	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['applications']))")
	public ModelAndView findById(@PathVariable UUID id) {
		return super.findById(id);
	}

	/**
	 * The resource is bound from the request parameters, and the view name returned by the base
	 * method is passed back unchanged.
	 */
	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['applications']))")
	public String create(@ModelAttribute DefaultApplication resource, RedirectAttributes redirectAttributes) {
		return super.create(resource, redirectAttributes);
	}

	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['applications']))")
	public String update(@PathVariable UUID id, @ModelAttribute DefaultApplication resource,
		RedirectAttributes redirectAttributes) {
		return super.update(id, resource, redirectAttributes);
	}

	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['applications']))")
	public String delete(RedirectAttributes redirectAttributes) {
		return super.delete(redirectAttributes);
	}

	/**
	 * Removing by path id needs the same delete role as the delete that takes no id.
	 */
	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['applications']))")
	public String delete(@PathVariable UUID id, RedirectAttributes redirectAttributes) {
		return super.delete(id, redirectAttributes);
	}
}
