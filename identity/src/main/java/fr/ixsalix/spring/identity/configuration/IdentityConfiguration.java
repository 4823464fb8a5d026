/*
 * Root configuration pulled in by EnableIdentity. It scans the whole fr.ixsalix.spring.identity
 * package, so the JPA, security and web configuration classes beside it are picked up. It also
 * loads an optional classpath application.properties and binds the four properties classes so
 * other beans can inject them.
 */
package fr.ixsalix.spring.identity.configuration;

import fr.ixsalix.spring.identity.support.properties.ActionsProperties;
import fr.ixsalix.spring.identity.support.properties.SecurityProperties;
import fr.ixsalix.spring.identity.support.properties.TargetProperties;
import fr.ixsalix.spring.identity.support.properties.WebappProperties;
import fr.ixsalix.spring.post.initialize.bean.PostInitializeBeanProcessor;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * The master configuration class of the Identity plugin.
 */
@Configuration
@ComponentScan(basePackages = "fr.ixsalix.spring.identity")
@PropertySource(value = "classpath:application.properties", ignoreResourceNotFound = true)
@EnableConfigurationProperties(value = { ActionsProperties.class, TargetProperties.class, SecurityProperties.class,
        WebappProperties.class })
public class IdentityConfiguration {

    /**
     * Runs the {@code @PostInitialize} data initializers once every singleton is instantiated.
     */
    @Bean
    public PostInitializeBeanProcessor postInitializeBeanProcessor() {
        // Declared here rather than found by scanning because its class lives outside the scanned
        // package.
        return new PostInitializeBeanProcessor();
    }

}
