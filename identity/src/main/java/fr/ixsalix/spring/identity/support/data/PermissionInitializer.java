/*
 * When spring.identity.data.permissions is present and not false, creates one permission for each
 * pair of a configured action and a configured target. Each permission links the stored action and
 * the stored application of those names. It reads rows that the two order-1 initializers save, so
 * those rows must already exist when it runs. Each permission code is built from the stored names,
 * not from the configured strings.
 */
package fr.ixsalix.spring.identity.support.data;

import fr.ixsalix.spring.identity.model.impl.DefaultAction;
import fr.ixsalix.spring.identity.model.impl.DefaultApplication;
import fr.ixsalix.spring.identity.model.impl.DefaultPermission;
import fr.ixsalix.spring.identity.repository.DefaultActionRepository;
import fr.ixsalix.spring.identity.repository.DefaultApplicationRepository;
import fr.ixsalix.spring.identity.repository.DefaultPermissionRepository;
import fr.ixsalix.spring.identity.support.properties.ActionsProperties;
import fr.ixsalix.spring.identity.support.properties.TargetProperties;
import fr.ixsalix.spring.post.initialize.annotation.PostInitialize;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component("permissionInitializer")
@ConditionalOnProperty(prefix = "spring.identity.data", value = {"permissions"})
public class PermissionInitializer {

    @Autowired
    private DefaultApplicationRepository applicationRepository;

    @Autowired
    private DefaultActionRepository actionRepository;

    @Autowired
    private DefaultPermissionRepository permissionRepository;

    @Autowired
    private ActionsProperties actionsProperties;

    @Autowired
    private TargetProperties targetProperties;

    // Order 2 places this after the action and application seeding, both at order 1.
    @PostInitialize(order = 2)
    public void initializeData() {
        // for each action
        for (String action : actionsProperties.getActions()) {
            // Looked up once per action, outside the target loop. The row must exist, because its
            // name is read below.
            DefaultAction defaultAction = actionRepository.findByName(action);
            // for each target
            for (String application : targetProperties.getTargets()) {
                // Each target is read back as the application of the same name, as saved by
                // ApplicationInitializer.
                DefaultApplication defaultApplication = applicationRepository.findByName(application);
                // Saves one permission per action and target pair. For example, 3 actions and the
                // 6 default targets give 18, named like Auto-Created-<action>-ROLE. Codes already
                // stored are skipped, so restarts add no duplicates.
                String code = MessageFormat.format(
                            "Auto-Created-{0}-{1}",
                            defaultAction.getName(),
                            defaultApplication.getName());
                if (permissionRepository.findByCode(code) == null) {
                    permissionRepository.save(new DefaultPermission(
                        code,
                        "Permission Auto Created by PermissionInitializer.class",
                        defaultApplication,
                        defaultAction));
                }
            }
        }
    }
}
