/*
 * Record of a session's user id, repository id and description, together with a lastTime
 * timestamp.
 */
package com.raltalin.jpm.common;

import java.io.Serializable;

public class ServerSession implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long userId;
	private long lastTime;
	private String repositoryId;
	private String description;
	
	public ServerSession(Long userId, String repositoryId, String description){
		this.userId=userId;
		this.repositoryId=repositoryId;
		this.description=description;
		// lastTime starts at construction time in epoch milliseconds; after that, setLastTime is
		// the only way to change it.
		lastTime=System.currentTimeMillis();
	}
	
	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	
	public Long getUserId() {
		return userId;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public String getDescription() {
		return description;
	}
}
