package fr.ixsalix.spring.identity.defaults.configuration;

import org.springframework.boot.orm.jpa.EntityScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * What {@code enableDefaults = true} imports: the default repositories, services and user details
 * service, with JPA over the default entities.
 */
@Configuration
@EnableTransactionManagement
@EntityScan(basePackages = "fr.ixsalix.spring.identity.model.impl")
@EnableJpaRepositories(basePackages = "fr.ixsalix.spring.identity.defaults.repository")
@ComponentScan(basePackages = { "fr.ixsalix.spring.identity.defaults.service",
        "fr.ixsalix.spring.identity.defaults.support" })
public class IdentityDefaultsConfiguration {

}
