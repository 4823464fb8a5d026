package fr.ixsalix.spring.identity.model;

import java.io.Serializable;

/**
 * Interface representing a permission.
 *
 * @param <I> the type of the Permission identifier
 */
public interface Permission<I extends Serializable> {

  /**
   * Returns the permission identifier.
   *
   * @return the permission identifier
   */
  I getId();

  /**
   * Sets the permission identifier.
   *
   * @param id the permission identifier to set
   */
  void setId(I id);

  /**
   * Returns the permission code.
   *
   * @return the permission code
   */
  String getCode();

  /**
   * Sets the permission code.
   *
   * @param code the permission code to set
   */
  void setCode(String code);

  /**
   * Returns the permission application.
   *
   * @return the permission application
   */
  Application getApplication();

  /**
   * Sets the permission application.
   *
   * @param application the permission application to set
   */
  void setApplication(Application application);

  /**
   * Returns the permission action.
   *
   * @return the permission action
   */
  Action getAction();

  /**
   * Sets the permission action.
   *
   * @param action the permission action to set
   */
  void setAction(Action action);
}
