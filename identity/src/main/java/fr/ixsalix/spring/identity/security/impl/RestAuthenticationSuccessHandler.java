package fr.ixsalix.spring.identity.security.impl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

/**
 * Class RestAuthenticationSuccessHandler.
 */
@Component("restAuthenticationSuccessHandler")
@ConditionalOnProperty(prefix = "spring.identity.security", value = "enabled", matchIfMissing = true)
public class RestAuthenticationSuccessHandler extends SimpleUrlAuthenticationSuccessHandler {

	/**
	 * On authentication success.
	 *
	 * @param request the request
	 * @param response the response
	 * @param authentication the authentication
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ServletException the servlet exception
	 */
	@Override
	public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
		// Only sets 200 and the new session's CSRF token, with no body. Because super is not called,
		// there is no redirect to a target URL, and a REST client reads the status instead of
		// following a redirect.
		CsrfCookieFilter.addCookie(request, response);
		response.setStatus(HttpServletResponse.SC_OK);
	}

}
