package fr.ixsalix.spring.identity.model;

import java.io.Serializable;

/**
 * Interface representing an application.
 *
 * @param <I> the type of the Application identifier
 */
public interface Application<I extends Serializable> {

  /**
   * Returns the application identifier.
   *
   * @return the application identifier
   */
  I getId();

  /**
   * Sets the application identifier.
   *
   * @param id the application identifier to set
   */
  void setId(I id);

  /**
   * Returns the application name.
   *
   * @return the application name
   */
  String getName();

  /**
   * Sets the application name.
   *
   * @param name the application name to set
   */
  void setName(String name);
}
