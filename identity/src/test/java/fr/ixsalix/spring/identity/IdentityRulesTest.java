/*
 * Unit tests, run without a Spring context, for three rules: how a user's permissions are
 * gathered, how SecurityBean builds a permission string from an action and a target, and how the
 * user service resolves a login. Dependencies are set by hand, through ReflectionTestUtils or a
 * Mockito repository, so each test runs in plain JUnit.
 */
package fr.ixsalix.spring.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import fr.ixsalix.spring.identity.model.Permission;
import fr.ixsalix.spring.identity.model.impl.DefaultGroup;
import fr.ixsalix.spring.identity.model.impl.DefaultPermission;
import fr.ixsalix.spring.identity.model.impl.DefaultRole;
import fr.ixsalix.spring.identity.model.impl.DefaultUser;
import fr.ixsalix.spring.identity.repository.DefaultUserRepository;
import fr.ixsalix.spring.identity.service.impl.DefaultUserService;
import fr.ixsalix.spring.identity.support.beans.SecurityBean;
import fr.ixsalix.spring.identity.support.properties.ActionsProperties;
import fr.ixsalix.spring.identity.support.properties.SecurityProperties;
import fr.ixsalix.spring.identity.support.properties.TargetProperties;
import fr.ixsalix.spring.identity.support.security.AbstractIdentityUserDetailsAdapter;
import fr.ixsalix.spring.identity.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.Test;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.test.util.ReflectionTestUtils;

public class IdentityRulesTest {

    /**
     * Builds a permission with only a code; the tests compare codes alone, so description,
     * application and action stay null.
     */
    private static DefaultPermission permission(String code) {
        return new DefaultPermission(code, null, null, null);
    }

    /**
     * Gives the user one permission on each path: direct, through a role, and two levels down
     * through a group whose parent holds both a permission and a role. The middle group has
     * nothing of its own, so FROM_PARENT_GROUP and FROM_PARENT_GROUP_ROLE appear only if parent
     * groups are followed.
     */
    @Test
    public void permissionsComeDirectlyThroughNestedGroupsAndRoles() {
        DefaultRole groupRole = new DefaultRole();
        groupRole.getPermissions().add(permission("FROM_PARENT_GROUP_ROLE"));
        DefaultGroup parent = new DefaultGroup();
        parent.getRoles().add(groupRole);
        parent.getPermissions().add(permission("FROM_PARENT_GROUP"));
        DefaultGroup group = new DefaultGroup();
        group.getGroups().add(parent);
        DefaultRole role = new DefaultRole();
        role.getPermissions().add(permission("FROM_ROLE"));
        DefaultUser user = new DefaultUser();
        user.getGroups().add(group);
        user.getRoles().add(role);
        user.getPermissions().add(permission("DIRECT"));

        List<String> codes = new ArrayList<String>();
        for (Permission permission : PermissionUtils.getPermissions(user)) {
            codes.add(permission.getCode());
        }
        List<String> expected = Arrays.asList("DIRECT", "FROM_PARENT_GROUP", "FROM_PARENT_GROUP_ROLE", "FROM_ROLE");
        // Going through a TreeSet sorts the codes and drops duplicates, so the check fixes which
        // codes appear, not their order or how often they occur.
        assertEquals(expected, new ArrayList<String>(new TreeSet<String>(codes)));

        TreeSet<String> authorities = new TreeSet<String>();
        // The adapter must report the same four codes as authorities, one authority per permission
        // code.
        for (GrantedAuthority authority : new AbstractIdentityUserDetailsAdapter<DefaultUser, UUID>(user).getAuthorities()) {
            authorities.add(authority.getAuthority());
        }
        assertEquals(expected, new ArrayList<String>(authorities));
    }

    /**
     * The expected strings join a prefix, the action label and the target label with underscores;
     * for example, create on users gives AUTHORITY_CREATE_USER under the default properties.
     */
    @Test
    public void securityBeanBuildsPermissionFromPrefixActionAndTarget() {
        SecurityBean securityBean = new SecurityBean();
        // In the application these fields are injected; here each one gets a fresh default
        // instance.
        ReflectionTestUtils.setField(securityBean, "actionsProperties", new ActionsProperties());
        ReflectionTestUtils.setField(securityBean, "targetProperties", new TargetProperties());
        ReflectionTestUtils.setField(securityBean, "securityProperties", new SecurityProperties());
        assertEquals("AUTHORITY_CREATE_USER", securityBean.getPermission("create", "users"));
        assertEquals("AUTHORITY_DELETE_ACTIONS", securityBean.getPermission("delete", "actions"));
        // ActionsProperties has no getExecute method, so getAction's reflective call fails and is
        // reported as IllegalArgumentException; reaching the next line means that rule broke.
        try {
            securityBean.getPermission("execute", "users");
            throw new AssertionError("unknown action");
        } catch (IllegalArgumentException expected) {
            // no getter for that name
        }
        try {
            // The same rule holds for targets: TargetProperties is expected to have no getter for
            // printers.
            securityBean.getPermission("read", "printers");
            throw new AssertionError("unknown target");
        } catch (IllegalArgumentException expected) {
            // no getter for that name
        }
    }

    /**
     * Mocks the repository's list result for zero, one and two users sharing a login; the service
     * must return the user only when the list has exactly one element.
     */
    @Test
    public void findByLoginAnswersOnlyALoginHeldOnce() {
        DefaultUserRepository repository = mock(DefaultUserRepository.class);
        DefaultUserService service = new DefaultUserService();
        service.setRepository(repository);
        DefaultUser user = new DefaultUser();
        when(repository.findByLogin("none")).thenReturn(Collections.<DefaultUser>emptyList());
        when(repository.findByLogin("one")).thenReturn(Arrays.asList(user));
        when(repository.findByLogin("two")).thenReturn(Arrays.asList(user, new DefaultUser()));
        assertNull(service.findByLogin("none"));
        assertSame(user, service.findByLogin("one"));
        // Two matches give null rather than the first user, so an ambiguous login resolves to no
        // user at all.
        assertNull(service.findByLogin("two"));
    }
}
