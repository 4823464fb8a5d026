package fr.ixsalix.spring.identity.model;

import java.io.Serializable;
import java.util.List;

/**
 * Interface representing a role.
 *
 * @param <I> the type of the Role identifier
 */
public interface Role<I extends Serializable> {

  /**
   * Returns the role identifier.
   *
   * @return the role identifier
   */
  I getId();

  /**
   * Sets the role identifier.
   *
   * @param id the role identifier to set
   */
  void setId(I id);

  /**
   * Returns the role name.
   *
   * @return the role name
   */
  String getName();

  /**
   * Sets the role name.
   *
   * @param name the role name to set
   */
  void setName(String name);

  /**
   * Returns the role permission list.
   *
   * @return the role permission list
   */
  List<Permission> getPermissions();
}
