/*
 * Serves group records over REST under identity.rest.context and identity.rest.views.group. It
 * adds endpoints addressed by group name for nested groups, permissions, roles and member users.
 * Inherited CRUD methods are overridden only to add role checks and then delegate to
 * AbstractRestController, which uses the GroupService set by setService. The name-based endpoints
 * call that service directly, except for the user list, which comes from a separate UserService. A
 * lookup that returns null becomes NotFoundException; changes answer 204 with no body. After
 * injection, afterPropertiesSet checks both extra fields and registers MixInModule on the JSON
 * converter's ObjectMapper.
 */
package fr.ixsalix.spring.identity.rest.controller;

import fr.ixsalix.spring.identity.contract.exception.NotFoundException;
import fr.ixsalix.spring.identity.model.Permission;
import fr.ixsalix.spring.identity.model.Role;
import fr.ixsalix.spring.identity.service.GroupService;
import fr.ixsalix.spring.identity.service.UserService;
import fr.ixsalix.spring.identity.core.support.rest.AbstractRestController;
import fr.ixsalix.spring.identity.model.impl.DefaultGroup;
import fr.ixsalix.spring.identity.model.impl.DefaultUser;
import fr.ixsalix.spring.identity.rest.support.MixInModule;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "${identity.rest.context}/${identity.rest.views.group}")
public class RestGroupController extends AbstractRestController<DefaultGroup, UUID, GroupService<DefaultGroup, UUID>> {

    /**
     * Filled by field injection with the bean named userService. Only getUsersFromGroup uses it.
     */
    @Inject
    @Named("userService")
    private UserService<DefaultUser, UUID> userService;

    /**
     * The JSON converter whose ObjectMapper receives MixInModule in afterPropertiesSet.
     */
    @Autowired
    private MappingJackson2HttpMessageConverter httpMessageConverter;

    @Override
    @Inject
    @Named("groupService")
    public void setService(GroupService<DefaultGroup, UUID> service) {
        super.setService(service);
    }

    /**
     * The role joins pfx, create and groups from the identity bean with underscores, for example
     * G, C and GR giving G_C_GR. Every method here uses this form and differs only in the middle
     * key.
     */
    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['groups']))")
    @Override
    public DefaultGroup create(@RequestBody DefaultGroup resource) {
        return super.create(resource);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['groups']))")
    @Override
    public DefaultGroup update(@PathVariable UUID id, @RequestBody DefaultGroup resource) {
        return super.update(id, resource);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['groups']))")
    @Override
    public Iterable<DefaultGroup> findAll() {
        return super.findAll();
    }

    /**
     * Missing parameters become page 1, size 10 and an empty direction; properties stays null. The
     * values are passed unchanged to the superclass.
     */
    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['groups']))")
    @Override
    public Page<DefaultGroup> findPaginated(@RequestParam(value = "page", required = false, defaultValue = "1") Integer page,
                                            @RequestParam(value = "size", required = false, defaultValue = "10") Integer size,
                                            @RequestParam(value = "direction", required = false, defaultValue = "") String direction,
                                            @RequestParam(value = "properties", required = false) String properties) {
        return super.findPaginated(page, size, direction, properties);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['groups']))")
    @Override
    public DefaultGroup findById(@PathVariable UUID id) {
        return super.findById(id);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['groups']))")
    @Override
    public Iterable<DefaultGroup> findByIds(@RequestParam("ids[]") Set<UUID> ids) {
        // Repeated ids[] values are merged by the Set. A null set is rejected with
        // IllegalArgumentException before delegation.
        Assert.notNull(ids, "ids list cannot be null");
        return super.findByIds(ids);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['groups']))")
    @Override
    public void delete() {
        super.delete();
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['groups']))")
    @Override
    public void delete(@PathVariable UUID id) {
        super.delete(id);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['groups']))")
    @RequestMapping(method = RequestMethod.GET, value = "name/{name}")
    public DefaultGroup getGroupByName(@PathVariable("name") String name) {
        // The service returns null for an unknown name, and that is turned into NotFoundException.
        DefaultGroup group = service.findByName(name);
        if (group == null) {
            throw new NotFoundException();
        }

        return group;
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['groups']))")
    @RequestMapping(method = RequestMethod.GET, value = "name/{name}/groups")
    public List<DefaultGroup> getGroupsFromGroups(@PathVariable("name") String name) {
        // No null check is made here, so whatever the service returns for an unknown name is sent
        // back as it is.
        return service.getGroupsFromGroup(name);
    }


    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['groups']))")
    @RequestMapping(method = RequestMethod.PUT, value = "name/{name}/groups/{group}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void addGroupToGroup(@PathVariable("name") String name, @PathVariable("group") String group) {
        // name is the group being changed and group is the one added to it. The call needs the
        // update role and returns 204 on success.
        service.addGroupToGroup(name, group);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['groups']))")
    @RequestMapping(method = RequestMethod.DELETE, value = "name/{name}/groups/{groups}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void removeGroupsForGroup(@PathVariable("name") String name, @PathVariable("groups") String groupName) {
        // The path variable groups is bound to groupName. Removing a nested group needs the delete
        // role, not the update role.
        service.removeGroupFromGroup(name, groupName);
    }


    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['groups']))")
    @RequestMapping(method = RequestMethod.GET, value = "/name/{name}/permissions")
    public List<Permission> getPermissionsFromGroup(@PathVariable("name") String name) {
        // Only the group's direct permissions are asked for. A null result becomes
        // NotFoundException, while an empty list is returned normally.
        List<Permission> permissions = service.getGroupDirectPermissions(name);
        if (permissions == null) {
            throw new NotFoundException();
        }

        return permissions;
    }

    /**
     * {permission} must be convertible from String to Permission by Spring's conversion, or the
     * request fails before this method runs.
     */
    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['groups']))")
    @RequestMapping(method = RequestMethod.PUT, value = "name/{name}/permissions/{permission}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void addPermissionsToGroup(@PathVariable("name") String name, @PathVariable("permission") Permission permission) {
        service.addPermissionToGroup(name, permission);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['groups']))")
    @RequestMapping(method = RequestMethod.DELETE, value = "name/{name}/permissions/{permission}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deletePermissionsFromGroup(@PathVariable("name") String name, @PathVariable("permission") Permission permission) {
        // permission is converted from the path just as in addPermissionsToGroup. The removal
        // needs the delete role.
        service.removePermissionFromGroup(name, permission);
    }

    /**
     * Resource to get the users of the group
     *
     * @param name the group name
     * @return the usersFromGroup list
     */
    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['groups']))")
    @RequestMapping(method = RequestMethod.GET, value = "name/{name}/users")
    public List<DefaultUser> getUsersFromGroup(@PathVariable("name") String name) {
        // Members are fetched through userService, not the group service. A null list becomes
        // NotFoundException.
        List<DefaultUser> usersFromGroup = userService.getUsersFromGroup(name);
        if (usersFromGroup == null) {
            throw new NotFoundException();
        }

        return usersFromGroup;
    }


    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['groups']))")
    @RequestMapping(method = RequestMethod.GET, value = "name/{name}/roles")
    public List<Role> getRolesFromGroup(@PathVariable("name") String name) {
        // A null from the service means the group is unknown and gives NotFoundException; an empty
        // list is returned as it is.
        List<Role> roles = service.getRolesFromGroup(name);
        if (roles == null) {
            throw new NotFoundException();
        }

        return roles;
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['groups']))")
    @RequestMapping(method = RequestMethod.PUT, value = "name/{name}/roles/{role}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void addRoleToGroup(@PathVariable("name") String name, @PathVariable("role") String role) {
        // role is passed as a plain name string, unlike permissions, which go through conversion.
        service.addRoleToGroup(name, role);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['groups']))")
    @RequestMapping(method = RequestMethod.DELETE, value = "name/{name}/roles/{role}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void removeRoleFromGroup(@PathVariable("name") String name, @PathVariable("role") String role) {
        service.removeRoleFromGroup(name, role);
    }

    @PreAuthorize(value = "hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['groups']))")
    @RequestMapping(method = RequestMethod.DELETE, value = "name/{name}/roles")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void removeAllRoleFromGroup(@PathVariable("name") String name) {
        // The roles are read first so that an unknown group gives NotFoundException before
        // anything is removed.
        List<Role> roles = service.getRolesFromGroup(name);
        if (roles == null) {
            throw new NotFoundException();
        }

        // Each role is removed by its name in its own service call, walking the list read above.
        // With an empty list no call is made and the response is still 204.
        for (Role r : roles) {
            service.removeRoleFromGroup(name, r.getName());
        }
    }

    @Override
    @PostConstruct
    public void afterPropertiesSet() {
        // The superclass checks run first, then this class checks the two fields it injects
        // itself.
        super.afterPropertiesSet();

        // Both assertions throw IllegalArgumentException at startup if injection left a field
        // null, so the failure appears before any request.
        Assert.notNull(userService, "User Service can't be null. You should override the service setter method");
        Assert.notNull(httpMessageConverter, "Object Mapper can't be null. You should override the service setter method");

        // Registering on the converter's own ObjectMapper changes how every body written by that
        // converter instance is serialised, not only this controller's.
        httpMessageConverter.getObjectMapper().registerModule(new MixInModule());
    }
}
