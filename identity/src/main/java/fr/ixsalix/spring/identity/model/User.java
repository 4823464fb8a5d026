package fr.ixsalix.spring.identity.model;

import java.io.Serializable;
import java.util.List;

/**
 * Interface representing a user.
 *
 * @param <I> the type of the User identifier
 */
public interface User<I extends Serializable> {

  /**
   * Returns the user identifier.
   *
   * @return the user identifier
   */
  I getId();

  /**
   * Sets the user identifier.
   *
   * @param id the user identifier
   */
  void setId(I id);

  /**
   * Returns the user login.
   *
   * @return the user login
   */
  String getLogin();

  /**
   * Sets the user login.
   *
   * @param login the user login to set
   */
  void setLogin(String login);

  /**
   * Returns the user password.
   *
   * @return the user password
   */
  String getPassword();

  /**
   * Sets the user password.
   *
   * @param password the user password to set
   */
  void setPassword(String password);

  /**
   * Returns the user permission list.
   *
   * @return the user permission list
   */
  List<Permission> getPermissions();

  /**
   * Returns the user group list.
   *
   * @return the user group list
   */
  List<Group> getGroups();

  /**
   * Returns the user role list.
   *
   * @return the user role list
   */
  List<Role> getRoles();
}
