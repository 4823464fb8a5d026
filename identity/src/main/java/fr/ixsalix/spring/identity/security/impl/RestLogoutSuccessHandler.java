package fr.ixsalix.spring.identity.security.impl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.SimpleUrlLogoutSuccessHandler;
import org.springframework.stereotype.Component;

/**
 * Class RestLogoutSuccessHandler.
 */
@Component("restLogoutSuccessHandler")
@ConditionalOnProperty(prefix = "spring.identity.security", value = "enabled", matchIfMissing = true)
public class RestLogoutSuccessHandler extends SimpleUrlLogoutSuccessHandler {

	/**
	 * On logout success.
	 *
	 * @param request the request
	 * @param response the response
	 * @param authentication the authentication
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ServletException the servlet exception
	 */
	@Override
	public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
		// Replies 200 with no body. The superclass logout redirect is skipped because super is not
		// called.
		response.setStatus(HttpServletResponse.SC_OK);
	}

}
