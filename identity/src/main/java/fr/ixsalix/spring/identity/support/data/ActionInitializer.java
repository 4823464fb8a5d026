/*
 * When spring.identity.data.actions is present and not false, saves a DefaultAction for each
 * configured action name not yet stored. Names found by findByName are skipped, so restarts store
 * nothing twice.
 */
package fr.ixsalix.spring.identity.support.data;

import fr.ixsalix.spring.identity.model.impl.DefaultAction;
import fr.ixsalix.spring.identity.repository.DefaultActionRepository;
import fr.ixsalix.spring.identity.support.properties.ActionsProperties;
import fr.ixsalix.spring.post.initialize.annotation.PostInitialize;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component("actionInitializer")
@ConditionalOnProperty(prefix = "spring.identity.data", value = {"actions"})
public class ActionInitializer {

    @Autowired
    private DefaultActionRepository actionRepository;

    @Autowired
    private ActionsProperties actionsProperties;

    // Order 1 is lower than the order 2 of the permission seeding, which reads these actions back
    // by name.
    @PostInitialize(order = 1)
    public void initializeData() {
        for (String action : actionsProperties.getActions()) {
            if (actionRepository.findByName(action) == null) {
                actionRepository.save(new DefaultAction(action));
            }
        }
    }
}
