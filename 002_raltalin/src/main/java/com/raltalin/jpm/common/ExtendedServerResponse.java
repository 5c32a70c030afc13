/*
 * Adds a redirect URL and a session unique id to the server response; neither goes through the
 * parent's constructor.
 */
package com.raltalin.jpm.common;

import com.raltalin.jpm.common.gwt.User;

import java.util.List;

/**
 * Same as ServerResponse but also carries a redirect URL and a session unique id.
 */
public class ExtendedServerResponse extends ServerResponse {
	private static final long serialVersionUID = 1L;
	/**
	 * No constructor sets this field, so callers assign it directly.
	 */
	public String redirectURL;
	private String sessionUniqueId;
	
	/**
	 * Leaves the session unique id null until the setter is called.
	 */
	public ExtendedServerResponse( String serverVersion, List<String> knownVersions, String preferredVersion,
								List<String> acceptableVersions,String sessionId, User user) {
								super(serverVersion, knownVersions, preferredVersion, acceptableVersions, sessionId, user);
	}
	
	public ExtendedServerResponse( String sessionUniqueId) {
		// Passes null for every inherited value, so this response carries only the session unique
		// id.
		super(null, null, null, null, null, null);
		setSessionUniqueId(sessionUniqueId);
	}
	public void setSessionUniqueId(String sessionUniqueId) {
		this.sessionUniqueId = sessionUniqueId;
	}

	public String getSessionUniqueId() {
		return sessionUniqueId;
	}

}
