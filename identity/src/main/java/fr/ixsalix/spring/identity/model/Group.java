package fr.ixsalix.spring.identity.model;

import java.io.Serializable;
import java.util.List;

/**
 * Interface representing a group.
 *
 * @param <I> the type of the Group identifier
 */
public interface Group<I extends Serializable> {

  /**
   * Returns the group identifier.
   *
   * @return the group identifier
   */
  I getId();

  /**
   * Sets the group identifier.
   *
   * @param id the group identifier to set
   */
  void setId(I id);

  /**
   * Returns the group name.
   *
   * @return the group name
   */
  String getName();

  /**
   * Sets the group name.
   *
   * @param name the group name to set
   */
  void setName(String name);

  /**
   * Returns the group permission list.
   *
   * @return the group permission list
   */
  List<Permission> getPermissions();

  /**
   * Returns the group group list.
   *
   * @return the group group list
   */
  List<Group> getGroups();

  /**
   * Returns the group user list.
   *
   * @return the group user list
   */
  List<User> getUsers();

  /**
   * Returns the group role list.
   *
   * @return the group role list
   */
  List<Role> getRoles();
}
