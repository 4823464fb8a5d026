/*
 * Secures the REST part of the application with Spring Security's web configuration. Static assets
 * under the context path bypass security altogether, while one filter chain, limited to paths
 * under the context path, handles form login, logout, sessions, CSRF and URL authorization. Logins
 * are checked through the autowired user details service, also registered as the authentication
 * provider, with outcomes passed to the REST success and failure handlers; URL rules are decided
 * by an affirmative manager holding only a web expression voter.
 */
package fr.ixsalix.spring.identity.rest.configuration;

import fr.ixsalix.spring.identity.defaults.support.security.DefaultIdentityUserDetailsService;
import fr.ixsalix.spring.identity.security.impl.CsrfCookieFilter;
import fr.ixsalix.spring.identity.rest.security.RestAuthenticationFailureHandler;
import fr.ixsalix.spring.identity.rest.security.RestAuthenticationSuccessHandler;
import fr.ixsalix.spring.identity.rest.security.RestHttpAuthenticationEntryPoint;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.annotation.web.servlet.configuration.EnableWebMvcSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.web.access.expression.WebExpressionVoter;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

/**
 * <p>IdentitySecurityRestConfig class.</p>
 */
@Configuration
@EnableWebSecurity
@EnableWebMvcSecurity
public class IdentitySecurityRestConfig extends WebSecurityConfigurerAdapter {

	/** Context path of the REST endpoints, defaults to <code>"/rest"</code>. */
	@Value("${identity.rest.context}")
	private String contextPath = "/rest";
	
	/** Path of the views below the context path, defaults to <code>"/views"</code>. */
	@Value("${identity.rest.views}")
	private String viewPath = "/views";
	
	/** User details service, also used as authentication provider. */
	@Autowired
	private DefaultIdentityUserDetailsService userDetailsService;
	
	/** Handler for failed logins. */
	@Autowired
	private RestAuthenticationFailureHandler restAuthenticationFailureHandler;
	
	/** Handler for successful logins. */
	@Autowired
	private RestAuthenticationSuccessHandler restAuthenticationSuccessHandler;
	
	/** Entry point for unauthenticated requests. */
	@Autowired
	private RestHttpAuthenticationEntryPoint restHttpAuthenticationEntryPoint;
	
	/** {@inheritDoc} */
	@Override
	public UserDetailsService userDetailsServiceBean() throws Exception {
		// Exposes the injected user details service itself instead of the adapter's own lazily
		// built one.
		return userDetailsService;
	}
	
	/**
	 * <p>configureGlobal.</p>
	 *
	 * @param auth a {@link org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder} object.
	 * @throws java.lang.Exception if any.
	 */
	@Autowired
	public void configureGlobal(final AuthenticationManagerBuilder auth) throws Exception {
		// Being @Autowired, this runs at startup with the shared builder, so the provider lands on
		// the global authentication manager and not only on this chain's.
		auth.authenticationProvider(userDetailsService);
	}
	
	/**
	 * <p>webExpressionVoter.</p>
	 *
	 * @return a {@link org.springframework.security.web.access.expression.WebExpressionVoter} object.
	 */
	@Bean(name="webExpressionVoter")
	public WebExpressionVoter webExpressionVoter(){
		return new WebExpressionVoter();
	}
	
	/**
	 * <p>defaultAccessDecisionManager.</p>
	 *
	 * @return an affirmative {@link org.springframework.security.access.AccessDecisionManager} over the web expression voter.
	 */
	@Bean(name="webAccessDecisionManager")
	public AccessDecisionManager defaultAccessDecisionManager() {
		final List<AccessDecisionVoter> decisionVoters = new ArrayList<AccessDecisionVoter>();
		// WebExpressionVoter evaluates the expression attributes that authorizeRequests() builds,
		// such as authenticated and permitAll in configure; as the only voter, it grants exactly
		// when the matched expression is true.
		decisionVoters.add(webExpressionVoter());
		return new AffirmativeBased(decisionVoters);
	}
	
	
	/** {@inheritDoc} */
	@Override
	protected AuthenticationManager authenticationManager() throws Exception {
		return super.authenticationManager();
    }

	/** {@inheritDoc} */
	@Override
	public void init(final WebSecurity web) throws Exception {
		super.init(web);
		web.ignoring().antMatchers(contextPath + "/css/**", contextPath + "/images/**", 
    			contextPath + "/fonts/**", contextPath + "/js/**", contextPath + "/index.html");
	}
	
	
	/** {@inheritDoc} */
	@Override
	protected void configure(final HttpSecurity http) throws Exception {
		// requestMatchers limits this chain to URLs under the context path; login posts go to
		// /rest/j_spring_security_check with the default context, and URL rules are tried in
		// order, so the authenticated views precede the permitAll pages. Logout matches that path
		// for any HTTP method and redirects to index.html. Sessions are always created and, on
		// login, migrated to a new id with attributes copied. The CSRF matcher built from the
		// login URL decides which requests need a token, and CsrfCookieFilter sits after the login
		// filter, which in the standard order also puts it after Spring's CsrfFilter.
		http
			.authorizeRequests()
				.accessDecisionManager(defaultAccessDecisionManager())
				.and()
			.requestMatchers()
				.antMatchers(contextPath+"/**")
				.and()
			.formLogin()
				.successHandler(restAuthenticationSuccessHandler)
				.failureHandler(restAuthenticationFailureHandler)
				.loginProcessingUrl(contextPath + "/j_spring_security_check").and()
			.authorizeRequests()
				.antMatchers(contextPath+viewPath+"/user/**.html", 
						contextPath+viewPath+"/group/**.html", 
						contextPath+viewPath+"/role/**.html",
						contextPath+viewPath+"/permission/**.html",
						contextPath+viewPath+"/application/**.html",
						contextPath+viewPath+"/action/**.html"
						 )
			    .authenticated()
			    .and()
		    .authorizeRequests()
		    	.antMatchers(contextPath+"/*.html")
		    	.permitAll()
		    	.and()
	    	.logout().logoutRequestMatcher(new AntPathRequestMatcher(contextPath + "/j_spring_security_logout"))
			    	.logoutSuccessUrl(contextPath + "/index.html").and()
		    	.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.ALWAYS).sessionFixation().migrateSession().and()
		    	.exceptionHandling().authenticationEntryPoint(restHttpAuthenticationEntryPoint).and()
		    	.csrf().requireCsrfProtectionMatcher(CsrfCookieFilter.changesButLogin(contextPath + "/j_spring_security_check")).and()
		    	.addFilterAfter(new CsrfCookieFilter(), UsernamePasswordAuthenticationFilter.class);
    }
	    

}
