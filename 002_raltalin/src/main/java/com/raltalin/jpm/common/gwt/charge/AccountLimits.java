/*
 * Each account getter and setter delegates to its inherited license counterpart. The account names
 * and the license names therefore read and write the same storage, and setting the account expiry
 * also changes the license expiry. Only the project manager limit is held in this class.
 */
package com.raltalin.jpm.common.gwt.charge;

import java.util.Date;

/**
 * The limits of an account: the license limits under their account names, and the number of
 * project managers the account may have.
 */
public class AccountLimits extends LicenseLimits {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at Long.MAX_VALUE, so any count compared against it stays under the limit until a
	 * smaller one is set.
	 */
	private long accountMaxProjectManagers = Long.MAX_VALUE;

	public Date getAccountExpireDate() {
		return getLicenseExpireDate();
	}

	public void setAccountExpireDate(Date accountExpireDate) {
		setLicenseExpireDate(accountExpireDate);
	}

	public long getAccountMaxTasks() {
		return getLicenseMaxTasks();
	}

	public void setAccountMaxTasks(long maxTasks) {
		setLicenseMaxTasks(maxTasks);
	}

	public long getAccountMaxProjects() {
		return getLicenseMaxProjects();
	}

	public void setAccountMaxProjects(long maxProjects) {
		setLicenseMaxProjects(maxProjects);
	}

	public long getAccountMaxUsers() {
		return getLicenseMaxUsers();
	}

	public void setAccountMaxUsers(long maxUsers) {
		setLicenseMaxUsers(maxUsers);
	}

	/**
	 * Sets the inherited license storage limit.
	 */
	public void setAccountMaxStorage(long maxStorage) {
		setLicenseMaxStorage(maxStorage);
	}

	public long getAccountMaxProjectManagers() {
		return accountMaxProjectManagers;
	}

	public void setAccountMaxProjectManagers(long maxProjectManagers) {
		this.accountMaxProjectManagers = maxProjectManagers;
	}
}
