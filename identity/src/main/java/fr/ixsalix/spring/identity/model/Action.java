package fr.ixsalix.spring.identity.model;

import java.io.Serializable;

/**
 * Interface representing an action.
 *
 * @param <I> the type of the Action identifier
 */
public interface Action<I extends Serializable> {

  /**
   * Returns the action identifier.
   *
   * @return the action identifier
   */
  I getId();

  /**
   * Sets the action identifier.
   *
   * @param id the action identifier to set
   */
  void setId(I id);

  /**
   * Returns the action name.
   *
   * @return the action name
   */
  String getName();

  /**
   * Sets the action name.
   *
   * @param name the action name to set
   */
  void setName(String name);
}
