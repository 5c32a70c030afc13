package com.raltalin.jpm.core.io;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.exception.ProjectIOException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimeZone;

/**
 * Reads and writes a Company in one file format.
 */
public interface ProjectIO {

	/**
	 * Builds a Company from the stream; timeZone is passed to the loader.
	 */
	Company load(InputStream is, TimeZone timeZone) throws ProjectIOException;

	/**
	 * Save whole project
	 */
	void save(Company company, OutputStream os, boolean onlineAccess, User user) throws ProjectIOException;

	/**
	 * Save one task with  resources.
	 */
	void save(Task task, OutputStream os, boolean onlineAccess, User user) throws ProjectIOException;
}
