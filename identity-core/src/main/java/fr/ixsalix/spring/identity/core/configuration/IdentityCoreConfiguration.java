/*
 * With the defaults from IdentityWebRestConfig, the keys pfx, create and users resolve to
 * PERMISSION, CREATE and USER, so an expression joining them with underscores yields
 * PERMISSION_CREATE_USER. Renaming a property key changes the permission codes those expressions
 * require.
 */
package fr.ixsalix.spring.identity.core.configuration;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Declares the bean {@code identity} that the handlers' {@code @PreAuthorize} expressions read,
 * such as {@code @identity['pfx']_@identity['create']_@identity['users']}: the permission prefix,
 * the action labels and the target labels of the {@code identity.security.*} settings.
 */
@Configuration
public class IdentityCoreConfiguration {

    /**
     * Each setting arrives as its own parameter, resolved from the identity.security.* keys.
     */
    @Bean(name = "identity")
    public Map<String, String> identity(@Value("${identity.security.pfx}") final String pfx,
            @Value("${identity.security.actions.create}") final String create,
            @Value("${identity.security.actions.read}") final String read,
            @Value("${identity.security.actions.update}") final String update,
            @Value("${identity.security.actions.delete}") final String delete,
            @Value("${identity.security.target.actions}") final String actions,
            @Value("${identity.security.target.applications}") final String applications,
            @Value("${identity.security.target.groups}") final String groups,
            @Value("${identity.security.target.permissions}") final String permissions,
            @Value("${identity.security.target.roles}") final String roles,
            @Value("${identity.security.target.users}") final String users) {
        // The map keys are short names, not the property names. As a singleton bean the map is
        // built once and shared by every expression that reads it.
        final Map<String, String> identity = new HashMap<String, String>();
        identity.put("pfx", pfx);
        identity.put("create", create);
        identity.put("read", read);
        identity.put("update", update);
        identity.put("delete", delete);
        identity.put("actions", actions);
        identity.put("applications", applications);
        identity.put("groups", groups);
        identity.put("permissions", permissions);
        identity.put("roles", roles);
        identity.put("users", users);
        return identity;
    }
}
