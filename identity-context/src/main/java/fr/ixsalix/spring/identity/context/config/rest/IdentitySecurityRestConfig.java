package fr.ixsalix.spring.identity.context.config.rest;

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
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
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

@Configuration
@EnableWebSecurity
@EnableWebMvcSecurity
@EnableGlobalMethodSecurity(securedEnabled = true, proxyTargetClass = true, prePostEnabled = true)
public class IdentitySecurityRestConfig extends WebSecurityConfigurerAdapter {

    @Value("${identity.rest.context}")
    private String contextPath;

    @Value("${identity.rest.views}")
    private String viewPath;

    @Autowired
    private DefaultIdentityUserDetailsService userDetailsService;

    @Override
    public UserDetailsService userDetailsServiceBean() throws Exception {
        return userDetailsService;
    }

    @Autowired
    public void configureGlobal(AuthenticationManagerBuilder auth) throws Exception {
        // The same object is passed as an AuthenticationProvider, so
        // DefaultIdentityUserDetailsService must implement that interface as well as
        // UserDetailsService.
        auth.authenticationProvider(userDetailsService);
    }

    @Bean(name = "webExpressionVoter")
    public WebExpressionVoter webExpressionVoter() {
        return new WebExpressionVoter();
    }

    @Bean(name = "webAccessDecisionManager")
    public AccessDecisionManager defaultAccessDecisionManager() {
        // AffirmativeBased grants access as soon as one voter grants it; with a single voter, the
        // web expression voter alone decides.
        List<AccessDecisionVoter> decisionVoters = new ArrayList<>();
        decisionVoters.add(webExpressionVoter());
        return new AffirmativeBased(decisionVoters);
    }

    @Override
    protected AuthenticationManager authenticationManager() throws Exception {
        // Only delegates to the adapter's own manager.
        return super.authenticationManager();
    }

    @Override
    public void init(WebSecurity web) throws Exception {
        super.init(web);
        // Ignored paths skip the security filter chain entirely, so they need no session and get
        // no CSRF check; the test serves index.html and identity.js without logging in.
        web.ignoring().antMatchers(contextPath + "/css/**", contextPath + "/images/**", contextPath + "/js/**", contextPath + "/index.html");
    }

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // requestMatchers limits this chain to paths under contextPath. The six kind folders under
        // viewPath require authentication, e.g. /rest/views/user/list.html, while HTML directly
        // under viewPath is open to all. Sessions are always created and are migrated to a new id
        // on login. The CSRF check uses the matcher from CsrfCookieFilter.changesButLogin; the
        // test shows login accepted without a token and a change without one refused with 403.
        http
                .authorizeRequests()
                .accessDecisionManager(defaultAccessDecisionManager())
                .and()
                .requestMatchers()
                .antMatchers(contextPath + "/**")
                .and()
                .formLogin()
                .loginProcessingUrl(contextPath + "/j_spring_security_check")
                .loginPage(contextPath + "/index.html#/login")
                .failureUrl(contextPath + "/index.html#/login?error")
                .defaultSuccessUrl(contextPath + "/index.html", false)
                .and()
                .authorizeRequests()
                .antMatchers(
                        contextPath + viewPath + "/user/**.html",
                        contextPath + viewPath + "/group/**.html",
                        contextPath + viewPath + "/role/**.html",
                        contextPath + viewPath + "/permission/**.html",
                        contextPath + viewPath + "/application/**.html",
                        contextPath + viewPath + "/action/**.html"
                )
                .authenticated()
                .and()
                .authorizeRequests()
                .antMatchers(
                        contextPath + viewPath + "/*.html"
                )
                .permitAll()
                .and()
                .logout()
                .logoutRequestMatcher(new AntPathRequestMatcher(contextPath + "/j_spring_security_logout"))
                .logoutSuccessUrl(contextPath + "/index.html")
                .and()
                .sessionManagement()
                .sessionCreationPolicy(SessionCreationPolicy.ALWAYS)
                .sessionFixation().migrateSession()
                .and()
                .exceptionHandling()
                .accessDeniedPage(contextPath + "/index.html#/login?denied")
                .and()
                .csrf().requireCsrfProtectionMatcher(CsrfCookieFilter.changesButLogin(contextPath + "/j_spring_security_check"))
                .and()
                .addFilterAfter(new CsrfCookieFilter(), UsernamePasswordAuthenticationFilter.class);
    }
}
