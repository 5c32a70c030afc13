/*
 * Serializable record of one repository's id, creation date, validation flag, last-touch time and
 * last-save time. The copy constructor carries all five fields over by assignment. Both timestamps
 * default to the moment of construction, including for the no-argument constructor.
 */
package com.raltalin.jpm.common.gwt;

import java.io.Serializable;

public class RepositoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String repositoryId;
	
	/**
	 * Set when the object is built, unless a copy or setter replaces it.
	 */
	private java.util.Date creationDate = new java.util.Date();
	
	private boolean validated;
		
	private long lastTouchTimestamp = System.currentTimeMillis();

	/**
	 * Boxed, so it stays null until setLastSaved is called or a copy brings a value over.
	 */
	private Long lastSaved;
	
	public RepositoryInfo() {
		
	}
	
	public RepositoryInfo(String repositoryId) {
 		this.repositoryId = repositoryId;
	}
	
	/**
	 * The Date is assigned, not cloned, so both objects share one instance and changing it through
	 * one shows in the other.
	 */
	public RepositoryInfo(RepositoryInfo repInfo) {
		
		this.repositoryId = repInfo.repositoryId;
		
		this.creationDate = repInfo.creationDate;
		
		this.validated = repInfo.validated;
		
		this.lastTouchTimestamp = repInfo.lastTouchTimestamp;
		
		this.lastSaved = repInfo.lastSaved;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}

	public java.util.Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(java.util.Date creationDate) {
		this.creationDate = creationDate;
	}

	public boolean isValidated() {
		return validated;
	}

	public void setValidated(boolean validated) {
		this.validated = validated;
	}

	public void setStatus(String error) {
		
	}

	public long getLastTouchTimestamp() {
		return lastTouchTimestamp;
	}

	public void setLastTouchTimestamp(long lastTouchTimestamp) {
		this.lastTouchTimestamp = lastTouchTimestamp;
	}

	public void setLastSaved(Long lastSaved) {
		this.lastSaved = lastSaved;
	}

	public Long getLastSaved() {
		return lastSaved;
	}
	
}
