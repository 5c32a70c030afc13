package com.raltalin.jpm.cloud;

import com.raltalin.jpm.core.io.Storage;

import java.io.InputStream;
import java.util.List;

/**
 * A cloud store projects are opened from and saved to, once the user has signed in.
 */
public interface StorageManager {

	/**
	 * The address where the user signs in and gets the authorization code for enable.
	 */
	String getAuthURL();

	/**
	 * The name of the account the user signed in with.
	 */
	String getAccountName();

	/**
	 * Turns the store on with the code from the sign-in page, or off with null.
	 */
	void enable(String authorizationCode) throws Exception;

	/**
	 * The project files of the store, each with the store's own key as its absolute path.
	 */
	List<Storage> getFiles();

	InputStream getInputStream(Storage storage);

	/**
	 * Uploads the file the caller wrote to the store's temporary file in the settings directory.
	 */
	void save(Storage storage) throws Exception;

	/**
	 * Whether the store is turned on.
	 */
	boolean isActive();

	boolean exists(Storage storage);
}
