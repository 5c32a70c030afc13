/*
 * Describes a global user role as a numeric id, a name, a description and two right lists. The id
 * alone decides equality and the is-checks. The constructor copies the given rights into both
 * lists, so maxRights sets the ceiling and rights holds the granted subset. addRight, clone and
 * getRights all filter against maxRights; removeRight shrinks only the granted list. The
 * predefined roles are shared static instances built from Right's maximum right sets.
 */
package com.raltalin.jpm.common.gwt.role;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Represent global user's role
 */
public class Role
    implements Serializable, Cloneable {
    private static final long serialVersionUID = 1;

    /**
     * Long.MIN_VALUE keeps the empty role's id apart from the small non-negative ids 0 to 6
     * declared below.
     */
    public static final long EMPTY_ROLE_ID = Long.MIN_VALUE;

    public static final long ADMINISTRATOR_ID = 0;
    public static final long PROJECT_MANAGER_ID = 1;
    public static final long STAKEHOLDER_ID = 2;
    public static final long RESOURCE_ID = 3;
    public static final long ADMIN_PM = 4;
    public static final long ADMIN_STAKEHOLDER = 5;
    public static final long ADMIN_RESOURCE = 6;


    public static final Role EMPTY_ROLE = new Role(EMPTY_ROLE_ID, "", "No role assigned", new Right[] {});

    public static final Role ADMINISTRATOR =
        new Role(ADMINISTRATOR_ID, "Administrator", "System's administrator", Right.maxAdminRights);
    public static final Role PROJECT_MANAGER =
        new Role(PROJECT_MANAGER_ID, "Global Project Manager", "User has can see/change all projects",
                 Right.maxPMRights);
    public static final Role STAKEHOLDER =
        new Role(STAKEHOLDER_ID, "Global Stakeholder", "User can see all projects", Right.maxStakeholderRights);
    public static final Role RESOURCE =
        new Role(RESOURCE_ID, "Resource", "User can only see his assignments", Right.maxResourceRights);

    /**
     * Combined role built from ADMINISTRATOR and PROJECT_MANAGER under id ADMIN_PM (4), rather
     * than from a right list.
     */
    public static final CustomRole Admin_PM =
        new CustomRole(Long.valueOf(ADMIN_PM), "Administrator, Global Project Manager",
                       "User is both an Administrator and a Global Project Manager",
                       new Role[] { ADMINISTRATOR, PROJECT_MANAGER }, true);

    protected long uniqueId;
    protected String name;
    protected String roleDescription;
    /**
     * Granted rights. Only addRight and removeRight change this list after construction, and
     * addRight admits only rights present in maxRights.
     */
    protected List<Right> rights;
    /**
     * Ceiling of rights for this role, filled once by the constructor; getMaxRights returns this
     * live list, not a copy, so callers can alter the ceiling.
     */
    protected List<Right> maxRights;
    /**
     * No method in Role changes this flag, so a plain Role always reports itself as predefined.
     */
    protected boolean predefinedRole = true;

    private Role() {

    }

    /**
     * Both lists start as separate Vectors holding the same rights in input order; a null list
     * gives a role with no rights at all.
     */
    protected Role(Long id, String name, String roleDescription, List<Right> rights) {

        uniqueId = id.longValue();
        this.name = name;
        this.roleDescription = roleDescription;
        this.rights = new Vector<Right>();
        this.maxRights = new Vector<Right>();

        if (rights != null) {
            for (Right r : rights) {
                // Duplicates are detected against the list being filled: for input [A, B, A], A
                // and B are added and the second A throws.
                if (this.maxRights.contains(r)) {
                    throw new RuntimeException("Internal error: Duplicate right: " + r.getName());
                } else {
                    this.rights.add(r);
                    this.maxRights.add(r);
                }
            }
        }
    }

    protected Role(long id, String name, String roleDescription, Right[] rights) {

        this(Long.valueOf(id), name, roleDescription, toList(rights));
    }

    public List<Right> getMaxRights() {

        return maxRights;
    }

    /**
     * Walks the granted list and keeps only entries still present in maxRights, returning a new
     * LinkedList in granted order, so editing the result does not touch the role.
     */
    public List<Right> getRights() {
        List<Right> result = new LinkedList<Right>();
        List<Right> rights = getMaxRights();

        for (Right right : this.rights) {
            if (rights.contains(right)) {
                result.add(right);
            }
        }
        return result;
    }

    /**
     * Returns false only when the right lies outside maxRights. A right that is already granted
     * returns true without being added again, so this path never creates duplicates.
     */
    public boolean addRight(Right right) {
        // Right can be added to role only if it is exists in maxRights
        if (!getMaxRights().contains(right)) {
            return false;
        } else {
            if (!rights.contains(right)) {
                rights.add(right);
            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * Matches by right name and removes only the first match from rights, leaving maxRights intact
     * so addRight can grant it again. A null name or no match returns false. Returning straight
     * from inside the loop means the removal never disturbs a continuing iteration.
     */
    public boolean removeRight(String right) {
        for (Right r : rights) {
            if (right != null && right.equals(r.getName())) {
                return rights.remove(r);
            }
        }
        return false;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return roleDescription;
    }

    public void setDescription(String roleDescription) {
        this.roleDescription = roleDescription;
    }


    @Override
    public Object clone() {

        // The constructor copies maxRights into both lists of the copy, so rights is then reset
        // and refilled through addRight; the clone ends up granting exactly the original's rights
        // that lie within maxRights.
        Role role = new Role(Long.valueOf(this.uniqueId), name, roleDescription, this.maxRights);
        role.rights = new Vector<Right>();

        for (Right r : this.rights) {
            role.addRight(r);
        }
        return role;
    }

    private final static List<Right> toList(Right[] rights) {

        List<Right> list = new Vector<Right>();

        for (Right r : rights) {
            list.add(r);
        }

        return list;
    }

    /**
     * Role's own check compares the id only, so an id of ADMIN_PM (4) gives false here.
     */
    public boolean isAdmin() {
        return this.uniqueId == ADMINISTRATOR_ID;
    }

    public boolean isResource() {
        if (this.uniqueId == RESOURCE_ID) {
            return true;
        }
        return false;
    }

    public boolean isStakeholder() {
        if (this.uniqueId == STAKEHOLDER_ID) {
            return true;
        }
        return false;
    }

    public boolean isProjectManager() {
        return this.uniqueId == PROJECT_MANAGER_ID;
    }

    /**
     * Equality rests on uniqueId alone: two roles with id 3 but different names or rights compare
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            Role r2 = (Role)obj;
            return (this.uniqueId == r2.uniqueId);
        }
        return false;
    }


    /**
     * A plain role reports itself as its single member; printData lists role names through this
     * method.
     */
    public List<Role> getRoles() {
        List<Role> roles = new LinkedList<Role>();
        roles.add(this);

        return roles;
    }

    public boolean isPredefinedRole() {
        return predefinedRole;
    }

    public void printData() {
        List<Role> rls = this.getRoles();
        System.out.println("Role name: " + this.getName());
        System.out.println("Roles:");

        for (Role r : rls) {
            System.out.print(r.getName() + " ; ");
        }

        List<Right> rgths = this.getRights();

        System.out.println("\nRights:");

        for (Right returnedRight : rgths) {
            System.out.println("   " + returnedRight.getCategory().getName() + " : " + returnedRight.getName());
        }
    }
}
