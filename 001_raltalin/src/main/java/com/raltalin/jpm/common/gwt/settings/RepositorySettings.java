package com.raltalin.jpm.common.gwt.settings;

import com.raltalin.jpm.common.gwt.BuildFlags;

import java.io.Serializable;

/**
 * Settings for repository dialog.
 * 
 */
public class RepositorySettings implements Serializable, Cloneable {
	/**
	 * Changing the set of serialized fields without changing this value can break reading of
	 * instances written earlier.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Constant for notification on completion.
     */
    public static final String COMPLETION_ALWAYS = "always";
    
    /**
     * Constant for notification on completion if task is finished.
     */
    public static final String COMPLETION_WHEN_DONE = "completed";
    
    /**
     * Constant for user wishes about notification.
     */
    public static final String COMPLETION_CHOOSE = "choose";
    
    /**
     * Constant for notification on completion.
     */
    public static final String COMPLETION_NEVER = "never";
    
    /**
     * Limits for number of versions per repository file.
     */
    public static final Integer VERSIONS_NO_MIN = Integer.valueOf(5);
    /**
     * Bounds for repositoryVersionsNo; the setter does not enforce them, so callers must clamp
     * values into 5..1000 themselves.
     */
    public static final Integer VERSIONS_NO_MAX = Integer.valueOf(1000);
    
    /**
     * Both branches are false, so the welcome screen is off by default whatever the build flag.
     */
    protected boolean showWelcomeScreen = (BuildFlags.AMAZON)
    		?(false):(false);
    /**
     * Copied by both clone() and setRepositorySettings(), so a new field added here must be added
     * to both methods as well.
     */
    private boolean enableNewFeatures = false;
    /**
     * Notification about assignment adding.
     */
	protected boolean resourceAssignmentAddedNotification;
	
    /**
     * Notification about assignment removing.
     */
	protected boolean resourceAssignmentRemovedNotification;
	
    /**
     * Selection if task completion will send Notification.
     */
	protected String completionNotification;
	
    /**
     * Notification about completion for resource allocated on task.
     */
    protected boolean completionResourceNotification;
    
    /**
     * Notification about completion for responsible of task.
     */
    protected boolean completionResponsibleNotification;
    
    /**
     * Notification about completion for managers of task.
     */
    protected boolean completionPmNotification;
    
	
    /**
     * Notification about deadline for resource allocated on task.
     */
    protected boolean deadlineResourceNotification;
    
    /**
     * Notification about deadline for responsibles on task.
     */
    protected boolean deadlineResponsibleNotification;
    
    /**
     * Notification about deadline for managers of task.
     */
    protected boolean deadlinePmNotification;
    
    /**
     * Days before deadline to send notification.
     */
    protected int deadlineDaysBefore;

    /**
     * Notification about late for responsibles of tasks.
     */
    protected boolean lateTasksResponsibleNotification;
    
    /**
     * Notification about late for resource allocated on tasks.
     */
    protected boolean lateTasksResourceNotification;

    /**
     * Notification about late for managers of tasks.
     */
    protected boolean lateTasksPmNotification;

    /**
     * Versions per repository file.
     */
    protected int repositoryVersionsNo;

    /**
     * Currency symbol.
     */
    private String currencySymbol;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() {
        // Field-by-field copy; every field is a primitive or a String, so the copy shares no
        // mutable state with this object.
        RepositorySettings result = new RepositorySettings();

        result.showWelcomeScreen = showWelcomeScreen;
        result.enableNewFeatures = enableNewFeatures;

        result.resourceAssignmentAddedNotification = resourceAssignmentAddedNotification;
        result.resourceAssignmentRemovedNotification = resourceAssignmentRemovedNotification;

        result.completionNotification = completionNotification;
        result.completionResourceNotification = completionResourceNotification;
        result.completionResponsibleNotification = completionResponsibleNotification;
        result.completionPmNotification = completionPmNotification;
        result.deadlineResourceNotification = deadlineResourceNotification;
        result.deadlineResponsibleNotification = deadlineResponsibleNotification;
        
        result.deadlinePmNotification = deadlinePmNotification;
        result.deadlineDaysBefore = deadlineDaysBefore;
        
        result.lateTasksResourceNotification = lateTasksResourceNotification;
        result.lateTasksResponsibleNotification = lateTasksResponsibleNotification;
        result.lateTasksPmNotification = lateTasksPmNotification;

        // The cloned value is not checked against VERSIONS_NO_MIN and VERSIONS_NO_MAX.
        result.repositoryVersionsNo = repositoryVersionsNo;
        result.currencySymbol = currencySymbol;
        
        return result;
    }

    /**
     * Copies data from given repository settings to this one.
     *
     * @param settings
     */
    public void setRepositorySettings(RepositorySettings settings) {
        // Copies every field from settings into this object, keeping this instance for holders of
        // its reference; a null settings argument throws NullPointerException.
        showWelcomeScreen = settings.showWelcomeScreen;

        resourceAssignmentAddedNotification = settings.resourceAssignmentAddedNotification;
        resourceAssignmentRemovedNotification = settings.resourceAssignmentRemovedNotification;
        
        completionNotification = settings.completionNotification;
        completionResourceNotification = settings.completionResourceNotification;
        completionResponsibleNotification = settings.completionResponsibleNotification;
        completionPmNotification = settings.completionPmNotification;
        deadlineResourceNotification = settings.deadlineResourceNotification;
        deadlineResponsibleNotification = settings.deadlineResponsibleNotification;
        
        deadlinePmNotification = settings.deadlinePmNotification;
        deadlineDaysBefore = settings.deadlineDaysBefore;
        
        lateTasksResourceNotification = settings.lateTasksResourceNotification;
        lateTasksResponsibleNotification = settings.lateTasksResponsibleNotification;
        lateTasksPmNotification = settings.lateTasksPmNotification;

        // The value is taken as it is, with no clamping to the version limits.
        repositoryVersionsNo = settings.repositoryVersionsNo;
        currencySymbol = settings.currencySymbol;
        
        enableNewFeatures = settings.enableNewFeatures;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#completionNotification}
     * for details.
     *
     * @return
     */
    public String getCompletionNotification() {
        return completionNotification;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#completionNotification}
     * for details.
     *
     * @param notificationCompletion
     */
    public void setCompletionNotification(String notificationCompletion) {
        // Expected to be one of the COMPLETION_* constants; any other string, or null, is stored
        // unchanged.
        this.completionNotification = notificationCompletion;
    }
    

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#completionResourceNotification}
     * for details.
     *
     * @return
     */
    public boolean isCompletionResourceNotification() {
        return completionResourceNotification;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#completionResourceNotification}
     * for details.
     *
     * @param completionResourceNotification
     */
    public void setCompletionResourceNotification(boolean completionResourceNotification) {
        this.completionResourceNotification = completionResourceNotification;
    }
    

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#completionResponsibleNotification}
     * for details.
     *
     * @return
     */
    public boolean isCompletionResponsibleNotification() {
        return completionResponsibleNotification;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#completionResponsibleNotification}
     * for details.
     *
     * @param completionResponsibleNotification
     */
    public void setCompletionResponsibleNotification(boolean completionResponsibleNotification) {
        this.completionResponsibleNotification = completionResponsibleNotification;
    }
    
  

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#completionPmNotification}
     * for details.
     *
     * @return
     */
    public boolean isCompletionPmNotification() {
        return completionPmNotification;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#completionPmNotification}
     * for details.
     *
     * @param completionPmNotification
     */
    public void setCompletionPmNotification(boolean completionPmNotification) {
        this.completionPmNotification = completionPmNotification;
    }
    

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#deadlineResourceNotification}
     * for details.
     *
     * @return
     */
    public boolean isDeadlineResourceNotification() {
        return deadlineResourceNotification;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#deadlineResourceNotification}
     * for details.
     *
     * @param deadlineResNotification
     */
    public void setDeadlineResourceNotification(boolean deadlineResNotification) {
        this.deadlineResourceNotification = deadlineResNotification;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#deadlineResponsibleNotification}
     * for details.
     *
     * @return
     */
    public boolean isDeadlineResponsibleNotification() {
        return deadlineResponsibleNotification;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#deadlineResponsibleNotification}
     * for details.
     *
     * @param deadlineResponsibleNotification
     */
    public void setDeadlineResponsibleNotification(boolean deadlineResponsibleNotification) {
        this.deadlineResponsibleNotification = deadlineResponsibleNotification;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#deadlinePmNotification}
     * for details.
     *
     * @return
     */
    public boolean isDeadlinePmNotification() {
        return deadlinePmNotification;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#deadlinePmNotification}
     * for details.
     *
     * @param deadlinePmNotification
     */
    public void setDeadlinePmNotification(boolean deadlinePmNotification) {
        this.deadlinePmNotification = deadlinePmNotification;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#deadlineDaysBefore}
     * for details.
     *
     * @return
     */
    public int getDeadlineDaysBefore() {
        return deadlineDaysBefore;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#deadlineDaysBefore}
     * for details.
     *
     * @param deadlineBeforeTime
     */
    public void setDeadlineDaysBefore(int deadlineBeforeTime) {
        // The value is not checked, so zero or a negative day count is stored as given.
        this.deadlineDaysBefore = deadlineBeforeTime;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#lateTasksPmNotification}
     * for details.
     *
     * @return
     */
    public boolean isLateTasksPmNotification() {
        return lateTasksPmNotification;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#lateTasksResponsibleNotification}
     * for details.
     *
     * @return
     */
    public boolean isLateTasksResponsibleNotification() {
        return lateTasksResponsibleNotification;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#lateTasksResourceNotification}
     * for details.
     *
     * @return
     */
    public boolean isLateTasksResourceNotification() {
        return lateTasksResourceNotification;
    }
    
    
    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#lateTasksResourceNotification}
     * for details.
     *
     * @param lateTasksResNotification
     */
    public void setLateTasksResourceNotification(boolean lateTasksResNotification) {
        this.lateTasksResourceNotification = lateTasksResNotification;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#lateTasksResponsibleNotification}
     * for details.
     *
     * @param lateTasksResponsibleNotification
     */
    public void setLateTasksResponsibleNotification(boolean lateTasksResponsibleNotification) {
        this.lateTasksResponsibleNotification = lateTasksResponsibleNotification;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#lateTasksPmNotification}
     * for details.
     *
     * @param lateTasksPmNotification
     */
    public void setLateTasksPmNotification(boolean lateTasksPmNotification) {
        this.lateTasksPmNotification = lateTasksPmNotification;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#repositoryVersionsNo}
     * for details.
     *
     * @return
     */
    public int getRepositoryVersionsNo() {
        return repositoryVersionsNo;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#repositoryVersionsNo}
     * for details.
     *
     * @param repositoryVersionsNo
     */
    public void setRepositoryVersionsNo(int repositoryVersionsNo) {
        // Not clamped to VERSIONS_NO_MIN..VERSIONS_NO_MAX; range checks must happen before this
        // call.
        this.repositoryVersionsNo = repositoryVersionsNo;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#showWelcomeScreen}
     * for details.
     *
     * @return
     */
    public boolean isShowWelcomeScreen() {
        return showWelcomeScreen;
    }

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#showWelcomeScreen}
     * for details.
     *
     * @param showWelcomeScreen
     */
    public void setShowWelcomeScreen(boolean showWelcomeScreen) {
        this.showWelcomeScreen = showWelcomeScreen;
    }
    

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#resourceAssignmentAddedNotification}
     * for details.
     *
     * @param resourceAssignmentAddedNotification
     */
    public void setResourceAssignmentAddedNotification(Boolean resourceAssignmentAddedNotification) {
        // A null argument throws NullPointerException on unboxing into the primitive field.
        this.resourceAssignmentAddedNotification = resourceAssignmentAddedNotification;
    }
    
    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#resourceAssignmentRemovedNotification}
     * for details.
     *
     * @param resourceAssignmentRemovedNotification
     */
    public void setResourceAssignmentRemovedNotification(Boolean resourceAssignmentRemovedNotification) {
        // A null argument throws NullPointerException on unboxing into the primitive field.
        this.resourceAssignmentRemovedNotification = resourceAssignmentRemovedNotification;
    }

    
    

    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#resourceAssignmentAddedNotification}
     * for details.
     *
     */
    public Boolean isResourceAssignmentAddedNotification() {
        // Auto-boxes the primitive field, so the result is never null.
        return resourceAssignmentAddedNotification;
    }
    
    /**
     * See
     * {@link com.raltalin.jpm.common.gwt.settings.RepositorySettings#resourceAssignmentRemovedNotification}
     * for details.
     *
     */
    public Boolean isResourceAssignmentRemovedNotification() {
        // Auto-boxes the primitive field, so the result is never null.
        return resourceAssignmentRemovedNotification;
    }

    
    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

	public boolean isEnableNewFeatures() {
		return enableNewFeatures;
	}

	public void setEnableNewFeatures(boolean enableNewFeatures) {
		this.enableNewFeatures = enableNewFeatures;
	}
    
}
