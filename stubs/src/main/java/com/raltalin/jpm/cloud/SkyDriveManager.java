/*
 * Stand-in for the SkyDrive (OneDrive) sign-in service, which no library here reaches: it never
 * signs in, so the store stays off, holds no files and finds none.
 */
package com.raltalin.jpm.cloud;

import com.raltalin.jpm.core.io.Storage;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class SkyDriveManager implements StorageManager {

	private static SkyDriveManager instance;

	private SkyDriveManager() {
	}

	public static SkyDriveManager getInstance() {
		if (instance == null) {
			instance = new SkyDriveManager();
		}
		return instance;
	}

	@Override
	public String getAuthURL() {
		return null;
	}

	@Override
	public String getAccountName() {
		return null;
	}

	@Override
	public void enable(String authorizationCode) throws Exception {
		if (authorizationCode != null) {
			throw new Exception("SkyDrive cannot be reached");
		}
	}

	@Override
	public List<Storage> getFiles() {
		return Collections.emptyList();
	}

	@Override
	public InputStream getInputStream(Storage storage) {
		return null;
	}

	@Override
	public void save(Storage storage) throws Exception {
		throw new Exception("SkyDrive cannot be reached");
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public boolean exists(Storage storage) {
		return false;
	}
}
