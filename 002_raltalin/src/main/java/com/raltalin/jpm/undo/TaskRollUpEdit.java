/*
 * Records one change to a task's roll-up flag so the undo framework can restore or reapply it, and
 * can build a serializable copy of the change. The constructor stores both flag values and logs
 * the action; undo and redo each call the base class first, then write the matching value to the
 * task.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialTaskRollUpEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * This class is used to undo/redo changes in the roll up property.
 */
public class TaskRollUpEdit extends BaseEdit implements SerializableEditCreator {
  private static final long serialVersionUID = 1L;
  private Task task;

  /**
   * Value written back by undo.
   */
  private boolean oldRollUp;

  private boolean newRollUp;

  /**
   * This method creates an instance of the edit object.
   */
  public TaskRollUpEdit(Task task, boolean oldRollUp, boolean newRollUp,String id) {
    super(id);
    this.task = task;
    this.oldRollUp = oldRollUp;
    this.newRollUp = newRollUp;
    LOGGER.log("Action: "+super.getId()+" - task roll up edit - task: "
        + task.getFullName() + " - old: " + oldRollUp + " new: " + newRollUp);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SerializableEdit createSerializableEdit() {
    // Only the new value is passed, so the serialized form can reapply the change but not revert
    // it.
    return new SerialTaskRollUpEdit(task, newRollUp,getId());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void undo() throws CannotUndoException {
    // The base call comes first, so if it throws, the task's flag stays untouched.
    super.undo();
    task.setRollUp(oldRollUp);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void redo() throws CannotRedoException {
    super.redo();
    task.setRollUp(newRollUp);
  }

}
