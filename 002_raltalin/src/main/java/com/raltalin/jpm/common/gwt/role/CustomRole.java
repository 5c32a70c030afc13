package com.raltalin.jpm.common.gwt.role;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Role that is made up of other roles. Its rights are the combined rights of the included roles.
 *
 */
public class CustomRole extends Role implements Serializable, Cloneable {

  private static final long serialVersionUID = 1L;

  /** List of roles to make up this CustomRole.<br> */
  protected List<Role> roles = new Vector<Role>();

  /**
   * Private Constructor for custom roles.
   * 
   * @param id unique ID of the role
   * @param roleName
   * @param roleDescription
   * @param predefinedRole flag if a role is predefined
   */
  private CustomRole(Long id, String roleName, String roleDescription, boolean predefinedRole) {
    super(id, roleName, roleDescription, null);
    // Created empty so the addRole and updateRights calls run by the public constructors find a
    // list to replace.
    maxRights = new Vector<Right>();
    this.predefinedRole = predefinedRole;
  }

  /**
   * Constructor for custom role.
   * 
   * @param id unique ID of the role
   * @param roleName
   * @param roleDescription
   * @param roles to be included in this custom role
   * @param predefinedRole flag if a role is predefined
   */
  public CustomRole(Long id, String roleName, String roleDescription, Role[] roles, boolean predefinedRole) {
    this(id, roleName, roleDescription, predefinedRole);
    for (Role aRole : roles) {
      addRole(aRole);
    }
    updateRights();
  }

  /**
   * Constructor for custom roles.
   * 
   * @param id
   * @param roleName
   * @param roleDescription
   * @param roles
   * @param predefinedRole flag if a role is predefined
   */
  public CustomRole(Long id, String roleName, String roleDescription, List<Role> roles, boolean predefinedRole) {
    this(id, roleName, roleDescription, predefinedRole);
    for (Role aRole : roles) {
      addRole(aRole);
    }
    updateRights();
  }

  /**
   * Default constructor.
   */
  public CustomRole() {
    // Long.MIN_VALUE matches IDGenerator.INVALID_ID, marking a role with no valid id yet.
    this(Long.valueOf(Long.MIN_VALUE), null, null, false);
  }

  /**
   * Returns a list of rights that make up this custom role.
   * 
   * @return List of rights
   */
  @Override
  public List<Right> getMaxRights() {
    // Rights are merged in role order with duplicates skipped, so roles with rights {A,B} and
    // {B,C} give [A,B,C]. A new list is built on every call.
    List<Right> list = new Vector<Right>();
    for (Role aRole : roles) {
      for (Right aRight : aRole.getMaxRights()) {
        if (!list.contains(aRight)) {
          list.add(aRight);
        }
      }
    }
    return list;
  }

  /**
   * Update the maximum rights of this customrole, based on its roles.<br>
   * 
   */
  private void updateRights() {
    // Both lists are rebuilt from the roles, so any rights set before through setRights are
    // discarded whenever a role is added or removed.
    maxRights = getMaxRights();
    rights = getMaxRights();
  }

  /**
   * Sets the list of rigths to be contained in this CustomRole.<br>
   * 
   * @param list
   */
  public void setRights(List<Right> list) {
    // Replaces the current rights rather than adding to them; an empty list leaves the role with
    // no rights.
    rights = new LinkedList<Right>();
    for (Right aRight : list) {
      addRight(aRight);
    }
  }

  /**
   * Adds the given role to this custom role. If the given role is already contained nothing happens.<br>
   * After adding the role all rights are updated using {@link #updateRights()}.
   * 
   * @param role
   */
  public void addRole(Role role) {
    // Only roles not already contained are added, so adding the same role twice keeps one entry
    // and skips the rights update.
    if (!roles.contains(role)) {
      roles.add(role);
    } else {
      return;
    }
    updateRights();
  }

  /**
   * Removes the given role from this custom role.
   * 
   * @param role
   */
  public void removeRole(Role role) {
    roles.remove(role);
    updateRights();
  }

  /**
   * Returns the roles currently contained in this custom role.<br>
   * 
   * @return list of roles.
   */
  @Override
  public List<Role> getRoles() {
    // Returns the live list, so changes through it bypass addRole and do not update the rights.
    return roles;
  }

  /**
   * Checks whether this CUstomRole is the Admin Role. This is done bs searching for an AdminRole inside the included
   * roles.
   * 
   * @return true if one of the included roles is an admin role, false otherwise.
   */
  @Override
  public boolean isAdmin() {
    // True if any contained role is an admin; with no roles it is false. The checks below follow
    // the same rule.
    for (Role aRole : roles) {
      if (aRole.isAdmin()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Check whether this CustomRole contains a resource role.
   * 
   */
  @Override
  public boolean isResource() {
    for (Role aRole : roles) {
      if (aRole.isResource()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks whether this CustomRole contains a stakeholder role.
   * 
   * @return true if one of the included roles is a stakeholder role, false otherwise.
   */
  @Override
  public boolean isStakeholder() {
    for (Role aRole : roles) {
      if (aRole.isStakeholder()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Check whether this CustomRole contains a project manager role.
   * 
   */
  @Override
  public boolean isProjectManager() {
    for (Role aRole : roles) {
      if (aRole.isProjectManager()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Object clone() {
    // The constructor copies the role list into a new Vector, so the clone's roles can change
    // without affecting this one.
    CustomRole obj = new CustomRole(Long.valueOf(uniqueId), name, roleDescription, roles, predefinedRole);
    // The constructor has set rights to the union of the roles' rights; this replaces it so the
    // clone keeps this role's current, possibly narrowed, rights.
    obj.rights = new Vector<Right>();
    for (Right aRight : rights) {
      obj.addRight(aRight);
    }
    return obj;
  }

}
