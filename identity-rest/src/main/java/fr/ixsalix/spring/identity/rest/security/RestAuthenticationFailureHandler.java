/*
 * Turns every failed authentication into an HTTP 403 error, skipping the inherited failure-URL
 * handling because the override never calls the parent method.
 */
package fr.ixsalix.spring.identity.rest.security;

import java.io.IOException;

import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;

/**
 * Answers a failed REST authentication with a 403 error.
 */
@Named("restAuthenticationFailureHandler")
public class RestAuthenticationFailureHandler extends SimpleUrlAuthenticationFailureHandler {

    /**
     * The exception is never read, so every cause of failure gets the same reply.
     */
    @Override
    public void onAuthenticationFailure(
            final HttpServletRequest request,
            final HttpServletResponse response,
            final AuthenticationException exception) throws IOException, ServletException {

        // sendError commits the response, so nothing can be written to it afterwards.
        response.sendError(HttpServletResponse.SC_FORBIDDEN, "Wrong username or password");
    }
}
