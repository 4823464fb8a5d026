package fr.ixsalix.spring.identity.repository;

import fr.ixsalix.spring.identity.model.impl.DefaultApplication;
import fr.ixsalix.spring.identity.support.repository.AbstractApplicationRepository;

import java.util.UUID;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

/**
 * Default {@link AbstractApplicationRepository} for {@link DefaultApplication}.
 */
@Repository("applicationRepository")
@ConditionalOnProperty(prefix = "spring.identity.core", value = "enabled", matchIfMissing = true)
public interface DefaultApplicationRepository
    extends AbstractApplicationRepository<DefaultApplication, UUID> {
}
