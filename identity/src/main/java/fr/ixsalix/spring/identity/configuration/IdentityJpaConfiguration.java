package fr.ixsalix.spring.identity.configuration;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.orm.jpa.EntityScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Spring configuration dedicated to the JPA setup.
 */
@Configuration
@EnableTransactionManagement
@EntityScan(value = "fr.ixsalix.spring.identity.model")
@EnableJpaRepositories(basePackages = "fr.ixsalix.spring.identity.repository")
@ConditionalOnProperty(prefix = "spring.identity.core", value = "enabled", matchIfMissing = true)
public class IdentityJpaConfiguration {

}
