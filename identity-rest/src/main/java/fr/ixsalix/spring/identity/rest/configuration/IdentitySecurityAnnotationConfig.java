/*
 * Configures method-level security: @Secured and the pre/post annotations are honoured, and
 * proxyTargetClass makes class-based proxies so classes without interfaces are covered. One
 * expression handler is shared by the pre-invocation advice, the post-invocation advice and the
 * attribute factory behind the annotation metadata source. Access before a call is settled by an
 * affirmative manager polling the pre-invocation voter, a prefixed role voter and an authenticated
 * voter, which the overridden accessDecisionManager hands to method security.
 */
package fr.ixsalix.spring.identity.rest.configuration;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.access.AccessDecisionManager;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.expression.method.DefaultMethodSecurityExpressionHandler;
import org.springframework.security.access.expression.method.ExpressionBasedAnnotationAttributeFactory;
import org.springframework.security.access.expression.method.ExpressionBasedPostInvocationAdvice;
import org.springframework.security.access.expression.method.ExpressionBasedPreInvocationAdvice;
import org.springframework.security.access.expression.method.MethodSecurityExpressionHandler;
import org.springframework.security.access.prepost.PostInvocationAdviceProvider;
import org.springframework.security.access.prepost.PostInvocationAuthorizationAdvice;
import org.springframework.security.access.prepost.PreInvocationAuthorizationAdvice;
import org.springframework.security.access.prepost.PreInvocationAuthorizationAdviceVoter;
import org.springframework.security.access.prepost.PrePostAnnotationSecurityMetadataSource;
import org.springframework.security.access.prepost.PrePostInvocationAttributeFactory;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.access.vote.AuthenticatedVoter;
import org.springframework.security.access.vote.RoleVoter;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.method.configuration.GlobalMethodSecurityConfiguration;

/**
 * <p>IdentitySecurityAnnotationConfig class.</p>
 */
@Configuration
@EnableGlobalMethodSecurity(securedEnabled = true, proxyTargetClass = true, prePostEnabled=true)
public class IdentitySecurityAnnotationConfig extends GlobalMethodSecurityConfiguration {

	/** Role prefix used by the role voter, defaults to <code>"PERMISSION"</code>. */
	@Value("${identity.security.pfx:PERMISSION}")
	private String rolePrefix = "PERMISSION";
	
	/**
	 * <p>roleVoter.</p>
	 *
	 * @return a {@link org.springframework.security.access.vote.RoleVoter} object.
	 */
	@Bean(name="roleVoter")
	public RoleVoter roleVoter(){
		final RoleVoter roleVoter = new RoleVoter();
		// With the default prefix the voter claims only attributes beginning PERMISSION_, e.g.
		// @Secured(PERMISSION_X) is granted only to a user holding the authority PERMISSION_X;
		// every other attribute gets an abstain.
		roleVoter.setRolePrefix(rolePrefix+"_");
		return roleVoter;
	}
	
	/**
	 * <p>authenticatedVoter.</p>
	 *
	 * @return a {@link org.springframework.security.access.vote.AuthenticatedVoter} object.
	 */
	@Bean(name="authenticatedVoter")
	public AuthenticatedVoter authenticatedVoter(){
		// AuthenticatedVoter decides the IS_AUTHENTICATED_FULLY, IS_AUTHENTICATED_REMEMBERED and
		// IS_AUTHENTICATED_ANONYMOUSLY attributes and abstains on all others.
		return new AuthenticatedVoter();
	}
	
	/**
	 * <p>preInvocationVoter.</p>
	 *
	 * @return a {@link org.springframework.security.access.prepost.PreInvocationAuthorizationAdviceVoter} object.
	 */
	@Bean
	public PreInvocationAuthorizationAdviceVoter preInvocationVoter(){
		// Handles only the attributes built from @PreAuthorize and @PreFilter, evaluating them
		// through the advice; the preAuthorizationAdvice() call passes through the configuration
		// proxy and yields the shared bean.
		return new PreInvocationAuthorizationAdviceVoter(preAuthorizationAdvice());
	}
	
	/**
	 * <p>afterInvocation.</p>
	 *
	 * @return a {@link org.springframework.security.access.prepost.PostInvocationAdviceProvider} object.
	 */
	@Bean
	public PostInvocationAdviceProvider afterInvocation() {
	  // Wraps the post-invocation advice, which checks @PostAuthorize and @PostFilter expressions
	  // against the method's return value.
	  return new PostInvocationAdviceProvider(postAuthorizationAdvice());
	}
	
	/**
	 * <p>prePostAnnotationSecurityMetadataSource.</p>
	 *
	 * @return a {@link org.springframework.security.access.prepost.PrePostAnnotationSecurityMetadataSource} object.
	 */
	@Bean
	public PrePostAnnotationSecurityMetadataSource prePostAnnotationSecurityMetadataSource(){
		// Reads the pre/post annotations on a method and its class and asks the factory to turn
		// them into expression-based attributes of the kind the voter and provider above evaluate.
		return new PrePostAnnotationSecurityMetadataSource(annotationInvocationFactory());
	}
	
	/**
	 * <p>expressionHandler.</p>
	 *
	 * @return a {@link org.springframework.security.access.expression.method.MethodSecurityExpressionHandler} object.
	 */
	@Bean
	public MethodSecurityExpressionHandler expressionHandler(){
		// Every expression-based piece in this class calls this method; as a @Bean of a
		// @Configuration class it is created once, so all of them parse and evaluate expressions
		// the same way.
		return new DefaultMethodSecurityExpressionHandler();
	}
	
	/**
	 * <p>preAuthorizationAdvice.</p>
	 *
	 * @return a {@link org.springframework.security.access.prepost.PreInvocationAuthorizationAdvice} object.
	 */
	@Bean
	public PreInvocationAuthorizationAdvice preAuthorizationAdvice(){
		final ExpressionBasedPreInvocationAdvice preInvocationAuthorizationAdvice =
				new ExpressionBasedPreInvocationAdvice();
		preInvocationAuthorizationAdvice.setExpressionHandler(expressionHandler());
		return preInvocationAuthorizationAdvice;
	}
	
	/**
	 * <p>postAuthorizationAdvice.</p>
	 *
	 * @return a {@link org.springframework.security.access.prepost.PostInvocationAuthorizationAdvice} object.
	 */
	@Bean
	public PostInvocationAuthorizationAdvice postAuthorizationAdvice(){
		return new ExpressionBasedPostInvocationAdvice(expressionHandler());
	}
	
	/**
	 * <p>annotationInvocationFactory.</p>
	 *
	 * @return a {@link org.springframework.security.access.prepost.PrePostInvocationAttributeFactory} object.
	 */
	@Bean
	public PrePostInvocationAttributeFactory annotationInvocationFactory(){
		return new ExpressionBasedAnnotationAttributeFactory(expressionHandler());
	}
	
	/**
	 * <p>defaultAccessDecisionManager.</p>
	 *
	 * @return an affirmative {@link org.springframework.security.access.AccessDecisionManager} over the pre-invocation, role and authenticated voters.
	 */
	@Bean(name="annotationAccessDecisionManager")
	public AccessDecisionManager defaultAccessDecisionManager() {
		final List<AccessDecisionVoter> decisionVoters = new ArrayList<AccessDecisionVoter>();
		decisionVoters.add(preInvocationVoter());
		decisionVoters.add(roleVoter());
		decisionVoters.add(authenticatedVoter());
		// AffirmativeBased grants on the first voter that grants, so the pre-invocation voter is
		// asked first; a deny stands only if no voter grants, and when all abstain access is
		// denied by default.
		return new AffirmativeBased(decisionVoters);
	}
	
	/** {@inheritDoc} */
	@Override
	protected AccessDecisionManager accessDecisionManager() {
		// Returning the bean method through the proxy keeps the interceptor's manager and the
		// annotationAccessDecisionManager bean the same object.
		return defaultAccessDecisionManager();
	}

}
