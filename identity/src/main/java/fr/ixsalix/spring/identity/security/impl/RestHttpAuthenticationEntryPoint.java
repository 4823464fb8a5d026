/*
 * Spring Security entry point for the REST API, registered only while
 * spring.identity.security.enabled is true or unset.
 */
package fr.ixsalix.spring.identity.security.impl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.stereotype.Component;

/**
 * Class RestHttpAuthenticationEntryPoint: a request that needs a login and has none gets 401,
 * with no redirect to a login page.
 */
@Component("restHttpAuthenticationEntryPoint")
@ConditionalOnProperty(prefix = "spring.identity.security", value = "enabled", matchIfMissing = true)
public class RestHttpAuthenticationEntryPoint implements AuthenticationEntryPoint {

	/**
	 * Called by the security filters when a request with no authentication reaches a protected
	 * resource; the exception is never read, so every cause gets the same answer.
	 */
	@Override
	public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException, ServletException {
		// sendError leaves the container to write the error response with this message and commits
		// the response, so nothing further can be written to it.
		response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized");
	}

}
