/*
 * Maps file types to ProjectIO handlers that the subclass's fillHash adds during construction;
 * getProjectIO returns null for an unregistered type.
 */
package com.raltalin.jpm.core.io;

import com.raltalin.jpm.core.io.FileType;

import java.util.Hashtable;
import java.util.Map;

public abstract class ProjectIOManager {
	protected Map typeToProjectIO;

	protected ProjectIOManager() {
		typeToProjectIO = new Hashtable();
		fillHash();
	}

	protected abstract void fillHash();

	public ProjectIO getProjectIO(FileType id) {
		ProjectIO projectIO;
		projectIO = (ProjectIO) typeToProjectIO.get(id);
		return projectIO;
	}
}
