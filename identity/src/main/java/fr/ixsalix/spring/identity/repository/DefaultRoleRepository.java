package fr.ixsalix.spring.identity.repository;

import fr.ixsalix.spring.identity.model.impl.DefaultRole;
import fr.ixsalix.spring.identity.support.repository.AbstractRoleRepository;

import java.util.UUID;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

/**
 * Default {@link AbstractRoleRepository} for {@link DefaultRole}.
 */
@Repository("roleRepository")
@ConditionalOnProperty(prefix = "spring.identity.core", value = "enabled", matchIfMissing = true)
public interface DefaultRoleRepository
    extends AbstractRoleRepository<DefaultRole, UUID> {
}
