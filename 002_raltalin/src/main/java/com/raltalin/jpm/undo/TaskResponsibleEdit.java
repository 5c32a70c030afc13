/*
 * Records a change of a task's responsible user as an undoable edit. It keeps both the old and the
 * new User, so undo reassigns the old one and redo the new one through assignResponsible.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialTaskResponsibleEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskResponsibleEdit extends BaseEdit implements SerializableEditCreator {

   private static final long serialVersionUID = 1L;

   private Task task;
   private User oldUser;
   private User newUser;

   public TaskResponsibleEdit(Task task, User oldUser, User newUser, String id) {
      super(id);
      this.task = task;
      this.oldUser = oldUser;
      this.newUser = newUser;
      // String concatenation prints a null user as "null", but a null task fails here with a
      // NullPointerException.
      LOGGER.log("Action: " + this.getId()
            + " - project responsible edit - "
            + "project: " + task.getFullName()
            + " - old: " + oldUser + " new: " + newUser);
   }

   @Override
   public SerializableEdit createSerializableEdit() {
      return new SerialTaskResponsibleEdit(task, oldUser, newUser, this.getId());
   }

   @Override
   public void undo() throws CannotUndoException {
      super.undo();
      // If super.undo throws CannotUndoException, the responsible user is left unchanged.
      task.assignResponsible(oldUser);
   }

   @Override
   public void redo() throws CannotRedoException {
      super.redo();
      task.assignResponsible(newUser);
   }

}
