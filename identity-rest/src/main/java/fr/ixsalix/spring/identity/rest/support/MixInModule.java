package fr.ixsalix.spring.identity.rest.support;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.module.SimpleModule;

import fr.ixsalix.spring.identity.model.Group;
import fr.ixsalix.spring.identity.model.User;
import fr.ixsalix.spring.identity.model.impl.DefaultGroup;
import fr.ixsalix.spring.identity.model.impl.DefaultUser;

import java.util.List;

/**
 * Jackson module to mix in from {@link User} and {@link Group} some Jackson annotation.
 * <p/>
 * Mixins:
 * <ul>
 * <li>{@link DefaultUser}/{@link UserMixIn}</li>
 * <li>{@link DefaultGroup}/{@link GroupMixIn}</li>
 * </ul>
 */
public class MixInModule extends SimpleModule {

    public MixInModule() {
        super("MixInModule", new Version(1, 0, 0, null, null, null));
    }

    /**
     * Mixins add annotations without touching the model classes. They apply only to the default
     * classes, not to other User or Group implementations.
     */
    @Override
    public void setupModule(final SetupContext context) {
        // Together both mixins keep either list from being written, so serializing a user never
        // walks into its groups' users, and the reverse.
        context.setMixInAnnotations(DefaultUser.class, UserMixIn.class);
        context.setMixInAnnotations(DefaultGroup.class, GroupMixIn.class);
    }

    /**
     * Mixin to ignore {@code Group.getUsers()} to prevent deep serialization.
     */
    @SuppressWarnings("UnusedDeclaration")
    abstract class GroupMixIn {

        /**
         * The mixin method must match the target getter's name and signature, or the annotation is
         * not applied.
         */
        @JsonIgnore
        abstract List<User> getUsers();
    }

    /**
     * Mixin to ignore {@code User.getGroups()} to prevent deep serialization.
     */
    abstract class UserMixIn {

        @JsonIgnore
        abstract List<Group> getGroups();
    }
}
