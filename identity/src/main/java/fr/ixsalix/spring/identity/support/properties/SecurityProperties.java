/*
 * Binds spring.identity.security.pfx, the prefix that starts every permission string. It defaults
 * to AUTHORITY, and unknown or invalid keys are ignored.
 */
package fr.ixsalix.spring.identity.support.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(
        prefix = "spring.identity.security",
        ignoreNestedProperties = true,
        ignoreInvalidFields = true,
        ignoreUnknownFields = true
)
public class SecurityProperties {

    private String pfx = "AUTHORITY";

    public String getPfx() {
        return pfx;
    }

    public void setPfx(String pfx) {
        this.pfx = pfx;
    }
}
