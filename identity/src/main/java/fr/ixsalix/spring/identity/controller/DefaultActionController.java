/*
 * Exposes DefaultAction entities over HTTP as a Spring REST controller bean named
 * "actionController", with all request handling inherited from AbstractRestController. The bean is
 * created unless spring.identity.web.enabled is set to false, since a missing property still
 * matches. The base path joins two properties with defaults, so with neither set it is
 * /api/action.
 */
package fr.ixsalix.spring.identity.controller;

import fr.ixsalix.spring.identity.model.impl.DefaultAction;
import fr.ixsalix.spring.identity.service.ActionService;
import fr.ixsalix.spring.identity.support.controller.AbstractRestController;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Default implementation of {@link AbstractRestController} for {@link DefaultAction} entity.
 */
@RestController("actionController")
@ConditionalOnProperty(prefix = "spring.identity.web", value = "enabled", matchIfMissing = true)
@RequestMapping("${spring.identity.web.context.api:/api}/${spring.identity.web.context.actions:action}")
public class DefaultActionController
    extends AbstractRestController<DefaultAction, UUID, ActionService<DefaultAction, UUID>> {

  /**
   * {@inheritDoc}
   */
  @Override
  @Autowired
  @SuppressWarnings("SpringJavaAutowiredMembersInspection")
  public void setService(ActionService<DefaultAction, UUID> service) {
    // Spring autowires this override because it carries @Autowired, and injects the ActionService
    // bean for DefaultAction with UUID ids, which is then handed to the base controller.
    super.setService(service);
  }
}
