package com.raltalin.jpm.undo;

/**
 * Each method may return null, which the callers must handle.
 */
public interface ErrorMessageComposer {
  /**
   * Composes name of failed action usind its id and I18N bundle.
   * 
   * @return name of failed action or null.
   */
  String getActionName(final FailedSerializableEdit e);
  /**
   * Composes short error message usind action id and failure id and I18N bundle.
   * 
   * @return short error message or null.
   */
  String getErrorMessage(final FailedSerializableEdit e);
  /**
   * Composes detailed error message usind action id and failure id, parameters and I18N bundle.
   * 
   * @return detailed error message or null.
   */
  String getErrorDetailedMessage(final FailedSerializableEdit e);
}
