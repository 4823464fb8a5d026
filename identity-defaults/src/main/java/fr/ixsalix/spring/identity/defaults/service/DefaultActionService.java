/*
 * Registers the inherited action business logic as the bean actionService, typed to DefaultAction
 * with UUID keys; its only member wires in the matching repository through setter injection.
 */
package fr.ixsalix.spring.identity.defaults.service;

import fr.ixsalix.spring.identity.support.service.AbstractActionService;
import fr.ixsalix.spring.identity.model.impl.DefaultAction;
import fr.ixsalix.spring.identity.defaults.repository.DefaultActionRepository;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Défault action business service.
 * 
 */
@Named("actionService")
public class DefaultActionService extends
		AbstractActionService<DefaultAction, UUID, DefaultActionRepository> {

	
	/**
	 * @param actionRepository
	 *            the modelRepository to set
	 */
	@Named("actionRepository")
	@Inject
	@Override
	public void setRepository(DefaultActionRepository actionRepository) {
		// The name qualifier picks the interface bean registered as actionRepository, which is
		// passed up unchanged.
		super.setRepository(actionRepository);
	}

}
