package fr.ixsalix.spring.identity.repository;

import fr.ixsalix.spring.identity.model.impl.DefaultAction;
import fr.ixsalix.spring.identity.support.repository.AbstractActionRepository;

import java.util.UUID;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

/**
 * Default {@link AbstractActionRepository} for {@link DefaultAction}.
 */
@Repository("actionRepository")
@ConditionalOnProperty(prefix = "spring.identity.core", value = "enabled", matchIfMissing = true)
public interface DefaultActionRepository
    extends AbstractActionRepository<DefaultAction, UUID> {
}
