/*
 * Web-layer Spring Security setup, active unless spring.identity.security.enabled is false. Static
 * assets, pages directly in the views folder and, when H2 is on the classpath, its console bypass
 * the filter chain. Each admin page under the views folder is tied to one authority, which
 * SecurityBean returns for an action and target pair. Login, logout, failures and unauthenticated
 * access are answered by the REST handlers, sessions are always created and migrated on login, and
 * a CSRF cookie filter runs after form login. Authentication goes through a manager built around
 * IdentityUserDetailsService.
 */
package fr.ixsalix.spring.identity.configuration;

import fr.ixsalix.spring.identity.security.IdentityUserDetailsService;
import fr.ixsalix.spring.identity.security.impl.CsrfCookieFilter;
import fr.ixsalix.spring.identity.security.impl.RestAuthenticationFailureHandler;
import fr.ixsalix.spring.identity.security.impl.RestAuthenticationSuccessHandler;
import fr.ixsalix.spring.identity.security.impl.RestHttpAuthenticationEntryPoint;
import fr.ixsalix.spring.identity.security.impl.RestLogoutSuccessHandler;
import fr.ixsalix.spring.identity.support.beans.SecurityBean;
import fr.ixsalix.spring.identity.support.properties.WebappProperties;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.ObjectPostProcessor;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.annotation.web.servlet.configuration.EnableWebMvcSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.access.expression.WebExpressionVoter;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.util.ClassUtils;

/**
 * Spring Security configuration for the Identity plugin.
 */
@Configuration
@EnableWebSecurity
@EnableWebMvcSecurity
@ConditionalOnProperty(prefix = "spring.identity.security", value = "enabled", matchIfMissing = true)
public class IdentitySecurityConfig extends WebSecurityConfigurerAdapter {

    /**
     * File names of the three views that each target folder holds.
     */
    private static final String LIST_VIEW = "list.html";
    private static final String CREATE_VIEW = "create.html";
    private static final String UPDATE_VIEW = "update.html";

    /**
     * Action names passed to SecurityBean.getPermission, paired with the views above: list.html
     * needs read, create.html needs create, update.html needs update.
     */
    private static final String LIST_ACTION = "read";
    private static final String CREATE_ACTION = "create";
    private static final String UPDATE_ACTION = "update";

    /**
     * Target names given to getPermission; the URL folder names come separately from
     * WebappProperties, so a folder and its target name may differ.
     */
    private static final String ACTION_TARGET = "actions";
    private static final String APPLICATION_TARGET = "applications";
    private static final String GROUP_TARGET = "groups";
    private static final String PERMISSION_TARGET = "permissions";
    private static final String ROLE_TARGET = "roles";
    private static final String USER_TARGET = "users";


    private static final String HTML_WILDCARD = "*.html";

    @Autowired
    private WebappProperties webappProperties;

    @Autowired
    private SecurityBean securityBean;

    /**
     * Used both as the user lookup for the built-in DAO provider and as an authentication provider
     * in its own right, so its class must implement AuthenticationProvider.
     */
    @Autowired
    private IdentityUserDetailsService userDetailsService;
    @Autowired
    private RestAuthenticationFailureHandler restAuthenticationFailureHandler;
    @Autowired
    private RestAuthenticationSuccessHandler restAuthenticationSuccessHandler;
    @Autowired
    private RestHttpAuthenticationEntryPoint restHttpAuthenticationEntryPoint;
    @Autowired
    private RestLogoutSuccessHandler restLogoutSuccessHandler;

    /**
     * Needed to create the AuthenticationManagerBuilder by hand in authenticationManager.
     */
    @Autowired
    private ObjectPostProcessor<Object> objectPostProcessor;

    /**
     * Static so Spring can create the encoder without first instantiating this configuration
     * class; BCrypt salts each hash, so two equal passwords give different hashes.
     */
    @Bean
    public static PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    // Access Decisor for MVC requests

    @Bean(name = "webExpressionVoter")
    public WebExpressionVoter webExpressionVoter() {
        // Evaluates the hasAuthority and permitAll expressions produced by the URL rules in
        // configure.
        return new WebExpressionVoter();
    }

    @Bean(name = "webAccessDecisionManager")
    public AccessDecisionManager defaultAccessDecisionManager() {
        final List<AccessDecisionVoter> decisionVoters = new ArrayList<AccessDecisionVoter>();
        decisionVoters.add(webExpressionVoter());
        // With a single voter, the affirmative rule means the URL expression alone decides each
        // request.
        return new AffirmativeBased(decisionVoters);
    }

    // Beans

    @Bean(name = "authenticationManager")
    @Override
    public AuthenticationManager authenticationManager() throws Exception {
        // Built by hand rather than through configure(AuthenticationManagerBuilder), and published
        // under the name authenticationManager for other beans.
        final AuthenticationManagerBuilder auth = new AuthenticationManagerBuilder(this.objectPostProcessor);
        auth.userDetailsService(this.userDetailsService);
        // The same service is added again as a provider, so the built manager holds two providers
        // backed by one object.
        auth.authenticationProvider(this.userDetailsService);
        return auth.build();
    }

    @Override
    // exposing user details service
    public UserDetailsService userDetailsServiceBean() throws Exception {
        // Hands back the injected service itself rather than the adapter's own wrapper.
        return this.userDetailsService;
    }

    @Override
    // ignored URLs
    public void init(final WebSecurity web) throws Exception {
        // super.init must run first, since it registers this adapter's HttpSecurity with the
        // WebSecurity.
        super.init(web);
        // Checked by class name so that H2 stays optional; the console path is exempted only when
        // the H2 servlet class can be loaded.
        if (ClassUtils.isPresent("org.h2.server.web.WebServlet",
                IdentitySecurityConfig.class.getClassLoader())) {
            // H2 Console bypasses all security
            web.ignoring().antMatchers("/console/*");
        }
        web.ignoring().antMatchers("/css/**", "/images/**", "/fonts/**", "/js/**", this.webappProperties.getViews()
                + "/" + HTML_WILDCARD, "/index.html", "/favicon.ico");
    }

    @Override
    protected void configure(final HttpSecurity http) throws Exception {
        // @formatter:off
        http
            .authorizeRequests()
                .accessDecisionManager(defaultAccessDecisionManager())
            .and().authorizeRequests()
                .antMatchers(this.webappProperties.getViews() + "/" + HTML_WILDCARD, "/index.html", "/favicon.ico").permitAll()
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getActions() + "/" + CREATE_VIEW).hasAuthority(this.securityBean.getPermission(CREATE_ACTION, ACTION_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getActions() + "/" + LIST_VIEW).hasAuthority(this.securityBean.getPermission(LIST_ACTION, ACTION_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getActions() + "/" + UPDATE_VIEW).hasAuthority(this.securityBean.getPermission(UPDATE_ACTION, ACTION_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getApplications() + "/" + CREATE_VIEW).hasAuthority(this.securityBean.getPermission(CREATE_ACTION, APPLICATION_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getApplications() + "/" + LIST_VIEW).hasAuthority(this.securityBean.getPermission(LIST_ACTION, APPLICATION_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getApplications() + "/" + UPDATE_VIEW).hasAuthority(this.securityBean.getPermission(UPDATE_ACTION, APPLICATION_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getGroups() + "/" + CREATE_VIEW).hasAuthority(this.securityBean.getPermission(CREATE_ACTION, GROUP_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getGroups() + "/" + LIST_VIEW).hasAuthority(this.securityBean.getPermission(LIST_ACTION, GROUP_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getGroups() + "/" + UPDATE_VIEW).hasAuthority(this.securityBean.getPermission(UPDATE_ACTION, GROUP_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getPermissions() + "/" + CREATE_VIEW).hasAuthority(this.securityBean.getPermission(CREATE_ACTION, PERMISSION_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getPermissions() + "/" + LIST_VIEW).hasAuthority(this.securityBean.getPermission(LIST_ACTION, PERMISSION_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getPermissions() + "/" + UPDATE_VIEW).hasAuthority(this.securityBean.getPermission(UPDATE_ACTION, PERMISSION_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getRoles() + "/" + CREATE_VIEW).hasAuthority(this.securityBean.getPermission(CREATE_ACTION, ROLE_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getRoles() + "/" + LIST_VIEW).hasAuthority(this.securityBean.getPermission(LIST_ACTION, ROLE_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getRoles() + "/" + UPDATE_VIEW).hasAuthority(this.securityBean.getPermission(UPDATE_ACTION, ROLE_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getUsers() + "/" + CREATE_VIEW).hasAuthority(this.securityBean.getPermission(CREATE_ACTION, USER_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getUsers() + "/" + LIST_VIEW).hasAuthority(this.securityBean.getPermission(LIST_ACTION, USER_TARGET))
                .antMatchers(this.webappProperties.getViews() + "/" + this.webappProperties.getUsers() + "/" + UPDATE_VIEW).hasAuthority(this.securityBean.getPermission(UPDATE_ACTION, USER_TARGET))
            .and().formLogin()
                .successHandler(this.restAuthenticationSuccessHandler)
                .failureHandler(this.restAuthenticationFailureHandler)
                .loginProcessingUrl("/j_spring_security_check")
            .and().logout()
                .logoutRequestMatcher(new AntPathRequestMatcher("/j_spring_security_logout"))
                .logoutSuccessHandler(this.restLogoutSuccessHandler)
            .and().sessionManagement()
                .sessionCreationPolicy(SessionCreationPolicy.ALWAYS)
                .sessionFixation().migrateSession()
            .and().exceptionHandling()
                .authenticationEntryPoint(this.restHttpAuthenticationEntryPoint)
            .and().csrf()
                .requireCsrfProtectionMatcher(CsrfCookieFilter.changesButLogin("/j_spring_security_check"))
            .and().addFilterAfter(new CsrfCookieFilter(), UsernamePasswordAuthenticationFilter.class);

         // @formatter:on
    }

}
