/*
 * Registers the group business service for the default UUID-keyed DefaultGroup model as the bean
 * groupService. Its two setters override the parent's only to carry @Inject and @Named, so the
 * container injects the beans named groupRepository and roleService and hands each on to
 * AbstractGroupService.
 */
package fr.ixsalix.spring.identity.defaults.service;

import fr.ixsalix.spring.identity.defaults.repository.DefaultGroupRepository;
import fr.ixsalix.spring.identity.model.impl.DefaultGroup;
import fr.ixsalix.spring.identity.service.RoleService;
import fr.ixsalix.spring.identity.support.service.AbstractGroupService;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Défault group business service.
 * 
 */
@Named("groupService")
public class DefaultGroupService extends
		AbstractGroupService<DefaultGroup, UUID, DefaultGroupRepository> {

	@Named("groupRepository")
	@Inject
	@Override
	public void setRepository(DefaultGroupRepository groupRepository) {
		super.setRepository(groupRepository);
	}

	@Named("roleService")
	@Inject
	@Override
	public void setRoleService(RoleService roleService) {
		super.setRoleService(roleService);
	}

}
