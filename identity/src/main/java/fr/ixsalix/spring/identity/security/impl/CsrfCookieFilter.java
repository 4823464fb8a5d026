package fr.ixsalix.spring.identity.security.impl;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.WebUtils;

/**
 * Class CsrfCookieFilter: hands the session's CSRF token to the pages' script and to other clients
 * in the cookie CSRF-TOKEN; they send it back in the X-CSRF-TOKEN header on each request that
 * changes data.
 */
public class CsrfCookieFilter extends OncePerRequestFilter {

	/** Name of the cookie that holds the token. */
	public static final String COOKIE_NAME = "CSRF-TOKEN";

	private static final Pattern SAFE_METHODS = Pattern.compile("^(GET|HEAD|TRACE|OPTIONS)$");

	/**
	 * The requests whose token is checked: those that change data, but the login, which its forms
	 * and clients send before they hold a token.
	 *
	 * @param loginProcessingUrl the login URL
	 * @return the matcher
	 */
	public static RequestMatcher changesButLogin(final String loginProcessingUrl) {
		final RequestMatcher login = new AntPathRequestMatcher(loginProcessingUrl);
		return new RequestMatcher() {
			@Override
			public boolean matches(HttpServletRequest request) {
				return !SAFE_METHODS.matcher(request.getMethod()).matches() && !login.matches(request);
			}
		};
	}

	/**
	 * Sets the cookie when the request's token is not the one the client holds.
	 *
	 * @param request the request
	 * @param response the response
	 */
	public static void addCookie(HttpServletRequest request, HttpServletResponse response) {
		CsrfToken token = (CsrfToken) request.getAttribute(CsrfToken.class.getName());
		Cookie cookie = WebUtils.getCookie(request, COOKIE_NAME);
		if (token != null && (cookie == null || !token.getToken().equals(cookie.getValue()))) {
			cookie = new Cookie(COOKIE_NAME, token.getToken());
			cookie.setPath(request.getContextPath() + "/");
			response.addCookie(cookie);
		}
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
		addCookie(request, response);
		filterChain.doFilter(request, response);
	}

}
