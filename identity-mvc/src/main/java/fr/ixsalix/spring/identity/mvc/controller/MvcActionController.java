/*
 * Serves the pages for managing actions under the configured context and action view path, handing
 * every handler straight to the generic base controller with DefaultAction entities keyed by UUID.
 * The setters exist only to carry injection annotations, which feed the action service and the
 * path settings into the base class. Each handler adds a role check whose role name joins three
 * entries of the bean named identity with underscores: the prefix entry, an operation entry
 * (create, update, read or delete) and the actions entry.
 */
package fr.ixsalix.spring.identity.mvc.controller;

import fr.ixsalix.spring.identity.service.ActionService;
import fr.ixsalix.spring.identity.core.support.mvc.AbstractMvcController;
import fr.ixsalix.spring.identity.model.impl.DefaultAction;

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
 * The class path is resolved from two placeholders, so every URL here moves when the context or
 * action view property changes.
 */
@Controller
@RequestMapping(value = "${identity.mvc.context}/${identity.mvc.views.action}")
public class MvcActionController extends AbstractMvcController<DefaultAction, UUID, ActionService<DefaultAction, UUID>> {

	/**
	 * Overridden only so that the bean named actionService is the one the base class receives.
	 */
	@Override
	@Inject
	@Named("actionService")
	public void setService(ActionService<DefaultAction, UUID> service) {
		super.setService(service);
	}

	@Override
	@Value("${identity.mvc.context}")
	public void setContextPrefix(String contextPrefix) {
		super.setContextPrefix(contextPrefix);
	}

	@Override
	@Value("${identity.mvc.views.action}")
	public void setViewPath(String viewPath) {
		super.setViewPath(viewPath);
	}

	@Override
	@Value("${identity.mvc.views}")
	public void setViewPrefix(String viewPrefix) {
		super.setViewPrefix(viewPrefix);
	}

	/**
	 * For identity entries P, C and A, this check would require role P_C_A; no mapping annotation
	 * is declared here, so the URL that reaches this method comes from the overridden base method.
	 */
	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['actions']))")
	public ModelAndView create() {
		return super.create();
	}

	/**
	 * Here the id arrives as a request parameter, while the submitting update takes it from the
	 * path; a value that is not a UUID fails conversion before the method body runs.
	 */
	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['actions']))")
	public ModelAndView update(@RequestParam("id") UUID id) {
		return super.update(id);
	}

	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['actions']))")
	public ModelAndView findAll() {
		return super.findAll();
	}

	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['actions']))")
	public ModelAndView findById(@PathVariable UUID id) {
		return super.findById(id);
	}

	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['actions']))")
	public String create(@ModelAttribute DefaultAction resource, RedirectAttributes redirectAttributes) {
		return super.create(resource, redirectAttributes);
	}

	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['actions']))")
	public String update(@PathVariable UUID id, @ModelAttribute DefaultAction resource,
		RedirectAttributes redirectAttributes) {
		return super.update(id, resource, redirectAttributes);
	}

	/**
	 * There are two deletes, one without an id and one with it from the path, and both demand the
	 * same delete role.
	 */
	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['actions']))")
	public String delete(RedirectAttributes redirectAttributes) {
		return super.delete(redirectAttributes);
	}

	@Override
	@PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['actions']))")
	public String delete(@PathVariable UUID id, RedirectAttributes redirectAttributes) {
		return super.delete(id, redirectAttributes);
	}
}
