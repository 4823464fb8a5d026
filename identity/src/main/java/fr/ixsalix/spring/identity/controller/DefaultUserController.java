/*
 * Exposes DefaultUser entities over HTTP as a Spring REST controller bean named "userController",
 * with all request handling inherited from AbstractRestController. The bean is created unless
 * spring.identity.web.enabled is false, and an absent property still matches. With no context
 * properties set, the base path is /api/user.
 */
package fr.ixsalix.spring.identity.controller;

import fr.ixsalix.spring.identity.model.impl.DefaultUser;
import fr.ixsalix.spring.identity.service.UserService;
import fr.ixsalix.spring.identity.support.controller.AbstractRestController;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Default implementation of {@link AbstractRestController} for {@link DefaultUser} entity.
 */
@RestController("userController")
@ConditionalOnProperty(prefix = "spring.identity.web", value = "enabled", matchIfMissing = true)
@RequestMapping("${spring.identity.web.context.api:/api}/${spring.identity.web.context.users:user}")
public class DefaultUserController
    extends AbstractRestController<DefaultUser, UUID, UserService<DefaultUser, UUID>> {

  /**
   * {@inheritDoc}
   */
  @Override
  @Autowired
  @SuppressWarnings("SpringJavaAutowiredMembersInspection")
  public void setService(UserService<DefaultUser, UUID> service) {
    // Spring injects the UserService bean typed for DefaultUser with UUID ids through this
    // @Autowired override, and the bean is then passed to the base controller.
    super.setService(service);
  }
}
