package fr.ixsalix.spring.identity.service;

import fr.ixsalix.spring.identity.model.Group;

import java.io.Serializable;

/**
 * Interface GroupService.
 *
 * @param <T> the generic type
 * @param <I> the generic type
 */
public interface GroupService<T extends Group<I>, I extends Serializable> extends CrudService<T, I> {

}
