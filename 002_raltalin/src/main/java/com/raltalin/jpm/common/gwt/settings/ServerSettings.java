/*
 * Holds server-wide settings as a serializable value object: a completion-notification mode
 * string, three per-role completion flags, three per-role deadline flags with a day count, and a
 * repository version count. Callers read and write each field through plain getters and setters.
 * clone makes a field-by-field copy, so one instance can be edited without changing another.
 */
package com.raltalin.jpm.common.gwt.settings;

import java.io.Serializable;

/**
 * Declares Cloneable, but clone below builds the copy itself rather than calling Object.clone.
 */
public class ServerSettings implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * String values offered for completionNotification; the setter itself accepts any string.
	 */
	public static final String COMPLETION_ALWAYS = "always";
	public static final String COMPLETION_CHOOSE = "choose";
	public static final String COMPLETION_NEVER = "never";

	/* The minimum number of versions that can be configured */
	public final static Integer VERSIONS_NO_MIN = 5;
	
	/* The maximum number of versions that can be configured */
	public final static Integer VERSIONS_NO_MAX = 1000;
	
	/* Completion notification */
	protected String completionNotification;
	
	/**
	 * The Resource, Responsible and Pm completion flags are stored independently of each other and
	 * of the mode string.
	 */
	protected boolean completionResourceNotification;

	protected boolean completionResponsibleNotification;

	protected boolean completionPmNotification;

	/* Deadline of a task completion notification */
	protected boolean deadlineResourceNotification;

	protected boolean deadlineResponsibleNotification;

	protected boolean deadlinePmNotification;

	/**
	 * Day count used alongside the deadline flags; the setter stores it as given, with no sign or
	 * range check in this class.
	 */
	protected int deadlineDaysBefore;

	/**
	 * Its setter stores any int; VERSIONS_NO_MIN and VERSIONS_NO_MAX are declared above but not
	 * applied inside this class.
	 */
	protected int repositoryVersionsNo;

	/**
	 * Copies all nine instance fields into a fresh instance, so a field added later must also be
	 * copied here or the clone keeps its default value. The string is shared by reference, which
	 * is harmless because String is immutable.
	 */
	@Override
	public Object clone() {
		ServerSettings result = new ServerSettings();
		
		result.completionNotification = completionNotification;
	
		result.completionResourceNotification = completionResourceNotification;

		result.completionResponsibleNotification = completionResponsibleNotification;
	
		result.completionPmNotification = completionPmNotification;

		result.deadlineResourceNotification = deadlineResourceNotification;

		result.deadlineResponsibleNotification = deadlineResponsibleNotification;
		
		result.deadlinePmNotification = deadlinePmNotification;
	
		result.deadlineDaysBefore = deadlineDaysBefore;
		
		result.repositoryVersionsNo = repositoryVersionsNo;
		
		return result;
	}

	public String getCompletionNotification() {
		return completionNotification;
	}

	/**
	 * Stores the given reference unchanged, null included.
	 */
	public void setCompletionNotification(String notificationCompletion) {
		this.completionNotification = notificationCompletion;
	}

	public boolean isCompletionResourceNotification() {
		return completionResourceNotification;
	}

	public void setCompletionResourceNotification(
			boolean completionResourceNotification) {
		this.completionResourceNotification = completionResourceNotification;
	}

	public boolean isCompletionResponsibleNotification() {
		return completionResponsibleNotification;
	}

	public void setCompletionResponsibleNotification(
			boolean completionResponsibleNotification) {
		this.completionResponsibleNotification = completionResponsibleNotification;
	}

	public boolean isCompletionPmNotification() {
		return completionPmNotification;
	}

	public void setCompletionPmNotification(boolean completionPmNotification) {
		this.completionPmNotification = completionPmNotification;
	}

	public boolean isDeadlineResourceNotification() {
		return deadlineResourceNotification;
	}

	public void setDeadlineResourceNotification(boolean deadlineResNotification) {
		this.deadlineResourceNotification = deadlineResNotification;
	}

	public boolean isDeadlineResponsibleNotification() {
		return deadlineResponsibleNotification;
	}

	public void setDeadlineResponsibleNotification(
			boolean deadlineResponsibleNotification) {
		this.deadlineResponsibleNotification = deadlineResponsibleNotification;
	}

	public boolean isDeadlinePmNotification() {
		return deadlinePmNotification;
	}

	public void setDeadlinePmNotification(boolean deadlinePmNotification) {
		this.deadlinePmNotification = deadlinePmNotification;
	}

	public int getDeadlineDaysBefore() {
		return deadlineDaysBefore;
	}

	public void setDeadlineDaysBefore(int deadlineBeforeTime) {
		this.deadlineDaysBefore = deadlineBeforeTime;
	}

	public int getRepositoryVersionsNo() {
		return repositoryVersionsNo;
	}

	public void setRepositoryVersionsNo(int repositoryVersionsNo) {
		this.repositoryVersionsNo = repositoryVersionsNo;
	}

}
