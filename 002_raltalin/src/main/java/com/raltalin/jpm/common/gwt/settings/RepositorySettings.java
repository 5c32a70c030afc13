/*
 * Holds repository-wide preferences: whether the welcome screen shows, which roles receive
 * assignment, completion, deadline and late-task notifications, how many days ahead deadline
 * notices apply, WorkAgenda integration details, the repository version count and a currency
 * symbol. Each value is a plain field with a getter and setter, and nothing is validated on the
 * way in. clone and setRepositorySettings copy the same twenty fields, one into a new instance and
 * one into this instance, so a caller can edit a copy and later write it back. A new field must be
 * added to both copy methods, or it will be dropped whenever settings are copied.
 */
package com.raltalin.jpm.common.gwt.settings;

import com.raltalin.jpm.common.gwt.BuildFlags;

import java.io.Serializable;

/**
 * Settings that are managed by the repository.
 */
public class RepositorySettings implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Candidate values for completionNotification, but no setter or copy method in this class
	 * checks the stored string against them.
	 */
	public static final String COMPLETION_ALWAYS = "always";

	public static final String COMPLETION_CHOOSE = "choose";

	public static final String COMPLETION_NEVER = "never";

	public static final String COMPLETION_WHEN_DONE = "completed";

	/**
	 * Integer constants with values 5 and 1000; this class never compares repositoryVersionsNo
	 * against them, so any range check has to happen in the caller.
	 */
	public static final Integer VERSIONS_NO_MIN = 5;

	public static final Integer VERSIONS_NO_MAX = 1000;

	/**
	 * flag showing if the user wants to see the welcome screen at application
	 * start.
	 */
	protected boolean showWelcomeScreen = BuildFlags.AMAZON ? false : false;

	/**
	 * These notification flags start as false, because the constructor does not set them, until a
	 * setter or one of the copy methods changes them.
	 */
	protected boolean resourceAssignmentAddedNotification;

	protected boolean resourceAssignmentRemovedNotification;

	/**
	 * Null until set, and setCompletionNotification accepts any string, so readers must handle
	 * null and unexpected values.
	 */
	protected String completionNotification;

	protected boolean completionResourceNotification;

	protected boolean completionResponsibleNotification;

	protected boolean completionPmNotification;

	protected boolean deadlineResourceNotification;

	protected boolean deadlineResponsibleNotification;

	protected boolean deadlinePmNotification;

	/**
	 * Number of days before the deadline for the deadline notifications.
	 */
	protected int deadlineDaysBefore;

	protected boolean lateTasksResponsibleNotification;

	protected boolean lateTasksResourceNotification;

	protected boolean lateTasksPmNotification;

	protected boolean workagendaIntegration;
	
	/**
	 * Defaults to 0 in a fresh instance, which lies below VERSIONS_NO_MIN until a value is
	 * assigned.
	 */
	protected int repositoryVersionsNo;

	/*
	 * WorkAgenda Username(WorkAgenda email) of the admin user.
	 */
	private String workagendaUsername;

	/*
	 * WorkAgenda password of the admin user.
	 */
	private String workagendaPassword;

	/*
	 * The URL that is used to access the admin user on WorkAgenda.
	 */
	private String workagendaUrl;

	
	/**
	 * Null by default; both copy methods carry it across by reference, which is harmless because
	 * Strings cannot change.
	 */
	private String currencySymbol;

	/**
	 * Builds the copy through the constructor instead of super.clone(), so
	 * CloneNotSupportedException can never arise. A subclass instance cloned this way comes back
	 * as a plain RepositorySettings, and any subclass fields are lost.
	 */
	@Override
	public Object clone() {
		// The constructor applies field initialisers first, for example showWelcomeScreen, and
		// each assignment below then overwrites them, so the copy matches this instance field for
		// field.
		RepositorySettings result = new RepositorySettings();
		result.showWelcomeScreen = this.showWelcomeScreen;
		result.resourceAssignmentAddedNotification = this.resourceAssignmentAddedNotification;
		result.resourceAssignmentRemovedNotification = this.resourceAssignmentRemovedNotification;
		result.completionNotification = this.completionNotification;
		result.completionResourceNotification = this.completionResourceNotification;
		result.completionResponsibleNotification = this.completionResponsibleNotification;
		result.completionPmNotification = this.completionPmNotification;
		result.deadlineResourceNotification = this.deadlineResourceNotification;
		result.deadlineResponsibleNotification = this.deadlineResponsibleNotification;
		result.deadlinePmNotification = this.deadlinePmNotification;
		result.deadlineDaysBefore = this.deadlineDaysBefore;
		result.lateTasksResourceNotification = this.lateTasksResourceNotification;
		result.lateTasksResponsibleNotification = this.lateTasksResponsibleNotification;
		result.lateTasksPmNotification = this.lateTasksPmNotification;
		result.workagendaIntegration = this.workagendaIntegration;
		result.workagendaPassword = this.workagendaPassword;
		result.workagendaUsername = this.workagendaUsername;
		result.workagendaUrl = this.workagendaUrl;
		result.repositoryVersionsNo = this.repositoryVersionsNo; 
		result.currencySymbol = this.currencySymbol;
		return result;
	}

	/**
	 * Copies the properties of the parameter settings into the current instance
	 * of RepositorySettings.
	 * 
	 * @param settings
	 */
	public void setRepositorySettings(RepositorySettings settings) {
		// Copies the same twenty fields as clone, only in the opposite direction, so this object
		// keeps its identity for anyone who already holds a reference to it. A null argument
		// throws NullPointerException on the first read, before any field has changed.
		this.showWelcomeScreen = settings.showWelcomeScreen;
		this.resourceAssignmentAddedNotification = settings.resourceAssignmentAddedNotification;
		this.resourceAssignmentRemovedNotification = settings.resourceAssignmentRemovedNotification;
		this.workagendaIntegration = settings.workagendaIntegration;
		this.workagendaPassword = settings.workagendaPassword;
		this.workagendaUsername = settings.workagendaUsername;
		this.workagendaUrl = settings.workagendaUrl;
		this.completionNotification = settings.completionNotification;
		this.completionResourceNotification = settings.completionResourceNotification;
		this.completionResponsibleNotification = settings.completionResponsibleNotification;
		this.completionPmNotification = settings.completionPmNotification;
		this.deadlineResourceNotification = settings.deadlineResourceNotification;
		this.deadlineResponsibleNotification = settings.deadlineResponsibleNotification;
		this.deadlinePmNotification = settings.deadlinePmNotification;
		this.deadlineDaysBefore = settings.deadlineDaysBefore;
		this.lateTasksResourceNotification = settings.lateTasksResourceNotification;
		this.lateTasksResponsibleNotification = settings.lateTasksResponsibleNotification;
		this.lateTasksPmNotification = settings.lateTasksPmNotification;
		this.repositoryVersionsNo = settings.repositoryVersionsNo;
		this.currencySymbol = settings.currencySymbol;
	}

	public String getCompletionNotification() {
		return this.completionNotification;
	}

	/**
	 * Sets the completionNotification property.
	 * 
	 * @param notificationCompletion
	 */
	public void setCompletionNotification(String notificationCompletion) {
		// Stores the string as given; a value outside the COMPLETION_ constants is kept unchanged.
		this.completionNotification = notificationCompletion;
	}

	public boolean isCompletionResourceNotification() {
		return this.completionResourceNotification;
	}

	/**
	 * Set completionResourceNotification
	 * 
	 * @param completionResourceNotification
	 */
	public void setCompletionResourceNotification(
			boolean completionResourceNotification) {
		this.completionResourceNotification = completionResourceNotification;
	}

	/**
	 * Get the boolean value for "Project completion notification to responsible"
	 */
	public boolean isCompletionResponsibleNotification() {
		return this.completionResponsibleNotification;
	}

	/**
	 * Sets the completionResponsibleNotification property.
	 * 
	 * @param completionResponsibleNotification
	 */
	public void setCompletionResponsibleNotification(
			boolean completionResponsibleNotification) {
		this.completionResponsibleNotification = completionResponsibleNotification;
	}

	public boolean isCompletionPmNotification() {
		return this.completionPmNotification;
	}

	public void setCompletionPmNotification(boolean completionPmNotification) {
		this.completionPmNotification = completionPmNotification;
	}

	public boolean isDeadlineResourceNotification() {
		return this.deadlineResourceNotification;
	}

	/**
	 * Sets the deadlineResourceNotification property.
	 * 
	 * @param deadlineResNotification
	 */
	public void setDeadlineResourceNotification(boolean deadlineResNotification) {
		this.deadlineResourceNotification = deadlineResNotification;
	}

	public boolean isDeadlineResponsibleNotification() {
		return this.deadlineResponsibleNotification;
	}

	/**
	 * Sets the deadlineResponsibleNotification property.
	 * 
	 * @param deadlineResponsibleNotification
	 */
	public void setDeadlineResponsibleNotification(
			boolean deadlineResponsibleNotification) {
		this.deadlineResponsibleNotification = deadlineResponsibleNotification;
	}

	public boolean isDeadlinePmNotification() {
		return this.deadlinePmNotification;
	}

	/**
	 * Sets the deadlinePmNotification property.
	 * 
	 * @param deadlinePmNotification
	 */
	public void setDeadlinePmNotification(boolean deadlinePmNotification) {
		this.deadlinePmNotification = deadlinePmNotification;
	}

	public int getDeadlineDaysBefore() {
		return this.deadlineDaysBefore;
	}

	/**
	 * Any int is accepted, including 0 or a negative value, because no bound is applied here.
	 */
	public void setDeadlineDaysBefore(int deadlineBeforeTime) {
		this.deadlineDaysBefore = deadlineBeforeTime;
	}

	public boolean isLateTasksPmNotification() {
		return this.lateTasksPmNotification;
	}

	public boolean isLateTasksResponsibleNotification() {
		return this.lateTasksResponsibleNotification;
	}

	public boolean isLateTasksResourceNotification() {
		return this.lateTasksResourceNotification;
	}

	/**
	 * Sets the lateTasksResourceNotification property.
	 * 
	 * @param lateTasksResNotification
	 */
	public void setLateTasksResourceNotification(
			boolean lateTasksResNotification) {
		this.lateTasksResourceNotification = lateTasksResNotification;
	}

	/**
	 * Sets the lateTasksResponsibleNotification property.
	 * 
	 * @param lateTasksResponsibleNotification
	 */
	public void setLateTasksResponsibleNotification(
			boolean lateTasksResponsibleNotification) {
		this.lateTasksResponsibleNotification = lateTasksResponsibleNotification;
	}

	/**
	 * Sets the lateTasksPmNotification property.
	 * 
	 * @param lateTasksPmNotification
	 */
	public void setLateTasksPmNotification(boolean lateTasksPmNotification) {
		this.lateTasksPmNotification = lateTasksPmNotification;
	}

	public int getRepositoryVersionsNo() {
		return repositoryVersionsNo;
	}

	/**
	 * Sets the desired number of repository versions.
	 * @param repositoryVersionsNo
	 */
	public void setRepositoryVersionsNo(int repositoryVersionsNo) {
		// The value is stored without a range check, so for example 3 is kept even though it is
		// below VERSIONS_NO_MIN (5).
		this.repositoryVersionsNo = repositoryVersionsNo;
	}

	public boolean isShowWelcomeScreen() {
		return showWelcomeScreen;
	}

	/**
	 * Specify whether the welcome screen should be shown at application start.
	 * 
	 * @param showWelcomeScreen
	 */
	public void setShowWelcomeScreen(boolean showWelcomeScreen) {
		this.showWelcomeScreen = showWelcomeScreen;
	}

	/**
	 * Takes a Boolean but stores it in a primitive field, so passing null throws
	 * NullPointerException during unboxing and leaves the flag unchanged.
	 */
	public void setResourceAssignmentAddedNotification(
			Boolean resourceAssignmentAddedNotification) {
		this.resourceAssignmentAddedNotification = resourceAssignmentAddedNotification;
	}

	public void setResourceAssignmentRemovedNotification(
			Boolean resourceAssignmentRemovedNotification) {
		this.resourceAssignmentRemovedNotification = resourceAssignmentRemovedNotification;
	}

	/**
	 * Autoboxes the primitive field, so the result is never null even though the return type
	 * allows it.
	 */
	public Boolean isResourceAssignmentAddedNotification() {
		return this.resourceAssignmentAddedNotification;
	}

	public Boolean isResourceAssignmentRemovedNotification() {
		return this.resourceAssignmentRemovedNotification;
	}

	public boolean isWorkagendaIntegration() {
		return workagendaIntegration;
	}

	public void setWorkagendaIntegration(boolean workagendaIntegration) {
		this.workagendaIntegration = workagendaIntegration;
	}

	public void setWorkagendaUsername(String username) {
		this.workagendaUsername = username;
	}

	/**
	 * The password is held and copied as a plain String by both copy methods and is returned
	 * unchanged by getWorkagendaPassword.
	 */
	public void setWorkagendaPasswordn(String password) {
		this.workagendaPassword = password;
	}

	/**
	 * Writes the workagendaUrl field; the accessor pair uses the URL spelling, while the field
	 * uses Url.
	 */
	public void setWorkagendaURL(String url) {
		this.workagendaUrl = url;
	}

	public String getWorkagendaPassword() {
		return workagendaPassword;
	}

	public String getWorkagendaURL() {
		return workagendaUrl;
	}

	public String getWorkagendaUsername() {
		return workagendaUsername;
	}

	/**
	 * Any string, or null, is accepted and will then travel with both clone and
	 * setRepositorySettings.
	 */
	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}
}
