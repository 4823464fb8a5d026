/*
 * Joins the configured prefix, an action value and a target value into an underscore-separated
 * permission string, and is registered as the bean named security. Its three property beans are
 * injected, then checked non-null after construction.
 */
package fr.ixsalix.spring.identity.support.beans;

import fr.ixsalix.spring.identity.support.properties.ActionsProperties;
import fr.ixsalix.spring.identity.support.properties.SecurityProperties;
import fr.ixsalix.spring.identity.support.properties.TargetProperties;
import fr.ixsalix.spring.identity.utils.MessageUtils;

import java.text.MessageFormat;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component("security")
public class SecurityBean {

    @Autowired
    private ActionsProperties actionsProperties;

    @Autowired
    private TargetProperties targetProperties;

    @Autowired
    private SecurityProperties securityProperties;

    /**
     * With default properties, target users resolves to USER and the prefix is AUTHORITY, giving
     * AUTHORITY_x_USER, where x is what getAction returns for the action.
     */
    public String getPermission(String action, String target) {
        return MessageFormat.format("{0}_{1}_{2}",
                securityProperties.getPfx(), actionsProperties.getAction(action), targetProperties.getTarget(target));
    }

    /**
     * Startup fails with IllegalArgumentException if injection left any property bean null.
     */
    @PostConstruct
    public void afterPropertiesSet() {
        Assert.notNull(actionsProperties, MessageUtils.getAssertMessage("properties.action.missing"));
        Assert.notNull(targetProperties, MessageUtils.getAssertMessage("properties.target.missing"));
        Assert.notNull(securityProperties, MessageUtils.getAssertMessage("properties.security.missing"));
    }
}
