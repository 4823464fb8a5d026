package fr.ixsalix.spring.identity.repository;

import fr.ixsalix.spring.identity.model.impl.DefaultUser;
import fr.ixsalix.spring.identity.support.repository.AbstractUserRepository;

import java.util.UUID;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

/**
 * Default {@link AbstractUserRepository} for {@link DefaultUser}.
 */
@Repository("userRepository")
@ConditionalOnProperty(prefix = "spring.identity.core", value = "enabled", matchIfMissing = true)
public interface DefaultUserRepository
    extends AbstractUserRepository<DefaultUser, UUID> {
}
