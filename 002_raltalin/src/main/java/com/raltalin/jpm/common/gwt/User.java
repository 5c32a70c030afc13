/*
 * Account record holding names, credentials, a linked Resource, a Role and view and write flags. A
 * right counts only when it is in both the role's maximum set and its granted set. Two users are
 * equal when their uniqueId values match. isAdmin also passes id 0, which isSuperAdmin treats as
 * the super administrator, provided a role is set. Static helpers filter or count user lists by
 * role.
 */
package com.raltalin.jpm.common.gwt;

import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.common.gwt.role.Role;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class User implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private long uniqueId;
	
	private Resource resource;
	private String firstName;
	private String lastName;

	private String email;
	private String username;

	private String password;
	private boolean initialUser;
	private boolean view;
	private boolean write;

	public boolean notEnoughLicenses=false;

	public User() {
		super();
		// Starting at Long.MIN_VALUE instead of the default 0 keeps a new user from passing
		// isSuperAdmin, which tests for 0.
		uniqueId=Long.MIN_VALUE;
	}

	private Role role;

	/**
	 * A right found in getRights but not in getMaxRights gives false, and so does one found only
	 * in getMaxRights.
	 */
	public boolean hasRight(Right right){
		if(role.getMaxRights().contains(right)){
			return role.getRights().contains(right);
		}
		return false;
	}
	
	/**
	 * A null role is stored as Role.EMPTY_ROLE, so once setRole has been called the field is never
	 * null; before that first call it is null.
	 */
	public void setRole(Role role) {
		if (role==null){
			this.role = Role.EMPTY_ROLE;
		}
		else
			this.role = role;
	}

	public Role getRole() {
		if(role==null)
			return Role.EMPTY_ROLE;
		else
			return role;
	}

	/**
	 * Keeps only those granted rights that are also in the role's maximum set, and builds a new
	 * list on each call.
	 */
	public List<Right> getRights(){
		List<Right> userRights=new LinkedList<Right>();
		
		for(Right h:role.getRights()){
			if(hasRight(h))
				userRights.add(h);
		}
		
		return userRights;
	}
	
	public Long getResourceUniqueId() {
		return resource == null? null : resource.getUniqueId();
	}
	
	/**
	 * Replaces any linked Resource with a new one that holds only the id, so the old name and
	 * email are dropped.
	 */
	public void setResourceUniqueId(Long resourceUniqueId) {
		if (resourceUniqueId == null) {
			resource = null;
		} else {
			resource = new Resource(resourceUniqueId);
		}
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String string) {
		firstName = string;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String string) {
		lastName = string;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String string) {
		email = string;
	}

	public long getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(long id) {
		this.uniqueId=id;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}
	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAdmin(){
		// Needs a role object; once one is set, the super administrator passes even when the role
		// is not an admin role.
		return role!=null?(role.isAdmin()||isSuperAdmin()):false;
	}
	
	public boolean isResource(){
		return role!=null?(role.isResource()):false;
	}
	
	public boolean isStakeholder(){
		return role!=null?(role.isStakeholder()):false;
	}
	
	public boolean isProjectManager(){
		return role!=null?(role.isProjectManager()):false;
	}
	
	public boolean canHaveResourceAssociated(){
		return isResource()||isProjectManager()||isStakeholder();
	}
	
	public void setInitialUser(boolean b){
		initialUser=b;
	}
	
	public boolean isInitialUser(){
		return initialUser;
	}
	
	/**
	 * An administrator gets the administrator role, any other user no role.
	 */
	public void setAdmin(boolean admin){
		// Passing false goes through setRole(null), so the role becomes Role.EMPTY_ROLE rather
		// than null.
		setRole(admin ? Role.ADMINISTRATOR : null);
	}
	
	public void setView(boolean view){
		this.view=view;
	}
	
	public boolean isView(){
		return view;
	}
	
	public void setWrite(boolean write){
		this.write=write;
	}
	
	public boolean isWrite(){
		return write;
	}
	
	@Override
	public String toString() {
		return getCompleteName();
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Only uniqueId is compared, so two new users, both still at Long.MIN_VALUE, are equal;
		// hashCode uses the same field so the two stay consistent.
		if (obj == null) return false;
		if (obj instanceof User == false) return false;
		
		
		User other = (User)obj;
		
		return uniqueId==other.uniqueId;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XORing its high and low halves, the same scheme as
		// Long.hashCode.
		return (int)(uniqueId ^ (uniqueId >>> 32));
	}
	/**
	 * Joins first and last name with a space. A missing first name leaves a leading space, so null
	 * and "B" give " B"; if both are missing, the result is "".
	 */
	public String getCompleteName(){
		String name="";
		if(getFirstName()==null)
			name="";
		else
			name=getFirstName();
		if(getLastName()!=null)
			name+=" "+getLastName();
		
		return name;
	}
	
	public static List<User> getPMList(List<User> list){
		List<User> l = new Vector<User>();
		if (list!=null)
		for (User user:list) {
			if (user.isProjectManager()) l.add(user);
		}
		return l;
	}
	
	public static List<User> getStakeholdersList(List<User> list){
		List<User> l = new Vector<User>();
		for (User user:list) {
			if (user.isStakeholder()) l.add(user);
		}
		return l;
	}

	/**
	 * Returns the list's own instance that has the same uniqueId as the given user; a null user or
	 * no match gives null.
	 */
	public static User getUser(List<User> users, User user) {
		if (user!=null)
			for (User u:users)
				if (u.getUniqueId() == user.getUniqueId()) return u;
		return null;
	}

	public boolean isSuperAdmin() {
		return getUniqueId()==0;
	}

	public void setResource(Resource r) {
		resource = r;
	}
	
	public Resource getResource() {
		return resource;
	}

	public void setNotEnoughLicenses(boolean b) {
		notEnoughLicenses = b;
	}
	
	/**
	 * A user is found here only when both the role test and the uniqueId match hold, so a user
	 * listed under another role is not found.
	 */
	public final static boolean isInProjectManagers(User user, List<User> pmList) {
		for (User u:pmList) {
			if (u.isProjectManager() && u.getUniqueId() == user.getUniqueId()) return true;
		}
		return false;
	}	
	
	public final static boolean isInStakeholderList(User user, List<User> projectUsers) {
		for (User u:projectUsers) {
			if (u.isStakeholder() && u.getUniqueId()==user.getUniqueId())
				return true;
		}
		return false;
	}
	
	public final static boolean isInResourceList(User u, List<User> list) {
		for (User user:list) {
			if (user.isResource() && u.getUniqueId() == user.getUniqueId()) return true;
		}
		return false;
	}
	
	/**
	 * Counts by isAdmin, so the super administrator is included whenever a role is set.
	 */
	public final static int getAdminUsers(List<User> users) {
		int count = 0;
		for (User user:users) {
			if (user.isAdmin()) {
				count++;
			}
		}
		return count;
	}
	
	public final static int getProjectManagerUsers(List<User> users) {
		int count = 0;
		for (User user:users) {
			if (user.isProjectManager()) {
				count++;
			}
		}
		return count;
	}
	
	public final static int getStakeholderUsers(List<User> users) {
		int count = 0;
		for (User user:users) {
			if (user.isStakeholder()) {
				count++;
			}
		}
		return count;
	}
	
	public final static int getResourceUsers(List<User> users) {
		int count = 0;
		for (User user:users) {
			if (user.isResource()) {
				count++;
			}
		}
		return count;
	}
}
