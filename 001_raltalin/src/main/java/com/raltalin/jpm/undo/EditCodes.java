package com.raltalin.jpm.undo;

import com.raltalin.jpm.i18n.I18nTexts;

import java.text.MessageFormat;

/**
 * Contains possible error codes and messages.
 */
public class EditCodes {

    // action id declarations
    public final static String UNKNOWN_ACTION = "UnknownAction";
    /**
     * These ids are used as keys into the edit message bundles, so renaming a value loses its
     * translation.
     */
    public final static String TASK_NAME_EDIT_ACTION = "TaskNameEdit";
    public final static String TASK_BUDGET_EDIT_ACTION = "TaskBudgetEdit";
    public final static String TASK_EMPTY_EDIT_ACTION = "TaskEmptySerializableEdit";
    public final static String TASK_INSERT_EDIT_ACTION = "TaskInsertEdit";
    public final static String TASK_PASTE_EDIT_ACTION = "TaskPasteSerializableEdit";
    public final static String TASKS_PASTE_EDIT_ACTION = "TasksPasteSerializableEdit";
    public final static String TASK_MOVE_EDIT_ACTION = "TaskMoveSerializableEdit";
    public final static String TASK_IMPORT_EDIT_ACTION = "TaskImportSerializableEdit";
    public final static String PROJECT_INSERT_EDIT_ACTION = "ProjectInsertEdit";
    public final static String PROJECT_MANAGER_SELECT_EDIT_ACTION = "ProjectManagerSelectEdit";
    public final static String TASK_ADD_DEPENDENCY_EDIT_ACTION = "TaskAddDependencyEdit";
    public final static String TASK_INDENT_EDIT_ACTION = "TaskIndentEdit";
    public final static String TASK_OUTDENT_EDIT_ACTION = "TaskOutdentEdit";

    // error id declarations
    public final static String UNEXPECTED_ERROR = "UnexpectedError";
    public final static String OPERATION_FAILED = "OperationFailed";
    public final static String NOT_ALLOWED = "NotAllowed";
    public final static String PERMISION_DENIED = "PermisionDenied";
    public final static String INVALID_OBJECT = "InvalidObject";
    public final static String LIMITS_EXCEEDED = "LimitsExcedeed";
    public final static String MISSING_PARENT = "MissingParent";
    public final static String STRUCTURE_CHANGED = "StructureChanged";

    /**
     * Returns operation's name translated into interface language according
     * to its id.
     * @param failedEdit - the edit info
     * @return String - operation's name translated into interface language
     */
    public static String getI18NActionName(FailedSerializableEdit failedEdit) {
        // Any runtime failure, such as a missing key or a null edit, gives null instead of
        // throwing, so callers must handle null.
        try {
            return  I18nTexts.I18N_EDITS.getString(failedEdit.getActionId());
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * Returns failure reason translated into interface language according
     * to the failure id.
     * @param failedEdit - the edit info
     * @return String - failure reason translated into interface language
     */
    public static String getI18NFailureReson(FailedSerializableEdit failedEdit) {
        try {
            String failureReasonId = failedEdit.getFailureReasonId();
            // A null or unknown reason id also gives null.
            return  I18nTexts.I18N_EDITS_FAILURE_REASONS.getString(failureReasonId);
        } catch (RuntimeException ex) {
            return null;
        }
    }
    
    /**
     * Returns error details translated into interface language.
     *
     * @param failedEdit
     * @return String - error details translated into interface language
     */
    public static String getI18NErrorDetails(FailedSerializableEdit failedEdit) {
        try {
                String actionId = failedEdit.getActionId();
                // The detail template is looked up by action id, not by failure reason.
                if (I18nTexts.I18N_EDITS_ERROR_DETAILS.containsKey(actionId)) {
                        String message = I18nTexts.I18N_EDITS_ERROR_DETAILS.getString(actionId);
                        // The parameters fill the {0}, {1} ... placeholders of the template.
                        return MessageFormat.format(message, failedEdit.getErrorDetailsParams());
                } else {
                        // With no template, the first parameter is shown as is; an empty or null
                        // array falls into the catch and gives null.
                        return failedEdit.getErrorDetailsParams()[0].toString();
                }
            
        } catch (RuntimeException ex) {
            return null;
        }
    }
    

}
