package fr.ixsalix.spring.identity.security.impl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.stereotype.Component;

/**
 * Class RestAuthenticationFailureHandler.
 */
@Component("restAuthenticationFailureHandler")
@ConditionalOnProperty(prefix = "spring.identity.security", value = "enabled", matchIfMissing = true)
public class RestAuthenticationFailureHandler extends SimpleUrlAuthenticationFailureHandler {

	/**
	 * On authentication failure.
	 *
	 * @param request the request
	 * @param response the response
	 * @param exception the exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ServletException the servlet exception
	 */
	@Override
	public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception) throws IOException, ServletException {
		// Every failure gets the same 403 and fixed text, so a client cannot tell an unknown login
		// from a wrong password. The superclass redirect or forward never runs because super is
		// not called.
		response.sendError(HttpServletResponse.SC_FORBIDDEN, "Wrong username or password");
	}

}
