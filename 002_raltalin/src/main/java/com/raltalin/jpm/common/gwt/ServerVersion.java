/*
 * Describes one stored version: the user id and username, a uniqueId, a friendlyOrderNumber, a
 * date and a comment. Its natural order sorts by uniqueId descending, so sorting a list puts the
 * highest id first.
 */
package com.raltalin.jpm.common.gwt;

import java.io.Serializable;
import java.util.Date;

public class ServerVersion implements Serializable, Comparable{
	private static final long serialVersionUID = 1L;
	
	private long userId;
	private String username;
	private long uniqueId;
	private long friendlyOrderNumber;
	
	private Date versionDate;
	
	private String comment;
	
	@SuppressWarnings("unused")
	private ServerVersion(){}
	
	public ServerVersion(long userId, String username, long uniqueId, long friendlyOrderNumber, Date date, String comment) {
		this.userId=userId;
		this.username=username;
		this.comment=comment;
		this.friendlyOrderNumber=friendlyOrderNumber;
		this.uniqueId=uniqueId;
		this.versionDate=date;
	}
	
	public long getFriendlyOrderNumber() {
		return friendlyOrderNumber;
	}
	
	public void setFriendlyOrderNumber(long friendlyOrderNumber) {
		this.friendlyOrderNumber = friendlyOrderNumber;
	}
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getUniqueId() {
		return uniqueId;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	/**
	 * The comparison is reversed: for ids 5 and 9, comparing 5 with 9 returns 1, so 9 sorts first,
	 * and equal ids give 0. Using < and > instead of subtracting avoids long overflow. Any
	 * argument that is not a ServerVersion fails the cast with ClassCastException.
	 */
	public int compareTo(Object o) {
		ServerVersion server = (ServerVersion) o;
		if (this.uniqueId < server.uniqueId) return 1;
		if (this.uniqueId > server.uniqueId) return -1;
		return 0;
	}

	public Date getVersionDate() {
		return versionDate;
	}
}
