/*
 * Starts a Spring Boot application with the identity library switched on, and seeds an
 * administrator once the library has stored its actions and applications. createAdmin builds one
 * user whose password goes through the injected PasswordEncoder. For each of the 4 actions and
 * each of the 6 targets it saves a permission, 24 in all, and the user holds every one of them.
 * Each permission is tied to the stored application and action that the two property mappings name
 * for that pair, so those rows must already exist when createAdmin runs.
 */
package example.identity;

import fr.ixsalix.spring.identity.EnableIdentity;
import fr.ixsalix.spring.identity.model.impl.DefaultPermission;
import fr.ixsalix.spring.identity.model.impl.DefaultUser;
import fr.ixsalix.spring.identity.repository.DefaultActionRepository;
import fr.ixsalix.spring.identity.repository.DefaultApplicationRepository;
import fr.ixsalix.spring.identity.repository.DefaultPermissionRepository;
import fr.ixsalix.spring.identity.repository.DefaultUserRepository;
import fr.ixsalix.spring.identity.support.beans.SecurityBean;
import fr.ixsalix.spring.identity.support.properties.ActionsProperties;
import fr.ixsalix.spring.identity.support.properties.TargetProperties;
import fr.ixsalix.spring.post.initialize.annotation.PostInitialize;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Host of the {@code @EnableIdentity} start. Its one own job: a first user admin/admin holding a
 * permission for every check, since nothing else can create a first user.
 */
@Configuration
@EnableAutoConfiguration
@EnableIdentity
public class IdentityExampleApplication {

    /**
     * Action keys paired with every entry of TARGETS, giving 4 × 6 = 24 permissions. Each key is
     * passed both to securityBean for the code and to actionsProperties for the stored action's
     * name.
     */
    private static final String[] ACTIONS = { "create", "read", "update", "delete" };
    /**
     * Target keys, each mapped through targetProperties to the name of a stored application.
     */
    private static final String[] TARGETS = { "actions", "applications", "groups", "permissions", "roles", "users" };

    /**
     * Gives the permission code for an action and target pair, the same code the library's checks
     * look for.
     */
    @Autowired
    private SecurityBean securityBean;
    @Autowired
    private ActionsProperties actionsProperties;
    @Autowired
    private TargetProperties targetProperties;
    @Autowired
    private DefaultActionRepository actionRepository;
    @Autowired
    private DefaultApplicationRepository applicationRepository;
    @Autowired
    private DefaultPermissionRepository permissionRepository;
    @Autowired
    private DefaultUserRepository userRepository;
    @Autowired
    private PasswordEncoder passwordEncoder;

    /**
     * Runs the whole context, and with it the post-initialize step below.
     */
    public static void main(String[] args) {
        SpringApplication.run(IdentityExampleApplication.class, args);
    }

    // After the library's initializers (orders 1 and 2) have stored actions and applications.
    @PostInitialize(order = 3)
    public void createAdmin() {
        // One user is built in memory and saved only after all its permissions are saved, so it
        // points at stored rows.
        DefaultUser admin = new DefaultUser();
        admin.setLogin("admin");
        // Only the encoded form is stored; the login page checks the typed password against it
        // through the same encoder.
        admin.setPassword(passwordEncoder.encode("admin"));
        for (String action : ACTIONS) {
            for (String target : TARGETS) {
                // Each permission is saved first and the stored copy is added, so the user's list
                // refers to persisted entities. The application and action come from findByName on
                // the mapped names, which is why order 3 must follow the initializers.
                admin.getPermissions().add(permissionRepository.save(new DefaultPermission(
                        securityBean.getPermission(action, target), "Administrator",
                        applicationRepository.findByName(targetProperties.getTarget(target)),
                        actionRepository.findByName(actionsProperties.getAction(action)))));
            }
        }
        // Saving the user stores the links to all 24 permissions.
        userRepository.save(admin);
    }
}
