/*
 * Carries an account's id, creation, last login and last trunk save dates, and a trial flag as a
 * Serializable value. Every license field, including the affiliate ID, is read and written through
 * one held LicenseLimits object rather than stored here, so these accessors act on whatever object
 * setLicenseLimits last installed.
 */
package com.raltalin.jpm.common.gwt.charge;

import java.io.Serializable;
import java.util.Date;

public class AccountInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a new LicenseLimits from its no-argument constructor: unlimited tasks and
	 * projects, 20 GB storage, and 100 users when BuildFlags.HOSTED is set, otherwise unlimited
	 * users.
	 */
	private LicenseLimits licenseLimits = new LicenseLimits();
	
	/**
	 * True until setExpiringTrial changes it; nothing else in this class touches it.
	 */
	private boolean expiringTrial = true;
	
	/**
	 * The date when a user successfully logged in
	 */
	private Date lastLoginDate;
	/**
	 * The date when the trunk repository was saved
	 */
	private Date lastTrunkSave;
	
	/**
	 * The unique id of this account
	 */
	private String accountId;

	private Date creationDate;
	
	/**
	 * Swaps the whole limits object, so values given earlier through the delegating license and
	 * per-view setters are not carried over; after passing null here, every delegating accessor
	 * throws NullPointerException.
	 */
	public void setLicenseLimits(LicenseLimits licenseLimits) {
		this.licenseLimits = licenseLimits;
	}
	
	public LicenseLimits getLicenseLimits() {
		return licenseLimits;
	}
	
	public void setLicenseTierName(String tierName) {
		licenseLimits.setTierName(tierName);
	}
	public void setLicenseExpireDate(Date expireDate) {
		this.licenseLimits.setLicenseExpireDate(expireDate);
	}
	public void setLicenseMaxProjects(long maxProjects) {
		licenseLimits.setLicenseMaxProjects(maxProjects);
	}
	public void setLicenseMaxTasks(long maxTasks) {
		licenseLimits.setLicenseMaxTasks(maxTasks);
	}
	public void setLicenseMaxUsers(long maxUsers) {
		licenseLimits.setLicenseMaxUsers(maxUsers);
	}
	public void setLicenseMaxStorage(long licenseMaxStorage) {
		licenseLimits.setLicenseMaxStorage(licenseMaxStorage);
	}
	public void setCrtCompanyWideTasks(long crtCompanyWideTasks) {
		licenseLimits.setCrtCompanyWideTasks(crtCompanyWideTasks);
	}
	public void setCrtCompanyWideProjects(long crtCompanyWideProjects) {
		licenseLimits.setCrtCompanyWideProjects(crtCompanyWideProjects);
	}
	/**
	 * Writes the LicenseLimits per-view task limit, which getMaxTasksPerView returns.
	 */
	public void setMaxTasksPerView(long maxMaxTaksPerView) {
		licenseLimits.setMaxTasksPerView(maxMaxTaksPerView);
	}
	public void setMaxProjectsPerView(long maxProjectsPerView) {
		licenseLimits.setMaxProjectsPerView(maxProjectsPerView);
	}
	
	/**
	 * Returns Long.MAX_VALUE when no limit was set, since that is the LicenseLimits default.
	 */
	public long getLicenseMaxProjects() {
		return licenseLimits.getLicenseMaxProjects();
	}
	
	public long getLicenseMaxTasks() {
		return licenseLimits.getLicenseMaxTasks();
	}
	
	public long getLicenseMaxUsers() {
		return licenseLimits.getLicenseMaxUsers();
	}
	
	public long getLicenseMaxStorage() {
		return licenseLimits.getLicenseMaxStorage();
	}
	
	public long getCrtCompanyWideTasks() {
		return licenseLimits.getCrtCompanyWideTasks();
	}
	
	public long getCrtCompanyWideProjects() {
		return licenseLimits.getCrtCompanyWideProjects();
	}
	
	public long getMaxTasksPerView() {
		return licenseLimits.getMaxTasksPerView();
	}
	
	public long getMaxProjectsPerView() {
		return licenseLimits.getMaxProjectsPerView();
	}
	
	public boolean isExpiringTrial() {
		return expiringTrial;
	}

	public void setExpiringTrial(boolean expiringTrial) {
		this.expiringTrial = expiringTrial;
	}

	public void setLastLoginDate(Date lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	public Date getLastLoginDate() {
		return lastLoginDate;
	}

	public Date getLastTrunkSave() {
		return lastTrunkSave;
	}
	
	public void setLastTrunkSave(Date lastTrunkSave) {
		this.lastTrunkSave = lastTrunkSave;
	}
	
	public String getAccountId() {
		return accountId;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getCreationDate() {
		return creationDate;
	}
	
	/**
	 * Stored on the LicenseLimits as the subscriber affiliate id, so it goes away with that object
	 * when setLicenseLimits replaces it.
	 */
	public void setAffiliateID(String affiliateID) {
		licenseLimits.setSubscriberAffiliateId(affiliateID);
	}
	
	public String getAffiliateID() {
		return licenseLimits.getSubscriberAffiliateId();
	}

}
