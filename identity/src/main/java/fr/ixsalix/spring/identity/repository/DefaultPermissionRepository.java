package fr.ixsalix.spring.identity.repository;

import fr.ixsalix.spring.identity.model.impl.DefaultPermission;
import fr.ixsalix.spring.identity.support.repository.AbstractPermissionRepository;

import java.util.UUID;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

/**
 * Default {@link AbstractPermissionRepository} for {@link DefaultPermission}.
 */
@Repository("permissionRepository")
@ConditionalOnProperty(prefix = "spring.identity.core", value = "enabled", matchIfMissing = true)
public interface DefaultPermissionRepository
    extends AbstractPermissionRepository<DefaultPermission, UUID> {
}
