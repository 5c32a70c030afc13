/*
 * Records adding a task dependency as an undoable edit. Undo removes the stored Dependency through
 * Task, and redo adds it back. createSerializableEdit hands the same dependency and id to a serial
 * form.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialTaskDependencyAddEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskDependencyAddEdit extends BaseEdit implements
      SerializableEditCreator {

   private static final long serialVersionUID = 1L;

   private Dependency dependency;

   /**
    * The constructor only stores the dependency and logs it. A null dependency fails here with a
    * NullPointerException when the log message reads its predecessor.
    */
   public TaskDependencyAddEdit(Dependency dependency, String id) {
      super(id);
      this.dependency = dependency;
      LOGGER.log("Action: " + this.getId()
            + " - task add dependency edit - "
            + "predecessor: " + dependency.getPredecessor().getFullName()
            + " - successor: " + dependency.getSuccessor().getFullName());
   }

   @Override
   public SerializableEdit createSerializableEdit() {
      return new SerialTaskDependencyAddEdit(dependency, this.getId());
   }

   @Override
   public void undo() throws CannotUndoException {
      super.undo();
      Task.removeDependency(dependency);
   }

   @Override
   public void redo() throws CannotRedoException {
      super.redo();
      try {
         // A circular-relationship failure is logged, not rethrown, so redo still returns
         // normally.
         Task.addDependency(dependency, false);
      } catch (CircularRelationshipException ioe) {
         LOGGER.logException("Error:", ioe);
      }
   }

}
