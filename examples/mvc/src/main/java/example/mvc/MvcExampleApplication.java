/*
 * Starts a Spring Boot application with the identity MVC pages and the default repositories
 * switched on, then runs once at startup to seed an administrator. For each of 4 actions and 6
 * targets it builds a permission code from the injected identity map and saves the permission with
 * no application or action attached. The 24 saved permissions are then held by one saved user
 * whose password is encoded first.
 */
package example.mvc;

import fr.ixsalix.spring.identity.defaults.repository.DefaultPermissionRepository;
import fr.ixsalix.spring.identity.defaults.repository.DefaultUserRepository;
import fr.ixsalix.spring.identity.model.impl.DefaultPermission;
import fr.ixsalix.spring.identity.model.impl.DefaultUser;
import fr.ixsalix.spring.identity.mvc.annotation.EnableIdentityMvc;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Host of the {@code @EnableIdentityMvc} start. Its one own job: a first user admin/admin holding
 * a permission for every check, since nothing else can create a first user.
 */
@Configuration
@EnableAutoConfiguration
@EnableIdentityMvc(enableDefaults = true)
public class MvcExampleApplication implements CommandLineRunner {

    private static final String[] ACTIONS = { "create", "read", "update", "delete" };
    private static final String[] TARGETS = { "actions", "applications", "groups", "permissions", "roles", "users" };

    /**
     * Lookups for the code parts: the key pfx gives the prefix, and each action and target key
     * gives its segment.
     */
    @Resource(name = "identity")
    private Map<String, String> identity;
    @Autowired
    private DefaultPermissionRepository permissionRepository;
    @Autowired
    private DefaultUserRepository userRepository;
    @Autowired
    private PasswordEncoder passwordEncoder;

    public static void main(String[] args) {
        SpringApplication.run(MvcExampleApplication.class, args);
    }

    /**
     * CommandLineRunner calls this after the context is fully started, so the repositories and the
     * identity map are ready.
     */
    @Override
    public void run(String... args) {
        DefaultUser admin = new DefaultUser();
        admin.setLogin("admin");
        admin.setPassword(passwordEncoder.encode("admin"));
        for (String action : ACTIONS) {
            for (String target : TARGETS) {
                // Codes take the form prefix_action_target. The tests look up codes of this shape,
                // such as PERMISSION_READ_ROLE. A key missing from the map puts the text null in
                // the code, as Java string concatenation does.
                String code = identity.get("pfx") + "_" + identity.get(action) + "_" + identity.get(target);
                // Only the code matters here; the application and action links are left null.
                admin.getPermissions().add(permissionRepository.save(new DefaultPermission(code, "Administrator", null, null)));
            }
        }
        // Saved after its permissions, so the user links to stored rows.
        userRepository.save(admin);
    }
}
