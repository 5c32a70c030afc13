/*
 * Records a flip of a task's forced-working flag, for local undo/redo and for replay on another
 * copy of the company data. Locally, undo and redo write the flag straight onto the held task. For
 * replay, serialize drops the task reference and deserialize finds the task again from
 * taskUniqueId. execute then applies the new value if the user may change the schedule.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskForceResourcesCalendarEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskForceResourcesCalendarEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator
{
   private static final long serialVersionUID = 1L;
   
   private Task task;
   private long taskUniqueId;
   /**
    * The new value of the flag; the old value is never stored and is always taken to be its
    * negation.
    */
   private boolean forcedResourcesCalendar;
   private String actionId;
   private String id;
   
   public TaskForceResourcesCalendarEdit(Task task, boolean forcedResourcesCalendar, String id)
   {
      super();
      
      this.task = task;
      taskUniqueId = task.getUniqueId();
      // The task's name when the edit was made, kept as the label for a failure report once the
      // task itself can no longer be found.
      actionId = task.getName();
      this.forcedResourcesCalendar = forcedResourcesCalendar;
      this.id = id;
      
      LOGGER.log("Action: " + id + " - task force resources calendar edit - task: " + task.getFullName() + " - old: " + !forcedResourcesCalendar + " new: " + forcedResourcesCalendar);
   }
   
   public SerializableEdit createSerializableEdit()
   {
      SerialTaskForceResourcesCalendarEdit undo = new SerialTaskForceResourcesCalendarEdit(task, forcedResourcesCalendar, id);
      
      return undo;
   }

   public void undo() throws CannotUndoException
   {
      super.undo();
      
      // Precondition: the edit recorded a real flip, because the old value is rebuilt here as the
      // negation of the new one.
      task.setForcedWorking(!forcedResourcesCalendar);
   }
   
   public void redo() throws CannotRedoException
   {
      super.redo();
      
      task.setForcedWorking(forcedResourcesCalendar);
   }

   public void deserialize(Company company, HashMap<Long, UniqueId> objectsTable, UniqueIdContainer container, User user)
   {
      // The shared table is checked first so edits replayed in one batch resolve to one instance;
      // on a miss the company is asked and the answer is cached, even a null one.
      task = (Task)objectsTable.get(taskUniqueId);
      if(task == null)
      {
         task = company.getTaskForUniqueId(taskUniqueId);
         objectsTable.put(taskUniqueId, task);
      }
   }

   public List<FailedSerializableEdit> execute(User user)
   {
      if(task != null)
      {
         if(!Permission.canChangeTaskSchedule(user, task))
         {
            // Missing schedule rights skip the change silently: null means no failure is reported.
            return null;
         }

         task.setForcedWorking(forcedResourcesCalendar);
         
         return null;
      }
      else
      {
         Vector<FailedSerializableEdit> result = new Vector<FailedSerializableEdit>();
         result.add(new FailedSerializableEdit("Force resources calendar to task", actionId, "Task no longer exists."));
         
         return result;
      }
   }

   public void serialize()
   {
      // Only the id and the flag are left, so execute relies on deserialize having restored task
      // first.
      task = null;
   }
}
