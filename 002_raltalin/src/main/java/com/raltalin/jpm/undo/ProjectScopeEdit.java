/*
 * Records one change to a task's scope text so Swing's undo support can reverse or reapply it. The
 * constructor logs the change. undo and redo let the superclass check and flip the done state,
 * then write the old or new scope to the task. createSerializableEdit keeps only the new scope and
 * the id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialProjectScopeEdit;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ProjectScopeEdit extends AbstractUndoableEdit implements
    SerializableEditCreator
{

  private static final long serialVersionUID = 1L;

  private Task task;

  private String oldScope, newScope;

  private String id;

  public ProjectScopeEdit( Task task, String oldScope, String newScope,
      String id )
  {
    this.task = task;
    this.oldScope = oldScope;
    this.newScope = newScope;
    this.id = id;
    LOGGER.log( "Action: " + id + " - task scope edit - task: "
        + task.getFullName() + " - old: " + oldScope + " new: " + newScope );
  }

  public SerializableEdit createSerializableEdit()
  {
    return new SerialProjectScopeEdit( task, newScope, id );
  }


  public void undo() throws CannotUndoException
  {
    // The superclass call comes first, so a refused undo throws before the scope is touched.
    super.undo();
    task.setScope( oldScope );
  }


  public void redo() throws CannotRedoException
  {
    super.redo();
    task.setScope( newScope );
  }

}
