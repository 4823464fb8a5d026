/*
 * Answers GET requests at the configured context's index path with the index view.
 */
package fr.ixsalix.spring.identity.mvc.controller;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "${identity.mvc.context}/index")
public class MvcIndexController {

	@Value("${identity.mvc.views}")
	private String viewPrefix;

	@RequestMapping(method = RequestMethod.GET)
	public ModelAndView doGet() {
		// The view name is the views prefix followed by /index, so a prefix of admin gives
		// admin/index.
		return new ModelAndView(viewPrefix + "/index");
	}
}
