/*
 * When spring.identity.data.applications is present and not false, saves a DefaultApplication for
 * each target name that is not already stored. Existing names are skipped, so the seeding can
 * rerun safely on restart.
 */
package fr.ixsalix.spring.identity.support.data;

import fr.ixsalix.spring.identity.model.impl.DefaultApplication;
import fr.ixsalix.spring.identity.repository.DefaultApplicationRepository;
import fr.ixsalix.spring.identity.support.properties.TargetProperties;
import fr.ixsalix.spring.post.initialize.annotation.PostInitialize;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component("applicationInitializer")
@ConditionalOnProperty(prefix = "spring.identity.data", value = {"applications"})
public class ApplicationInitializer {

    @Autowired
    private DefaultApplicationRepository applicationRepository;

    @Autowired
    private TargetProperties targetProperties;

    @PostInitialize(order = 1)
    public void initializeData() {
        // With default properties, this seeds six applications: ACTIONS, APPLICATION, PERMISSION,
        // ROLE, GROUP and USER.
        for (String application : targetProperties.getTargets()) {
            if (applicationRepository.findByName(application) == null) {
                applicationRepository.save(new DefaultApplication(application));
            }
        }
    }
}
