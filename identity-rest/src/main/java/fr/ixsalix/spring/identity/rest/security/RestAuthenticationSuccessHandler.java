/*
 * Answers a successful login with the authenticated user as a JSON body rather than the parent
 * class's redirect. The mapper used for writing is taken from the Jackson converter once after
 * injection, so postConstruct must run before any login is handled.
 */
package fr.ixsalix.spring.identity.rest.security;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.ixsalix.spring.identity.service.UserService;
import fr.ixsalix.spring.identity.model.impl.DefaultUser;
import fr.ixsalix.spring.identity.security.impl.CsrfCookieFilter;

import java.io.IOException;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.util.Assert;

@Named("restAuthenticationSuccessHandler")
public class RestAuthenticationSuccessHandler extends SimpleUrlAuthenticationSuccessHandler {

    private ObjectMapper objectMapper;

    @Autowired
    private MappingJackson2HttpMessageConverter mappingJackson2HttpMessageConverter;

    @Inject
    @Named("userService")
    private UserService<DefaultUser, UUID> service;

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
        // The authentication name serves as the login for the user lookup.
        final DefaultUser connectedUser = service.findByLogin(authentication.getName());
        // Set before getWriter so the writer uses UTF-8.
        response.setContentType("application/json;charset=UTF-8");
        // Runs before the body is written, since headers added after the response is committed are
        // not sent.
        CsrfCookieFilter.addCookie(request, response);
        objectMapper.writeValue(response.getWriter(), connectedUser);
        response.setStatus(HttpServletResponse.SC_OK);
    }

    @PostConstruct
    public void postConstruct() {
        Assert.notNull(mappingJackson2HttpMessageConverter);
        // Reusing the converter's mapper keeps this JSON consistent with the converter's output.
        objectMapper = mappingJackson2HttpMessageConverter.getObjectMapper();
    }
}
