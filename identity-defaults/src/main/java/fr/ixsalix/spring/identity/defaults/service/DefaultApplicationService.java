/*
 * Registers the inherited application business logic as the bean applicationService, typed to
 * DefaultApplication with UUID keys; the single override exists so the container injects the
 * matching repository by name.
 */
package fr.ixsalix.spring.identity.defaults.service;

import fr.ixsalix.spring.identity.support.service.AbstractApplicationService;
import fr.ixsalix.spring.identity.model.impl.DefaultApplication;
import fr.ixsalix.spring.identity.defaults.repository.DefaultApplicationRepository;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Défault application business service.
 * 
 */
@Named("applicationService")
public class DefaultApplicationService extends
		AbstractApplicationService<DefaultApplication, UUID, DefaultApplicationRepository> {


	/**
	 * @param applicationRepository
	 *            the modelRepository to set
	 */
	@Named("applicationRepository")
	@Inject
	@Override
	public void setRepository(DefaultApplicationRepository applicationRepository) {
		// Receives the bean named applicationRepository and passes it unchanged to the inherited
		// setter.
		super.setRepository(applicationRepository);
	}

}
