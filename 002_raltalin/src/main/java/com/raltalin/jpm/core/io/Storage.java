package com.raltalin.jpm.core.io;

import java.io.File;
import java.io.Serializable;

/**
 * A place a project is loaded from and saved to: a local file, or a file in a cloud store, where
 * the absolute path is the store's own key (a Dropbox path, a Google Drive file id).
 */
public class Storage implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String name;
	protected String absolutePath;
	protected StorageType type;

	public Storage(File file) {
		// Uses the absolute path, so two Storage objects for one local file compare equal.
		this(file.getName(), file.getAbsolutePath(), StorageType.LOCAL);
	}

	public Storage(String name, String absolutePath, StorageType type) {
		this.name = name;
		this.absolutePath = absolutePath;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	/**
	 * The path feeds equals and hashCode. Don't change it while this storage is a key in a hash
	 * set or map.
	 */
	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public StorageType getType() {
		return type;
	}

	/**
	 * Two storages are the same place when type and path match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Storage)) {
			return false;
		}
		Storage other = (Storage) obj;
		// String.valueOf maps a null path to text, so two storages of the same type that both have
		// null paths are equal.
		return type == other.type && String.valueOf(absolutePath).equals(String.valueOf(other.absolutePath));
	}

	@Override
	public int hashCode() {
		// Hashes the path only. This agrees with equals, because equal storages always share a
		// path.
		return String.valueOf(absolutePath).hashCode();
	}

	/**
	 * The name, as lists show it.
	 */
	@Override
	public String toString() {
		return name;
	}
}
