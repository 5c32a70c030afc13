/*
 * Holds string ids for edit actions and failure reasons, and turns the ids stored in a
 * FailedSerializableEdit into localized text. Each lookup uses the edit's action id or failure
 * reason id as a key into an I18nTexts bundle. Each lookup returns null instead of throwing when
 * it fails.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.i18n.I18nTexts;

import java.text.MessageFormat;

public class EditCodes {
	
	/**
	 * Edits
	 */
	public static final String UNKNOWN_ACTION = "UnknownAction";
	/**
	 * Action ids are the keys that getI18NActionName and getI18NErrorDetails look up, so an id
	 * with no bundle entry yields null from them.
	 */
	public static final String TASK_NAME_EDIT_ACTION = "TaskNameEdit";
	public static final String TASK_BUDGET_EDIT_ACTION = "TaskBudgetEdit";
	public static final String TASK_EMPTY_EDIT_ACTION = "TaskEmptySerializableEdit";
	public static final String TASK_INSERT_EDIT_ACTION = "TaskInsertEdit";
	public static final String TASK_PASTE_EDIT_ACTION = "TaskPasteSerializableEdit";
	public static final String TASKS_PASTE_EDIT_ACTION = "TasksPasteSerializableEdit";
	public static final String TASK_MOVE_EDIT_ACTION = "TaskMoveSerializableEdit";
	public static final String TASK_IMPORT_EDIT_ACTION = "TaskImportSerializableEdit";
	public static final String PROJECT_INSERT_EDIT_ACTION = "ProjectInsertEdit";
	public static final String PROJECT_MANAGER_SELECT_EDIT_ACTION = "ProjectManagerSelectEdit";
	public static final String TASK_ADD_DEPENDENCY_EDIT_ACTION = "TaskAddDependencyEdit";
	public static final String TASK_INDENT_EDIT_ACTION = "TaskIndentEdit";
	public static final String TASK_OUTDENT_EDIT_ACTION = "TaskOutdentEdit";
	
	
	/**
	 * Failure reasons
	 */
	public static final String UNEXPECTED_ERROR = "UnexpectedError";
	/**
	 * Failure reason ids are keys into I18N_EDITS_FAILURE_REASONS; FailedSerializableEdit falls
	 * back to OPERATION_FAILED when no other reason is given.
	 */
	public static final String OPERATION_FAILED = "OperationFailed";
	public static final String NOT_ALLOWED = "NotAllowed";
	public static final String PERMISION_DENIED = "PermisionDenied";
	public static final String INVALID_OBJECT = "InvalidObject";
	public static final String LIMITS_EXCEEDED = "LimitsExcedeed";
	public static final String MISSING_PARENT = "MissingParent";
	public static final String STRUCTURE_CHANGED = "StructureChanged";


	/**
	 * Get internationalized action name
	 * @return action name
	 */
	public static String getI18NActionName(FailedSerializableEdit failedEdit){
		String translation = null;
		try {
			// Any RuntimeException from the lookup is swallowed, leaving null as the result.
			translation = I18nTexts.I18N_EDITS.getString(failedEdit.getActionId());
		} catch (RuntimeException e) {
			//if translation isn't found return null
		}
		return translation;
	}

	/**
	 * Get internationalized failure reason
	 * @return failure reason
	 */
	public static String getI18NFailureReson(FailedSerializableEdit failedEdit){
		String translation = null;
		try {
			String failureReasonId = failedEdit.getFailureReasonId();
			// Only the failure reason id is used here, so edits with different actions but the
			// same reason get the same text.
			translation = I18nTexts.I18N_EDITS_FAILURE_REASONS.getString(failureReasonId);
		} catch (RuntimeException e) {
			//if translation isn't found return null
		}
		return translation;
	}

	/**
	 * Get internationalized error details message
	 * @return error details
	 */
	public static String getI18NErrorDetails(FailedSerializableEdit failedEdit){
		String translation = null;
		try {
			String actionId = failedEdit.getActionId();
			String message = I18nTexts.I18N_EDITS_ERROR_DETAILS.getString(actionId);
			// The bundle text is used as a MessageFormat pattern filled from the edit's details
			// params. For example, the pattern "{0} failed" with params {"Save"} gives "Save
			// failed". A malformed pattern throws IllegalArgumentException, which the catch also
			// turns into null.
			translation = MessageFormat.format(message, failedEdit.getErrorDetailsParams());
		} catch (RuntimeException e) {
			//if translation isn't found return null
		}
		return translation;
	}
	
}
