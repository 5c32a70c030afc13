/*
 * Serializable bean of plain getters and setters with no logic of its own. Every field starts at
 * its Java default until set: 0 for the id and null for the name, both dates, both managers and
 * the user list, so readers must allow for nulls. The manager name and the project manager user
 * are separate fields, and nothing here keeps them consistent.
 */
package com.raltalin.jpm.common.gwt;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Lightweight copy of a project task for the server side: identity, name, dates and the users
 * in charge of it or interested in it. Built by Task.fromTask.
 */
public class GwtTask implements Serializable {
	/**
	 * Fixed at 1; changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until setUniqueId is called.
	 */
	private long uniqueId;
	private String name;
	private Date startDate;
	private Date endDate;
	private String manager;
	private User projectManager;
	private List<User> interestedUsersList;

	public long getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public User getProjectManager() {
		return projectManager;
	}

	public void setProjectManager(User projectManager) {
		this.projectManager = projectManager;
	}

	/**
	 * Returns the stored list itself, so changes made through it show in this object.
	 */
	public List<User> getInterestedUsersList() {
		return interestedUsersList;
	}

	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	public void setInterestedUsersList(List<User> interestedUsersList) {
		this.interestedUsersList = interestedUsersList;
	}
}
