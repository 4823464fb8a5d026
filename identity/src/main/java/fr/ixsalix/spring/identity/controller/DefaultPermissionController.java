/*
 * Exposes DefaultPermission entities over HTTP as a Spring REST controller bean named
 * "permissionController", with all request handling inherited from AbstractRestController. The
 * bean is registered unless spring.identity.web.enabled is false, and leaving the property out
 * keeps it on. The path defaults to /api/permission, and setting
 * spring.identity.web.context.permissions to perm changes it to /api/perm.
 */
package fr.ixsalix.spring.identity.controller;

import fr.ixsalix.spring.identity.model.impl.DefaultPermission;
import fr.ixsalix.spring.identity.service.PermissionService;
import fr.ixsalix.spring.identity.support.controller.AbstractRestController;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Default implementation of {@link AbstractRestController} for {@link DefaultPermission} entity.
 */
@RestController("permissionController")
@ConditionalOnProperty(prefix = "spring.identity.web", value = "enabled", matchIfMissing = true)
@RequestMapping("${spring.identity.web.context.api:/api}/${spring.identity.web.context.permissions:permission}")
public class DefaultPermissionController
    extends AbstractRestController<DefaultPermission, UUID, PermissionService<DefaultPermission, UUID>> {

  /**
   * {@inheritDoc}
   */
  @Override
  @Autowired
  @SuppressWarnings("SpringJavaAutowiredMembersInspection")
  public void setService(PermissionService<DefaultPermission, UUID> service) {
    // Spring resolves the injected bean by the concrete type PermissionService for
    // DefaultPermission with UUID ids, then this override passes it to the base controller.
    super.setService(service);
  }
}
