/*
 * Wraps a File so that getName and getAbsolutePath hide a ".backup" marker, while other File
 * methods such as getPath still see the real path.
 */
package com.raltalin.util;

import java.io.File;

public class CustomNameFile extends File {

	public CustomNameFile(File file) {
		super(file.getAbsolutePath());
	}

	public CustomNameFile(String pathName) {
		super(pathName);
	}

	public String getAbsolutePath() {
		String name = super.getAbsolutePath();
		return getCustomName(name);
	}

	public String getName() {
		String name = super.getName();
		return getCustomName(name);
	}

	/**
	 * Remove .backup in the filename, keeping the last four characters
	 * (the extension).
	 */
	private String getCustomName(String name) {
		int index = name.indexOf(".backup");
		if (index != -1) {
			// Keeps the text before the first ".backup" plus the final four characters, so
			// "a.backup.txt" (index 1) becomes "a" + ".txt" = "a.txt".
			name = name.substring(0, index)
					+ name.substring(name.length()
							- 4);
		}
		return name;
	}

}
