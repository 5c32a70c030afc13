/*
 * Records removing a task dependency as an undoable edit, the mirror of the add edit: undo re-adds
 * the stored Dependency through Task, and redo removes it again. createRescheduleEdit wraps such
 * an edit in a compound edit built for the successor task. createSerializableEdit passes the
 * dependency and id to a serial form.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialTaskDependencyDeleteEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskDependencyDeleteEdit extends BaseEdit implements
      SerializableEditCreator {

   private static final long serialVersionUID = 1L;

   private Dependency dependency;

   public TaskDependencyDeleteEdit(Dependency dependency, String id) {
      super(id);
      this.dependency = dependency;
      LOGGER.log("Action: " + this.getId()
            + " - task remove dependency edit - "
            + "predecessor: " + dependency.getPredecessor().getFullName()
            + " - successor: " + dependency.getSuccessor().getFullName());

   }

   @Override
   public SerializableEdit createSerializableEdit() {
      return new SerialTaskDependencyDeleteEdit(dependency, this.getId());
   }

   /**
    * Creates an edit object that removes the <code>Dependency</code> and reschedules its successor
    * 
    * @param dependency
    *           the Dependency to be removed
    * @return {@code ExtendedCompoundEdit}
    */
   public static ExtendedCompoundEdit createRescheduleEdit(Dependency dependency) {
      // The inner edit gets a fixed id rather than one from the caller. Building it removes
      // nothing by itself, since the constructor only stores and logs; removal happens in redo.
      TaskDependencyDeleteEdit edit = new TaskDependencyDeleteEdit(dependency, "01-10-2009 19:26:06");
      ExtendedCompoundEdit cEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(dependency.getSuccessor());
      cEdit.addEdit(edit);
      // end is called only after the delete edit is added, so the returned compound already
      // includes it.
      cEdit.end();
      return cEdit;

   }

   @Override
   public void undo() throws CannotUndoException {
      super.undo();
      try {
         // As in the add edit's redo, a circular-relationship failure is only logged, so undo
         // returns normally.
         Task.addDependency(dependency, false);
      } catch (CircularRelationshipException ioe) {
         LOGGER.logException("Error:", ioe);
      }
   }

   @Override
   public void redo() throws CannotRedoException {
      super.redo();
      Task.removeDependency(dependency);
   }

}
