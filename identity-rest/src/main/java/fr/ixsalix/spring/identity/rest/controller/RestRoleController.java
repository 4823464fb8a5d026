/*
 * Exposes role records over REST under a path built from the identity.rest.context and
 * identity.rest.views.role properties. Each CRUD handler re-declares an inherited one only to put
 * a @PreAuthorize check in front of it, then passes the call unchanged to the base class, which
 * works through the role service injected by setService. A second service, for users, backs the
 * one extra endpoint, which lists the users holding a given role. The startup check confirms that
 * this second service was injected.
 */
package fr.ixsalix.spring.identity.rest.controller;

import fr.ixsalix.spring.identity.contract.exception.NotFoundException;
import fr.ixsalix.spring.identity.service.RoleService;
import fr.ixsalix.spring.identity.service.UserService;
import fr.ixsalix.spring.identity.core.support.rest.AbstractRestController;
import fr.ixsalix.spring.identity.model.impl.DefaultRole;
import fr.ixsalix.spring.identity.model.impl.DefaultUser;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.data.domain.Page;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${identity.rest.context}/${identity.rest.views.role}")
public class RestRoleController extends AbstractRestController<DefaultRole, UUID, RoleService<DefaultRole, UUID>> {

   /**
    * Used only by findAllUsersWithRole. Because it is field-injected by the bean name userService
    * and not through a setter, afterPropertiesSet asserts it is present.
    */
   @Inject
   @Named("userService")
   private UserService<DefaultUser, UUID> userService;
   
   /**
    * Overridden so the injection annotations can pick the bean named roleService as the base
    * class's service.
    */
   @Override
   @Inject
   @Named("roleService")
   public void setService(final RoleService<DefaultRole, UUID> service)
   {
	   super.setService(service);
   }
   
   /**
    * The required authority is joined from entries of the bean named identity as
    * <pfx>_<create>_<roles>. The other handlers differ only in the action entry: read, update or
    * delete.
    */
   @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['create']).concat('_').concat(@identity['roles']))")
   @Override
   public DefaultRole create(@RequestBody DefaultRole resource) {
	   return super.create(resource);
   }
   
   @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['update']).concat('_').concat(@identity['roles']))")
   @Override
   public DefaultRole update(@PathVariable UUID id,
		   						@RequestBody DefaultRole resource)
   {
	   return super.update(id, resource);
   }
   
   @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['roles']))")
   @Override
   public Iterable<DefaultRole> findAll()
   {
	   return super.findAll();
   }
   
   @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['roles']))")
   @Override
   public Page<DefaultRole> findPaginated(@RequestParam(value = "page", required = false, defaultValue = "1") final Integer page,
           @RequestParam(value = "size", required = false, defaultValue = "10") final Integer size,
           @RequestParam(value = "direction", required = false, defaultValue = "") final String direction,
           @RequestParam(value = "properties", required = false) final String properties)
   {
	   return super.findPaginated(page, size, direction, properties);
   }
 
   @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['roles']))")
   @Override
   public DefaultRole findById(
		   @PathVariable UUID id) {
	   return super.findById(id);
   }
   
   @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['roles']))")
   @Override
   public Iterable<DefaultRole> findByIds (
		   @RequestParam("ids[]") final Set<UUID> ids) {

       // Values come from repeated query entries such as ids[]=a&ids[]=b. The parameter is
       // required, so binding already rejects a request that lacks it.
       Assert.notNull(ids, "ids list cannot be null");
	   return super.findByIds(ids);
   }

   @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['roles']))")
   @Override
   public void delete()
   {
	   // Takes no id and maps to the base class's no-argument delete, behind the same delete
	   // authority as the single-id variant.
	   super.delete();
   }

   @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['delete']).concat('_').concat(@identity['roles']))")
   @Override
   public void delete(
		   @PathVariable UUID id)
   {
	   super.delete(id);
   }
   
   @RequestMapping(method = RequestMethod.GET, value = "{name}/users")
   @PreAuthorize("hasRole(@identity['pfx'].concat('_').concat(@identity['read']).concat('_').concat(@identity['users']))")
   public List<DefaultUser> findAllUsersWithRole(
           @PathVariable("name") final String name) {

       // The single role name is wrapped in a one-element list for the multi-role lookup. A null
       // result becomes NotFoundException, while an empty list is returned as is.
       List<DefaultUser> users = userService.findAllUsersWithRoles(Arrays.asList(name));

       if (users == null) {
           throw new NotFoundException();
       }

       return users;
   }
   
   @Override
   @PostConstruct
   public void afterPropertiesSet()
   {
       // Runs the base class's checks first. It then fails startup with IllegalArgumentException
       // if the user service was not injected; @PostConstruct makes the container call it after
       // injection.
       super.afterPropertiesSet();
	   Assert.notNull(userService, "User Service can't be null. You should override the service setter method");
   }
}
