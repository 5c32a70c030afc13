/*
 * Reverses or reapplies a change to a task's status text in the same way. The constructor stores
 * both values and logs them. undo restores the old status and redo reapplies the new one on the
 * same task object, each after the superclass state check. The serializable form carries the task,
 * new status and id, so it can only reapply the change.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialProjectStatusEdit;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ProjectStatusEdit extends AbstractUndoableEdit implements
    SerializableEditCreator
{

  private static final long serialVersionUID = 1L;

  private Task project;

  private String oldStatus, newStatus;

  private String id;


  public ProjectStatusEdit( Task project, String oldStatus, String newStatus,
      String id )
  {
    this.project = project;
    this.oldStatus = oldStatus;
    this.newStatus = newStatus;
    this.id = id;
    // The task must be non-null here, since its full name is read for the log line.
    LOGGER.log( "Action: " + id + " - task status edit - task: "
        + project.getFullName() + " - old: " + oldStatus + " new: " + newStatus );
  }

  public SerializableEdit createSerializableEdit()
  {
    return new SerialProjectStatusEdit( project, newStatus, id );
  }


  public void undo() throws CannotUndoException
  {
    super.undo();
    project.setStatus( oldStatus );
  }


  public void redo() throws CannotRedoException
  {
    super.redo();
    project.setStatus( newStatus );
  }

}
