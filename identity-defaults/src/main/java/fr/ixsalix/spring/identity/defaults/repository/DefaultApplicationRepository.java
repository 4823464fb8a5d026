package fr.ixsalix.spring.identity.defaults.repository;

import fr.ixsalix.spring.identity.support.repository.AbstractApplicationRepository;
import fr.ixsalix.spring.identity.model.impl.DefaultApplication;

import java.util.UUID;

import javax.inject.Named;

/**
 * Défault application data repository.
 * 
 */
@Named("applicationRepository")
public interface DefaultApplicationRepository
		extends AbstractApplicationRepository<DefaultApplication, UUID> {

}
