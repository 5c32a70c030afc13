package com.raltalin.jpm.common.gwt.charge;

import com.raltalin.jpm.common.gwt.BuildFlags;

import java.io.Serializable;
import java.util.Date;

/**
 * This bean not only describes the subscription but also the limits
 */
public class LicenseLimits implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null stands for "no expiry". It is public and not final, and it is read when each instance
	 * is created.
	 */
	public static Date EXPIRE_MAX_VALUE = null;	
	
	/**
	 * Binary units: 1 MB is 1,048,576 bytes and 1 GB is 1,073,741,824 bytes.
	 */
	public static final long ONE_MEGABYTE = 1024L * 1024;
	public static final long ONE_GIGABYTE = 1024L * 1024 * 1024;
	
	/**
	 * Tier Name.
	 */
	private String tierName;

	/**
	 * Tier Expire date. Takes EXPIRE_MAX_VALUE by default.
	 */
	private Date licenseExpireDate = EXPIRE_MAX_VALUE;
	
	/**
	 * the subscriber values may be null
	 */
	private String subscriberFirstName = null;
	private String subscriberLastName = null;
	private String subscriberAffiliateId = null;
	private String subscriberCompanyName = null;
	
	/**
	 * the date when the first expiring warning should be shown
	 */
	private Date firstWarningDate = null;
	/**
	 * the date when the last expiring warning should be shown
	 */
	private Date finalWarningDate = null;
	
	/**
	 * The max number of task which can be created, changed, read.
	 */
	private long licenseMaxTasks = Long.MAX_VALUE;

	/**
	 * the max number of projects which can be created, changed, read.
	 */
	private long licenseMaxProjects = Long.MAX_VALUE;

	/**
	 * The max number of users which can be maintained.
	 */
	private long licenseMaxUsers = BuildFlags.HOSTED ? 100 : Long.MAX_VALUE;
	
	/**
	 * The max storage size, 20 GB by default
	 */
	private long licenseMaxStorage = 20L * ONE_GIGABYTE;
	
	/**
	 * crt value of the companywide tasks
	 */
	private long crtCompanyWideTasks;
	
	/**
	 * crt value of the projects
	 */
	private long crtCompanyWideProjects;
	
	/**
	 * The max number of tasks per view.
	 */
	private long maxMaxTaksPerView = Long.MAX_VALUE;
	
	/**
	 * The max number of projects per view.
	 */
	private long maxProjectsPerView = Long.MAX_VALUE;
	
	/**
	 * No argument is checked; the caller supplies any limits and a possibly null expiry.
	 */
	public LicenseLimits(String tierName, long licenseMaxTasks, 
			long licenseMaxProjects,
			long licenseMaxUsers, long licenseMaxStorage,
			Date licenseExpireDate) {
		this.tierName = tierName;
		this.licenseMaxTasks = licenseMaxTasks;
		this.licenseMaxProjects = licenseMaxProjects;
		this.licenseMaxUsers = licenseMaxUsers;
		this.licenseMaxStorage = licenseMaxStorage;
		this.licenseExpireDate = licenseExpireDate;
	}
	
	public LicenseLimits() {
		// These defaults match the field initializers: no task or project limit, 100 users in
		// hosted builds, 20 GB of storage (21,474,836,480 bytes) and no expiry.
		this(null, Long.MAX_VALUE, Long.MAX_VALUE,BuildFlags.HOSTED ? 100 : Long.MAX_VALUE, 
				20L * ONE_GIGABYTE, 
				EXPIRE_MAX_VALUE);
	}
	
	public Date getLicenseExpireDate() {
		return licenseExpireDate;
	}

	public void setLicenseExpireDate(Date licenseExpireDate) {
		this.licenseExpireDate = licenseExpireDate;
	}

	public long getLicenseMaxProjects() {
		return licenseMaxProjects;
	}

	public void setLicenseMaxProjects(long maxProjects) {
		this.licenseMaxProjects = maxProjects;
	}

	public long getLicenseMaxStorage() {
		return licenseMaxStorage;
	}

	public void setLicenseMaxStorage(long licenseMaxStorage) {
		this.licenseMaxStorage = licenseMaxStorage;
	}

	public long getLicenseMaxTasks() {
		return licenseMaxTasks;
	}

	public void setLicenseMaxTasks(long maxTasks) {
		this.licenseMaxTasks = maxTasks;
	}

	public long getCrtCompanyWideTasks() {
		return crtCompanyWideTasks;
	}

	public void setCrtCompanyWideTasks(long crtCompanyWideTasks) {
		this.crtCompanyWideTasks = crtCompanyWideTasks;
	}

	public long getCrtCompanyWideProjects() {
		return crtCompanyWideProjects;
	}

	public void setCrtCompanyWideProjects(long crtCompanyWideProjects) {
		this.crtCompanyWideProjects = crtCompanyWideProjects;
	}

	public long getMaxTasksPerView() {
		return maxMaxTaksPerView;
	}

	public void setMaxTasksPerView(long maxMaxTaksPerView) {
		this.maxMaxTaksPerView = maxMaxTaksPerView;
	}

	public long getMaxProjectsPerView() {
		return maxProjectsPerView;
	}

	public void setMaxProjectsPerView(long maxProjectsPerView) {
		this.maxProjectsPerView = maxProjectsPerView;
	}

	public long getLicenseMaxUsers() {
		return licenseMaxUsers;
	}

	public void setLicenseMaxUsers(long licenseMaxUsers) {
		this.licenseMaxUsers = licenseMaxUsers;
	}

	/**
	 * Calculate the number of days till the limit date.
	 * @return if limitDate == null, return Integer.MAX_VALUE, otherwise
	 * the number of days
	 */
	public static long daysToDate(Date limitDate) {
		if (limitDate != null) {
			long diff = limitDate.getTime() - System.currentTimeMillis();
			// Integer division truncates toward zero. 36 hours ahead gives 1, 12 hours past gives
			// 0, and dates further in the past give negative values.
			long diffDays = diff / (24 * 60 * 60 * 1000);
			return diffDays;
		}
		// A null date, meaning no expiry, reports Integer.MAX_VALUE days, widened to long.
		return Integer.MAX_VALUE;
	}

	/**
	 * A warning is due exactly when its date is set; the date's value is not compared with the
	 * current time.
	 */
	public boolean firstExpirationWarning() { 
		return firstWarningDate != null;
	}
	
	public Date getFirstWarningDate() {
		return firstWarningDate;
	}
	
	public void setFirstWarningDate(Date firstWarningDate) {
		this.firstWarningDate = firstWarningDate;
	}
	
	public Date getFinalWarningDate() {
		return finalWarningDate;
	}
	public void setFinalWarningDate(Date finalWarningDate) {
		this.finalWarningDate = finalWarningDate;
	}
	
	public boolean finalExpirationWarning() {
		return finalWarningDate != null;
	}

	public String getTierName() {
		return tierName;
	}

	public void setTierName(String tierName) {
		this.tierName = tierName;
	}

	public String getSubscriberFirstName() {
		return subscriberFirstName;
	}

	public void setSubscriberFirstName(String subscriberFirstName) {
		this.subscriberFirstName = subscriberFirstName;
	}

	public String getSubscriberLastName() {
		return subscriberLastName;
	}

	public void setSubscriberLastName(String subscriberLastName) {
		this.subscriberLastName = subscriberLastName;
	}

	public String getSubscriberCompanyName() {
		return subscriberCompanyName;
	}

	public void setSubscriberCompanyName(String subscriberCompanyName) {
		this.subscriberCompanyName = subscriberCompanyName;
	}
	
	public void setSubscriberAffiliateId(String subscriberAffiliateId) {
		this.subscriberAffiliateId = subscriberAffiliateId;
	}
	
	public String getSubscriberAffiliateId() {
		return subscriberAffiliateId;
	}
	
	/**
	 * The default tiers
	 */
	public static final Tier defaultTiers[] = {    
	    Tier.TIER_FREE, 
	    Tier.TIER1, 
	    Tier.TIER2, 
	    Tier.TIER3};
	
}
