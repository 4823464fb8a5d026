/*
 * Sets up Spring Security for the identity web pages under a configurable context path. The same
 * injected userDetailsService is returned as the user details bean and is also registered as the
 * authentication provider, so it must fill both roles. Web security bypasses static files and the
 * index and login pages. The HTTP rules cover only paths under the context, with form login,
 * logout, a session that is always created and migrated on login, and CSRF checks chosen through
 * CsrfCookieFilter.
 */
package fr.ixsalix.spring.identity.mvc.configuration;

import fr.ixsalix.spring.identity.defaults.support.security.DefaultIdentityUserDetailsService;
import fr.ixsalix.spring.identity.security.impl.CsrfCookieFilter;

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
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

@Configuration
@EnableWebSecurity
@EnableWebMvcSecurity
public class IdentitySecurityMvcConfig extends WebSecurityConfigurerAdapter {

	@Value( "${identity.mvc.context}" )
	private String contextPath;

	@Autowired
	private DefaultIdentityUserDetailsService userDetailsService;

	@Override
	public UserDetailsService userDetailsServiceBean() throws Exception {
		return userDetailsService;
	}

	/**
	 * Because the method is autowired, Spring calls it with the shared
	 * AuthenticationManagerBuilder, which registers the user details service as a provider.
	 */
	@Autowired
	public void configureGlobal( AuthenticationManagerBuilder auth ) throws Exception {
		auth.authenticationProvider( userDetailsService );
	}

	@Bean( name = "webExpressionVoter" )
	public WebExpressionVoter webExpressionVoter() {
		return new WebExpressionVoter();
	}

	/**
	 * AffirmativeBased grants access when any voter approves. The only voter is the web expression
	 * voter, so expression rules such as authenticated() decide access.
	 */
	@Bean( name = "webAccessDecisionManager" )
	public AccessDecisionManager defaultAccessDecisionManager() {
		List<AccessDecisionVoter> decisionVoters = new ArrayList<>();
		decisionVoters.add( webExpressionVoter() );
		return new AffirmativeBased( decisionVoters );
	}

	@Override
	protected AuthenticationManager authenticationManager() throws Exception {
		return super.authenticationManager();
	}

	@Override
	public void init( WebSecurity web ) throws Exception {
		super.init( web );
		// Requests matching these patterns skip the security filter chain entirely, so no login,
		// session or CSRF checks apply to them.
		web.ignoring().antMatchers( contextPath + "/css/**", contextPath + "/images/**", contextPath + "/js/**", contextPath + "/index.html", contextPath + "/login.html" );
	}

	@Override
	protected void configure( HttpSecurity http ) throws Exception {
		// requestMatchers limits this chain to paths under the context, and within that scope only
		// the listed entity pages require an authenticated user. Passing false to
		// defaultSuccessUrl returns the user to the page first requested and falls back to
		// index.html. CSRF protection applies only where the matcher from changesButLogin, built
		// with the login processing URL, matches.
		http
				.authorizeRequests().accessDecisionManager( defaultAccessDecisionManager() ).and()
				.requestMatchers().antMatchers( contextPath + "/**" ).and()
				.formLogin().loginProcessingUrl( contextPath + "/j_spring_security_check" ).loginPage( contextPath + "/login.html" ).failureUrl( contextPath + "/login.html?error" ).defaultSuccessUrl( contextPath + "/index.html", false ).and()
				.authorizeRequests()
				.antMatchers( contextPath + "/user/**.html", contextPath + "/group/**.html", contextPath + "/role/**.html", contextPath + "/permission/**.html", contextPath + "/application/**.html", contextPath + "/action/**.html" ).authenticated()
				.and()
				.logout().logoutRequestMatcher( new AntPathRequestMatcher( contextPath + "/j_spring_security_logout" ) ).logoutSuccessUrl( contextPath + "/index.html" ).and()
				.sessionManagement().sessionCreationPolicy( SessionCreationPolicy.ALWAYS ).sessionFixation().migrateSession().and()
				.exceptionHandling().accessDeniedPage( contextPath + "/login.html?denied" ).and()
				.csrf().requireCsrfProtectionMatcher( CsrfCookieFilter.changesButLogin( contextPath + "/j_spring_security_check" ) );
	}

}
