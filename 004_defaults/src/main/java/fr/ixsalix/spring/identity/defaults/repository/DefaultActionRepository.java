package fr.ixsalix.spring.identity.defaults.repository;

import fr.ixsalix.spring.identity.core.repository.AbstractActionRepository;
import fr.ixsalix.spring.identity.defaults.model.DefaultAction;

import java.util.UUID;

import javax.inject.Named;

/**
 * Défault action data repository.
 * 
 */
@Named("actionRepository")
public interface DefaultActionRepository
		extends AbstractActionRepository<DefaultAction, UUID> {

}
