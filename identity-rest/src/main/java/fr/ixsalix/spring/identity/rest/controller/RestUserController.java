/*
 * Exposes user records over REST. The inherited CRUD handlers are re-declared only to add
 * @PreAuthorize checks on the users authorities before delegating to the base class. The extra
 * handlers address a user by login and call the injected user service to read or change that
 * user's roles, groups and permissions. The two "me" endpoints take the login from the Spring
 * Security context instead of the path. Lookups that return null become NotFoundException,
 * mutating endpoints answer 204 No Content, and at startup MixInModule is registered on the
 * Jackson converter's ObjectMapper.
 */
package fr.ixsalix.spring.identity.rest.controller;

import fr.ixsalix.spring.identity.contract.exception.NotFoundException;
import fr.ixsalix.spring.identity.model.Group;
import fr.ixsalix.spring.identity.model.Permission;
import fr.ixsalix.spring.identity.model.Role;
import fr.ixsalix.spring.identity.service.UserService;
import fr.ixsalix.spring.identity.core.support.rest.AbstractRestController;
import fr.ixsalix.spring.identity.core.utils.PermissionUtils;
import fr.ixsalix.spring.identity.model.impl.DefaultUser;
import fr.ixsalix.spring.identity.rest.support.MixInModule;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${identity.rest.context}/${identity.rest.views.user}")
public class RestUserController extends AbstractRestController<DefaultUser, UUID, UserService<DefaultUser, UUID>>{

    /**
     * Autowired by type. Its ObjectMapper receives MixInModule in afterPropertiesSet, which also
     * changes the JSON of everything else written through this converter.
     */
    @Autowired
    private MappingJackson2HttpMessageConverter httpMessageConverter;
   
    /**
     * Overridden so the bean named userService becomes the inherited service field, which every
     * custom handler below calls directly.
     */
    @Override
    @Inject
    @Named("userService")
    public void setService(final UserService<DefaultUser, UUID> service)
    {
 	   super.setService(service);
    }
    
    /**
     * The required authority is <pfx>_<create>_<users>, joined from the identity bean's entries.
     * The other handlers swap in the read, update or delete entry.
     */
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['users']))")
    @Override
    public DefaultUser create(@RequestBody DefaultUser resource){

 	   return super.create(resource);
    }

    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['users']))")
    @Override
    public DefaultUser update(
 		   @PathVariable UUID id, @RequestBody DefaultUser resource)
    {
 	   return super.update(id, resource);
    }

    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['users']))")
    @Override
    public Iterable<DefaultUser> findAll()
    {
 	   return super.findAll();
    }

    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['users']))")
    @Override
    public Page<DefaultUser> findPaginated(
 		   @RequestParam(value = "page", required = false, defaultValue = "1") final Integer page,
            @RequestParam(value = "size", required = false, defaultValue = "10") final Integer size,
            @RequestParam(value = "direction", required = false, defaultValue = "") final String direction,
            @RequestParam(value = "properties", required = false) final String properties){

 	   return super.findPaginated(page, size, direction, properties);
    }
 
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['users']))")
    @Override
    public DefaultUser findById(
 		   @PathVariable UUID id) {
 	   return super.findById(id);
    }
    
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['users']))")
    @Override
    public Iterable<DefaultUser> findByIds(
 		   @RequestParam("ids[]") final Set<UUID> ids) {

        // Filled from repeated ids[] query entries. The parameter is required, so binding already
        // rejects a request without it.
        Assert.notNull(ids, "ids list cannot be null");
 	   return super.findByIds(ids);
    }

    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['users']))")
    @Override
    public void delete()
    {
 	   // Maps to the base class's no-argument delete and is gated by the same delete authority as
 	   // the single-id variant.
 	   super.delete();
    }

    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['users']))")
    @Override
    public void delete(
 		   @PathVariable UUID id)
    {
 	   super.delete(id);
    }
    
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(method = RequestMethod.DELETE, value = "name/{login}/roles")
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['users']))")
    public void removeAllRoleFromUser(
            @PathVariable("login") final String login) {

    	List<Role> roles = service.getAllUserRoles(login);

        // A null role list means the user could not be resolved and is reported as not found. An
        // empty list skips the loop, and the response is still 204.
        if (roles == null) {
            throw new NotFoundException();
        }
        // Roles are removed one at a time by name, so a user holding three roles triggers three
        // removeRoleFromUser calls.
        for(Role r : roles)
        	service.removeRoleFromUser(login, r.getName());
    }

    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(method = RequestMethod.DELETE, value = "name/{login}/groups")
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['users']))")
    public void removeAllGroupFromUser(
            @PathVariable("login") final String login) {

    	List<Group> groups = service.getAllUserGroups(login);

        // This follows the same pattern as the role removal above: null gives 404, an empty list
        // does nothing, and each remaining group is removed by its name.
        if (groups == null) {
            throw new NotFoundException();
        }
        for(Group grp : groups)
        	service.removeGroupFromUser(login, grp.getName());
    }
    
    @RequestMapping(method = RequestMethod.GET, value = "login/{login}")
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['users']))")
    public DefaultUser getUserByLogin(@PathVariable("login") final String login){
    	DefaultUser user = service.findByLogin(login);

        // A null lookup becomes NotFoundException instead of an empty 200 response.
        if (user == null) {
            throw new NotFoundException();
        }
        return user;
    }
    
    
    
    @RequestMapping(method = RequestMethod.GET, value = "me")
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['users']))")
    public DefaultUser currentUser(){
    	SecurityContext securityContext = SecurityContextHolder.getContext();
        // The login comes from the authenticated principal, so this always returns the caller's
        // own record. Assert.notNull throws IllegalArgumentException if the name is null.
        String username = securityContext.getAuthentication().getName();
        Assert.notNull(username);
        DefaultUser user = service.findByLogin(username);
        if(user == null)
        	throw new NotFoundException();
    	// This is computed before the clear below because it is handed the same user object whose
    	// permission list is then emptied and refilled with the result.
    	List<Permission> permissions =  PermissionUtils.getPermissions(user);
        user.getPermissions().clear();
        user.getPermissions().addAll(permissions);
        // Groups are set to null on the returned object, so the response carries the merged
        // permissions but no group list.
        user.setGroups(null);
    	return user;
    }
    
    @RequestMapping(method = RequestMethod.PUT, value = "me")
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['users']))")
    public DefaultUser updateMe(@RequestBody final DefaultUser user){
    	SecurityContext securityContext = SecurityContextHolder.getContext();
    	String username = securityContext.getAuthentication().getName();
        Assert.notNull(username);
        // The body must carry the caller's own login. A different or null login fails with
        // IllegalArgumentException before any lookup, so this endpoint cannot edit another user's
        // record.
        Assert.isTrue(username.equals(user.getLogin()));
    	DefaultUser existingUser = service.findByLogin(username);
        if (existingUser == null) {
            throw new NotFoundException();
        }
        // Only the password is the caller's to change (an empty one keeps the stored password): the
        // caller's relations stay as they are.
        user.setId(existingUser.getId());
        user.setPermissions(existingUser.getPermissions());
        user.setGroups(existingUser.getGroups());
        user.setRoles(existingUser.getRoles());
        // The id copied from the stored record makes the update address the caller's record rather
        // than any id sent in the body. The result is whatever service.update returns.
        return service.update(user);
    }

    @RequestMapping(method = {RequestMethod.GET}, value = {"name/{login}/groups"})
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['users']))")
    public List<Group> getGroupsFromUser(@PathVariable("login") final String login)
    {
    		// Returns the service's list as is, without the null check the other lookups apply.
    		return service.getAllUserGroups(login);
    }

    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(method = {RequestMethod.PUT}, value = {"name/{login}/groups/{group}"})
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['users']))")
    public void addGroupToUser(@PathVariable("login") final String login, @PathVariable("group") final String group)
    {
    	// Both the user and the group are named by path segments, and a normal return answers 204.
    	service.addGroupToUser(login, group);
    }
    
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(method = {RequestMethod.DELETE}, value = {"name/{login}/groups/{groups}"})
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['users']))")
    public void removeGroupsForUser(
            @PathVariable("login") final String userLogin,
            @PathVariable("groups") final String groupName) {
    	service.removeGroupFromUser(userLogin, groupName);
    }

    @RequestMapping(method = RequestMethod.GET, value = "name/{login}/permissions")
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['users']))")
    public List<Permission> getPermissionsFromUser(@PathVariable("login") final String login)
    {
		// Null becomes NotFoundException, while an empty list is returned as a normal 200.
		List<Permission> permissions = service.getUserPermissions(login);
        if (permissions == null) {
            throw new NotFoundException();
        }
        return permissions;
    }

    @RequestMapping(method = RequestMethod.GET, value = "name/{login}/permissions/{application}")
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['users']))")
    public List<Permission> getPermissionsFromUserAndApplication(@PathVariable("login") final String login,
                                                           @PathVariable("application") final String application) {
        // Same as the handler above, but the service narrows the permissions to the named
        // application.
        final List<Permission> permissions = service.getUserPermissions(login, application);

        if (permissions == null) {
            throw new NotFoundException();
        }
        return permissions;
    }
    
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(method = {RequestMethod.PUT}, value = {"name/{login}/permissions/{permission}"})
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['users']))")
    public void addPermissionsToUser(
            @PathVariable("login") final String login,
            @PathVariable("permission") final Permission permission) {
    	// Spring has to convert the {permission} path segment into a Permission during binding,
    	// before this method runs.
    	service.addPermissionToUser(login, permission);
    }
    
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(method = {RequestMethod.DELETE}, value = {"name/{login}/permissions/{permission}"})
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['users']))")
    public void deletePermissionsFromUser(
            @PathVariable("login") final String login,
            @PathVariable("permission") final Permission permission) {
    	// Uses the same path-to-Permission binding as the add handler, under the delete authority
    	// instead of the update one.
    	service.removePermissionFromUser(login, permission);
    }
    
    
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(method = {RequestMethod.PUT}, value = {"name/{login}/roles/{role}"})
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['users']))")
    public void addRoleToUser(
            @PathVariable("login") final String login,
            @PathVariable("role") final String role) {
    	// The role is passed by name from the path, and a normal return answers 204.
    	service.addRoleToUser(login, role);
    }

    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(method = {RequestMethod.DELETE}, value = {"name/{login}/roles/{role}"})
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['users']))")
    public void removeRoleFromUser(
            @PathVariable("login") final String login,
            @PathVariable("role") final String role) {
    	service.removeRoleFromUser(login, role);
    }
    
    @RequestMapping(method = RequestMethod.GET, value = "name/{login}/roles")
    @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['users']))")
    public List<Role> getAllUserRoles(
            @PathVariable("login") final String login) {
    	// Returns the service's list directly, with no null check, unlike removeAllRoleFromUser,
    	// which calls the same lookup.
    	return service.getAllUserRoles(login);
    }
    
    
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @RequestMapping(method = RequestMethod.POST, value = "checkuser")
    public void authenticateUser(@RequestParam("user") final String username,
                                 @RequestParam("password") final String password) {
    	// Carries no @PreAuthorize, unlike every other handler here. Success answers 204 with no
    	// body, and a null result from the service for the login and password pair becomes
    	// NotFoundException.
    	DefaultUser user = service.authenticateUser(username, password);

        if (user == null) {
            throw new NotFoundException();
        }
    }
    
    @Override
    public void afterPropertiesSet()
    {
        // The base class's checks run first. A missing converter then fails with
        // IllegalArgumentException before MixInModule is registered on its ObjectMapper.
        super.afterPropertiesSet();
        Assert.notNull(httpMessageConverter, "Object Mapper can't be null. You should override the service setter method");
        this.httpMessageConverter.getObjectMapper().registerModule(new MixInModule());
    }
}
