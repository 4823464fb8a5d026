package fr.ixsalix.spring.identity.contract.support.rest;

import java.io.Serializable;

/**
 * Contract of a REST controller of {@code T} resources identified by {@code I}, as implemented by
 * {@code AbstractRestController}.
 *
 * @param <T> class of object managed by Rest Controller
 * @param <I> class of primary key
 */
public interface RestController<T, I extends Serializable> {

}
