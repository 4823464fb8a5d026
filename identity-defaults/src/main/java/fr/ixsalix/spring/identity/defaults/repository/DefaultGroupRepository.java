package fr.ixsalix.spring.identity.defaults.repository;

import fr.ixsalix.spring.identity.support.repository.AbstractGroupRepository;
import fr.ixsalix.spring.identity.model.impl.DefaultGroup;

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
