/*
 * Pairs each storage backend with a lowercase key that toString prints and get maps back.
 */
package com.raltalin.jpm.core.io;

/**
 * Storage is where to save and load project
 */
public enum StorageType {
	LOCAL("local"),
	DROPBOX("dropbox"),
	GDRIVE("gdrive"),
	SKYDRIVE("skydrive");

	private String text;

	StorageType(String t) {
		this.text = t;
	}

	@Override
	public String toString() {
		return text;
	}

	public static StorageType get(String text) {
		if (text.equals("local"))
			return LOCAL;
		if (text.equals("dropbox"))
			return DROPBOX;
		if (text.equals("gdrive"))
			return GDRIVE;
		if (text.equals("skydrive"))
			return SKYDRIVE;
		// Unmatched or differently cased text gives null; null text throws.
		return null;
	}
}
