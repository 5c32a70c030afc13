/*
 * Serializable record of one failed edit: a class name, an action id and a failure reason id (both
 * EditCodes values), and the arguments for the error details message. EditCodes uses the two ids
 * as bundle keys and formats the arguments into the details text.
 */
package com.raltalin.jpm.undo;

import java.io.Serializable;

public class FailedSerializableEdit implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private String className;
	
	private String actionId;
	
	private String failureReasonId;
	
	/**
	 * These are MessageFormat arguments, so element i fills placeholder {i} in the details
	 * pattern.
	 */
	private Object[] errorDetailsParams;
	
	public FailedSerializableEdit(String className, String actionId, String failureReasonId, 
			Object[] errorDetailsParameters){
		setClassName(className);
		setActionId(actionId);
		setFailureReasonId(failureReasonId);
		setErrorDetailsParams(errorDetailsParameters);
	}
	
	/**
	 * This is for a failure told in plain words: the action's name, its id and the details
	 * message, which becomes the only format argument.
	 */
	public FailedSerializableEdit(String actionName, String actionId, String errorDetails){
		// Delegates with OPERATION_FAILED as the reason and stores the action name in the class
		// name field. For example, ("Save", TASK_NAME_EDIT_ACTION, "disk full") yields params
		// {"disk full"}.
		this(actionName, actionId, EditCodes.OPERATION_FAILED, new Object[]{errorDetails});
	}
	
	/**
	 * Used when only a message is known: there is no class name, the action is UNKNOWN_ACTION and
	 * the reason is OPERATION_FAILED.
	 */
	public FailedSerializableEdit(String errorMessage){
		setClassName(null);
		setActionId(EditCodes.UNKNOWN_ACTION);
		setFailureReasonId(EditCodes.OPERATION_FAILED);
		errorDetailsParams = new Object[]{errorMessage};
		setErrorDetailsParams(errorDetailsParams);
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getFailureReasonId() {
		return failureReasonId;
	}

	public void setFailureReasonId(String failureReasonId) {
		this.failureReasonId = failureReasonId;
	}

	public Object[] getErrorDetailsParams() {
		// Returns the stored array itself, so callers share and can change it.
		return errorDetailsParams;
	}

	public void setErrorDetailsParams(Object[] errorDetailsParams) {
		this.errorDetailsParams = errorDetailsParams;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	
}
