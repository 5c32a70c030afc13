/*
 * A File that shows backup files as .xrp files: getName and getAbsolutePath cut each result at the
 * first LockedFile.BACKUP_SUFFIX and append ".xrp".
 */
package com.raltalin.jpm.util;

import java.io.File;

public class CustomNameFile extends File {
	
	private static final long serialVersionUID = 1L;
	
	
	public CustomNameFile(File pathname) {
		super(pathname.getAbsolutePath());
	}
	
	
	public CustomNameFile(String pathname) {
		super(pathname);
	}
	
	
	public String getAbsolutePath() {
		return getCustomName(super.getAbsolutePath());
	}
	
	
	public String getName() {
		return getCustomName(super.getName());
	}
	
	
	private String getCustomName(String theName) {
		// Backup files are shown as xrp files, so don't show the ".backup.rpb" extension
		int pos = theName.indexOf(LockedFile.BACKUP_SUFFIX);
		// For example "/a/plan.backup.rpb" becomes "/a/plan.xrp". A name without the suffix is
		// returned unchanged.
		if (pos != -1)
			theName = theName.substring(0, pos) + ".xrp";
		
		return theName;
	}
}
