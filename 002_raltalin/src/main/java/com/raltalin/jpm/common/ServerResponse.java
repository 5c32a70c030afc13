/*
 * Reply to authentication that combines the ServerVersions negotiation fields with a session id
 * and the User. It has no setters, and it stores the lists as given without copying them, so later
 * changes the caller makes to those lists show through the getters.
 */
package com.raltalin.jpm.common;

import com.raltalin.jpm.common.gwt.User;

import java.io.Serializable;
import java.util.List;

public class ServerResponse implements ServerVersions, Serializable{

	private static final long serialVersionUID = 1L;
	private String preferredVersion;
	private List<String> acceptableVersions;
	private String serverVersion;
	private List<String> knownVersions;
	private String sessionId;
	private User user;
	
	/**
	 * The argument order differs from the field order: server version and known versions come
	 * first, then the preferred and acceptable versions, then the session id and user.
	 */
	public ServerResponse(String serverVersion, List<String> knownVersions,String preferredVersion,List<String> acceptableVersions, String sessionId, User user){
		this.sessionId=sessionId;
		this.serverVersion=serverVersion;
		this.knownVersions=knownVersions;

		this.preferredVersion=preferredVersion;
		this.acceptableVersions=acceptableVersions;
		
		this.user=user;
	}

	public User getUser() {
		return user;
	}

	public String getSessionId() {
		return sessionId;
	}
	public String getServerVersion() {
		return serverVersion;
	}

	public List<String> getKnownVersions() {
		return knownVersions;
	}

	public String getPreferredVersion() {
		return preferredVersion;
	}

	public List<String> getAcceptableVersions() {
		return acceptableVersions;
	}
}
