/*
 * Turns on method-level security for Secured and pre/post annotations and replaces the default
 * access decision manager with an affirmative one built from three voters. The pre-invocation
 * advice, post-invocation advice and annotation attribute factory all take the handler from
 * expressionHandler(), so, as Bean methods on a Configuration class, they share one singleton
 * handler. The role voter's prefix comes from a property, so authorities must carry that prefix to
 * count as roles.
 */
package fr.ixsalix.spring.identity.context.config.rest;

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

@Configuration
@EnableGlobalMethodSecurity(securedEnabled = true, proxyTargetClass = true, prePostEnabled = true)
public class IdentitySecurityAnnotationConfig extends GlobalMethodSecurityConfiguration {

    /**
     * Property injection replaces this initializer whenever it runs.
     */
    @Value("${identity.security.pfx}")
    private String rolePrefix = "PERMISSION";

    @Bean(name = "roleVoter")
    public RoleVoter roleVoter() {
        RoleVoter roleVoter = new RoleVoter();
        // The underscore is appended here, so the property holds the bare word: with PERMISSION,
        // the voter handles attributes such as PERMISSION_READ and grants them to users holding
        // that exact authority.
        roleVoter.setRolePrefix(rolePrefix + "_");
        return roleVoter;
    }

    @Bean(name = "authenticatedVoter")
    public AuthenticatedVoter authenticatedVoter() {
        return new AuthenticatedVoter();
    }


    @Bean
    public PreInvocationAuthorizationAdviceVoter preInvocationVoter() {
        // Inside a Configuration class this call returns the Bean singleton rather than a new
        // advice object.
        return new PreInvocationAuthorizationAdviceVoter(preAuthorizationAdvice());
    }

    @Bean
    public PostInvocationAdviceProvider afterInvocation() {
        // Wraps the post-invocation advice, which evaluates PostAuthorize and PostFilter
        // expressions after the method returns.
        return new PostInvocationAdviceProvider(postAuthorizationAdvice());
    }

    @Bean
    public PrePostAnnotationSecurityMetadataSource prePostAnnotationSecurityMetadataSource() {
        // Reads the pre/post annotations on methods and turns them into attributes through the
        // expression-based factory.
        return new PrePostAnnotationSecurityMetadataSource(annotationInvocationFactory());
    }

    @Bean
    public MethodSecurityExpressionHandler expressionHandler() {
        return new DefaultMethodSecurityExpressionHandler();
    }

    @Bean
    public PreInvocationAuthorizationAdvice preAuthorizationAdvice() {
        ExpressionBasedPreInvocationAdvice preInvocationAuthorizationAdvice =
                new ExpressionBasedPreInvocationAdvice();
        // Sets the shared handler so pre-invocation expressions are evaluated the same way as
        // post-invocation ones.
        preInvocationAuthorizationAdvice.setExpressionHandler(expressionHandler());
        return preInvocationAuthorizationAdvice;
    }

    @Bean
    public PostInvocationAuthorizationAdvice postAuthorizationAdvice() {
        return new ExpressionBasedPostInvocationAdvice(expressionHandler());
    }

    @Bean
    public PrePostInvocationAttributeFactory annotationInvocationFactory() {
        return new ExpressionBasedAnnotationAttributeFactory(expressionHandler());
    }

    @Bean(name = "annotationAccessDecisionManager")
    public AccessDecisionManager defaultAccessDecisionManager() {
        // AffirmativeBased grants access when any voter grants, denies when at least one denies
        // and none grant, and when all abstain follows its allowIfAllAbstainDecisions setting.
        List<AccessDecisionVoter> decisionVoters = new ArrayList<>();
        // The pre-invocation voter handles PreAuthorize expressions, the role voter handles
        // prefixed Secured attributes, and the authenticated voter handles IS_AUTHENTICATED_*
        // attributes.
        decisionVoters.add(preInvocationVoter());
        decisionVoters.add(roleVoter());
        decisionVoters.add(authenticatedVoter());
        return new AffirmativeBased(decisionVoters);
    }

    @Override
    protected AccessDecisionManager accessDecisionManager() {
        return defaultAccessDecisionManager();
    }
}
