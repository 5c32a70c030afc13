/*
 * Fixed set of tiers, each giving a display name and its task, project, user and storage-byte
 * limits, in that constructor order.
 */
package com.raltalin.jpm.common.gwt.charge;

/**
 * Statically define the limits/values/capacity for the current product
 * for each possible tier
 */
public enum Tier {
	TIER_FREE ("Free", 100, 2, 2, 10 * 1024 * 1024),
	TIER1 ("Beginner", 700, 20, 5, 7L * 1024 * 1024 * 1024),
	/**
	 * The trailing L makes only the last multiply long: 15*1024*1024 = 15,728,640 fits in int, and
	 * times 1024L gives 16,106,127,360 bytes.
	 */
	TIER2 ("Master", 2000, 50, 5, 15 * 1024 * 1024 * 1024L),
	TIER3 ("Production", Long.MAX_VALUE, Long.MAX_VALUE, 5, 20 * 1024 * 1024 * 1024L);

	public String tierName;
	public long licenseMaxTasks;
	public long licenseMaxProjects; 
	public long licenseMaxUsers; 
	public long licenseMaxStorage; 
		
	Tier(String tierName, long maxTasks, long maxProjects,
			long maxUsers, long maxStorage) {
		this.tierName = tierName;
		this.licenseMaxTasks = maxTasks;
		this.licenseMaxProjects = maxProjects;
		this.licenseMaxUsers = maxUsers;
		this.licenseMaxStorage = maxStorage;
	}
	
}
