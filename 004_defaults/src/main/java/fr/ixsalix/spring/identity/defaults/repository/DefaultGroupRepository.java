package fr.ixsalix.spring.identity.defaults.repository;

import fr.ixsalix.spring.identity.core.repository.AbstractGroupRepository;
import fr.ixsalix.spring.identity.defaults.model.DefaultGroup;

import java.util.UUID;

import javax.inject.Named;

/**
 * Défault group data repository.
 * 
 */
@Named("groupRepository")
public interface DefaultGroupRepository
		extends AbstractGroupRepository<DefaultGroup, UUID> {

}
