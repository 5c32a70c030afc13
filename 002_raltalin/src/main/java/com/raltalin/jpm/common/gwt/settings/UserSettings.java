/*
 * Keeps one user's default project id in a serializable object, with a clone that copies it into a
 * new instance.
 */
package com.raltalin.jpm.common.gwt.settings;

import java.io.Serializable;

public class UserSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays Long.MIN_VALUE until the setter is called.
	 */
	private long defaultProjectId = Long.MIN_VALUE;

	public UserSettings() {
	}

	public long getDefaultProjectId() {
		return defaultProjectId;
	}

	/**
	 * Unboxing the Long parameter throws NullPointerException when null is passed.
	 */
	public void setDefaultProjectId(Long defaultProjectId) {
		this.defaultProjectId = defaultProjectId;
	}

	@Override
	public Object clone() {
		UserSettings newSettings = new UserSettings();
		newSettings.defaultProjectId = defaultProjectId;
		return newSettings;
	}

}
