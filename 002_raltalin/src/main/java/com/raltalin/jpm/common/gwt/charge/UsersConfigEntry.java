package com.raltalin.jpm.common.gwt.charge;

import java.io.Serializable;
import java.util.Date;

/**
 * Each instace of this class represents each one of the Configuration modes events
 * that happen to the Account, from a customer point of view. E.g. 
 * diferents instances of this class will be created when adding new Administrators, or 
 * removing new accepted Project manager privacy.
 * 
 */

public class UsersConfigEntry implements Comparable<UsersConfigEntry> ,Serializable {
	
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 1L; 
	
	/**
	 * Configuration Operations that lead to an account configuration modification
	 */
	public static final int REPOSITORY_CREATED = 0;
	/**
	 * Codes are spaced by 10; compare against these constants, not their order.
	 */
	public static final int START_MONTH = 10;
	public static final int USER_ADDED = 20;
	public static final int USER_UPDATED = 30;
	public static final int USER_REMOVED = 40;
	public static final int ROLE_UPDATED = 50;
	public static final int ROLE_REMOVED = 60;
	
	
		
	/**
	 * The UUID of this information
	 */
	protected String repositoryId;
	
	/**
	 * The Creation Date of this Information (the one that generated this UPDATE)
	 */
	protected Date   creationDate;
	
	/**
	 * The Creation Date of the SUBSEQUENT UPDATE entry (called as in TimePeriod Paradigm)
	 */
	protected Date   nextEntryCreationDate;
	
		
	/**
	 * A comment explaining which is the reason of this entry
	 */
	protected String comment;
	
	
	/**
	 * The Type of the operation non this account user configurations
	 * @see REPOSITORY_CREATED, START_MONTH, USER_ADDED, USER_UPDATED, 
	 */
	protected int operationCode;
	
	/**
	 * The Number of Project Managers that accepted pMPrivacy in JPM Repository
	 */
	protected int projectManagers;
	
	/**
	 * The Number of stakeholders that accepted pMPrivacy in JPM Repository (those ones that do not have Res/Admin roles within JPM)
	 */
	protected int stakeholders;
	
	
	/**
	 * The Number of resources within JPM Repository
	 */
	protected int resources;
	
	
	/**
	 * The Number of Administrators within the JPM Repository
	 */
	protected int admins;
	
	
	
	/**
	 * The Rating Units associated with this configuration
	 */
	protected double pmRatingUnits; 
	protected double stkhRatingUnits;
	protected double resRatingUnits;
	protected double adminRatingUnits;
	

	/**
	 * Default constructor
	 */
	public UsersConfigEntry() {
		super();
	}
	

	/**
	 * Copy Constructor for a UserConfigEntry, copying code in all the values
	 */
	public UsersConfigEntry(UsersConfigEntry userConfigEntry) {
		
		// Shallow copy: the Date objects are shared with the source, so mutating one changes both
		// entries.
		this.repositoryId=userConfigEntry.repositoryId;
		this.creationDate=userConfigEntry.creationDate;
		// nextEntryCreationDate is copied too, so a derived entry carries the source's next-entry
		// date until reset.
		this.nextEntryCreationDate=userConfigEntry.nextEntryCreationDate;
		this.comment=userConfigEntry.comment;
		this.operationCode=userConfigEntry.operationCode;
		this.admins=userConfigEntry.admins;
		this.projectManagers=userConfigEntry.projectManagers;
		this.stakeholders=userConfigEntry.stakeholders;
		this.resources=userConfigEntry.resources;
		this.pmRatingUnits=userConfigEntry.pmRatingUnits;
		this.stkhRatingUnits=userConfigEntry.stkhRatingUnits;
		this.resRatingUnits=userConfigEntry.resRatingUnits;
		this.adminRatingUnits=userConfigEntry.adminRatingUnits;
		return;
	}
	
	/**
	 * Copies the given entry, then sets the comment, operation code and creation date
	 */
	public UsersConfigEntry(UsersConfigEntry usConfEnt, String comment_,int operationCode,Date creationDate) {
		// Only comment, code and creation date differ; counts and rating units carry over from the
		// source entry.
		this(usConfEnt);
		this.comment=comment_;
		this.operationCode=operationCode;
		this.creationDate=creationDate;
	}
	
	/**
	 * Implements the ordering method by sorting Entry by date
	 * 
	 */
	public int compareTo(UsersConfigEntry usConfigEntry)
	{
		   // Orders by creationDate, which must be non-null on both entries; equal dates compare
		   // as 0.
		   if(creationDate.before(usConfigEntry.creationDate))
		         return -1;
		      else if(creationDate.after(usConfigEntry.creationDate))
		         return 1;
		      else
		          return 0;
	}


	
	/*--------------------------------------------------------------GETTERS/SETTERS------------------------------------- */

	/**
	 * @param repositoryId the repositoryId to set
	 */
	public void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}

	/**
	 * @return the repositoryId
	 */
	public String getRepositoryId() {
		return repositoryId;
	}

	/**
	 * @return the creationDate
	 */
	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * @param creationDate the creationDate to set
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	
	/**
	 * @return the nextEntryCreationDate
	 */
	public Date getNextEntryCreationDate() {
		return nextEntryCreationDate;
	}

	/**
	 * @param nextEntryCreationDate the nextEntryCreationDate to set
	 */
	public void setNextEntryCreationDate(Date nextEntryCreationDate) {
		this.nextEntryCreationDate = nextEntryCreationDate;
	}
	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}


	/**
	 * @return the projectManagers
	 */
	public int getProjectManagers() {
		return projectManagers;
	}

	/**
	 * @param projectManagers the projectManagers to set
	 */
	public void setProjectManagers(int projectManagers) {
		this.projectManagers = projectManagers;
	}

	/**
	 * @return the stakeholders
	 */
	public int getStakeholders() {
		return stakeholders;
	}

	/**
	 * @param stakeholders the stakeholders to set
	 */
	public void setStakeholders(int stakeholders) {
		this.stakeholders = stakeholders;
	}

	/**
	 * @return the resources
	 */
	public int getResources() {
		return resources;
	}

	/**
	 * @param resources the resources to set
	 */
	public void setResources(int resources) {
		this.resources = resources;
	}

	/**
	 * @return the admins
	 */
	public int getAdmins() {
		return admins;
	}

	/**
	 * @param admins the admins to set
	 */
	public void setAdmins(int admins) {
		this.admins = admins;
	}

	/**
	 * @return the pmRatingUnits
	 */
	public double getPmRatingUnits() {
		return pmRatingUnits;
	}

	/**
	 * @param pmRatingUnits the pmRatingUnits to set
	 */
	public void setPmRatingUnits(double pmRatingUnits) {
		this.pmRatingUnits = pmRatingUnits;
	}

	/**
	 * @return the stkhRatingUnits
	 */
	public double getStkhRatingUnits() {
		return stkhRatingUnits;
	}

	/**
	 * @param stkhRatingUnits the stkhRatingUnits to set
	 */
	public void setStkhRatingUnits(double stkhRatingUnits) {
		this.stkhRatingUnits = stkhRatingUnits;
	}

	/**
	 * @return the resRatingUnits
	 */
	public double getResRatingUnits() {
		return resRatingUnits;
	}

	/**
	 * @param resRatingUnits the resRatingUnits to set
	 */
	public void setResRatingUnits(double resRatingUnits) {
		this.resRatingUnits = resRatingUnits;
	}

	/**
	 * @return the adminRatingUnits
	 */
	public double getAdminRatingUnits() {
		return adminRatingUnits;
	}

	/**
	 * @param adminRatingUnits the adminRatingUnits to set
	 */
	public void setAdminRatingUnits(double adminRatingUnits) {
		this.adminRatingUnits = adminRatingUnits;
	}


	/**
	 * @return the operationCode
	 */
	public int getOperationCode() {
		return operationCode;
	}


	/**
	 * @param operationCode the operationCode to set
	 */
	public void setOperationCode(int operationCode) {
		this.operationCode = operationCode;
	}

	
}
