/*
 * Binds the inherited user business logic to DefaultUser with UUID keys as the bean userService.
 * Each override carries injection annotations, so the container supplies by bean name the
 * repository, the group, application and role services and the password encoder. Each value is
 * then forwarded unchanged to the inherited setter.
 */
package fr.ixsalix.spring.identity.defaults.service;

import fr.ixsalix.spring.identity.service.ApplicationService;
import fr.ixsalix.spring.identity.service.GroupService;
import fr.ixsalix.spring.identity.service.RoleService;
import fr.ixsalix.spring.identity.support.service.AbstractUserService;
import fr.ixsalix.spring.identity.model.impl.DefaultUser;
import fr.ixsalix.spring.identity.defaults.repository.DefaultUserRepository;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Défault user business service.
 * 
 */
@Named("userService")
public class DefaultUserService extends
		AbstractUserService<DefaultUser, UUID, DefaultUserRepository> {

	/**
	 * The parameter is typed to DefaultUserRepository and resolved by the name userRepository.
	 */
	@Named("userRepository")
	@Inject
	@Override
	public void setRepository(DefaultUserRepository userRepository) {
		super.setRepository(userRepository);
	}

	@Named("groupService")
	@Inject
	@Override
	public void setGroupService(GroupService groupService) {
		super.setGroupService(groupService);
	}

	@Named("applicationService")
	@Inject
	@Override
	public void setApplicationService(ApplicationService applicationService) {
		super.setApplicationService(applicationService);
	}

	@Named("roleService")
	@Inject
	@Override
	public void setRoleService(RoleService roleService) {
		super.setRoleService(roleService);
	}

	
	/**
	 * Injected by name, so the context must define a bean called passwordEncoder.
	 */
	@Named("passwordEncoder")
	@Inject
	@Override
	public void setPasswordEncoder(PasswordEncoder passwordEncoder) {
		super.setPasswordEncoder(passwordEncoder);
	}
}
