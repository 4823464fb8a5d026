package fr.ixsalix.spring.identity.defaults.repository;

import fr.ixsalix.spring.identity.support.repository.AbstractActionRepository;
import fr.ixsalix.spring.identity.model.impl.DefaultAction;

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
