/*
 * Adds an imported task subtree under an existing parent when a serialized edit is replayed.
 * Unlike the other edits here, the work happens in deserialize. It finds the parent by id,
 * registers every object of the child subtree in the container and object table, checks the user's
 * rights and inserts the child. Any failure is parked in result, which execute only hands back.
 * serialize clears the parent but keeps the child, so the whole subtree goes along with the edit
 * and its ids can be registered on arrival.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskImportSerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskImportSerializableEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator
{
   private static final long serialVersionUID = 1L;

   /**
    * Live parent, cleared by serialize and found again through parentId.
    */
   private Task parent;
   private long parentId;
   /**
    * The imported subtree itself; it is not cleared by serialize, so it still holds its data when
    * deserialize registers it.
    */
   private Task child;
   /**
    * Position among the parent's children, passed unchanged to addChild.
    */
   private int index;
   /**
    * The parent's name when the edit was made, used to label every failure report this edit can
    * produce.
    */
   private String actionId;
   private String id;
   
   /**
    * Outcome computed in deserialize for execute to return; it stays null when the import
    * succeeds.
    */
   private Vector<FailedSerializableEdit> result;
   
   public TaskImportSerializableEdit(Task parent, Task child, int index, String id)
   {
      super();
      
      this.parent = parent;
      this.child = child;
      this.index = index;
      
      parentId = parent.getUniqueId();
      
      this.id = id;
      this.actionId = parent.getName();
      
      LOGGER.log("Action: " + id + " - task import edit - task: " + child.getFullName());
   }

   public SerializableEdit createSerializableEdit()
   {
      SerialTaskImportSerializableEdit undo = new SerialTaskImportSerializableEdit(parent, child, index, id);
      
      return undo;
   }
   
   public void undo() throws CannotUndoException
   {
      //Undo of this action is not implemented
   }
   
   public void redo() throws CannotRedoException
   {      
      //Redo of this action is not implemented
   }
   
   /**
    * Visits depth-first: the task itself, then its risks and links only if it is a project, then
    * its successor and predecessor dependencies and its assignments, then each child task in turn.
    * A null task stops the walk at once.
    */
   private void addNewUniqueIds(Task task, HashMap<Long, UniqueId> objectsTable, UniqueIdContainer container)
   {
      //Registers the task and everything it owns, recursively, as new elements of the container and the table
      if(task != null)
      {
         container.newElement(task);
         objectsTable.put(task.getUniqueId(), task);
         
         if(task.isProject())
         {
            for(Risk risk : task.getRisks())
            {
               container.newElement(risk);
               objectsTable.put(risk.getUniqueId(), risk);               
            }
            
            for(Link link : task.getLinks())
            {
               container.newElement(link);
               objectsTable.put(link.getUniqueId(), link);
            }
         }
         
         for(Dependency dependency : task.getSuccessorDependencies())
         {
            container.newElement(dependency);
            objectsTable.put(dependency.getUniqueId(), dependency);
         }
         
         for(Dependency dependency : task.getPredecessorDependencies())
         {
            container.newElement(dependency);
            objectsTable.put(dependency.getUniqueId(), dependency);
         }
         
         for(Assignment assignment : task.getAssignments())
         {
            container.newElement(assignment);
            objectsTable.put(assignment.getUniqueId(), assignment);
         }
         
         for(Task someTask : task.getChildList())
         {
            addNewUniqueIds(someTask, objectsTable, container);
         }
      }
   }

   public void deserialize(Company company, HashMap<Long, UniqueId> objectsTable, UniqueIdContainer container, User user)
   {
      // The parent lookup follows the same order as the other edits: shared table first, then the
      // company, caching whatever comes back.
      parent = (Task)objectsTable.get(parentId);
      if(parent == null)
      {
         parent = company.getTaskForUniqueId(parentId);
         objectsTable.put(parentId, parent);
      }

      if(parent != null)
      {
         // Registration happens before the permission checks below, so a denied import has already
         // put the subtree into the container and the table.
         addNewUniqueIds(child, objectsTable, container);
      }
      
      if(parent != null)
      {
         // A project needs the right to add projects, and the replaying user is made its manager.
         // Any other task needs structure rights on the parent.
         if(child.isProject())
         {
            // On denial, result is set and the method returns before addChild, so the parent is
            // left unchanged.
            if(!Right.canAddProjects(user))
            {
               result = new Vector<FailedSerializableEdit>();
               result.add(new FailedSerializableEdit("task import edit", actionId, "Permission denied"));
               
               return;
            }
            
            child.assignProjectManager(user);
         }
         else
         {
            if(!Permission.canChangeProjectStruct(user, parent))
            {
               result = new Vector<FailedSerializableEdit>();
               result.add(new FailedSerializableEdit("task import edit", actionId, "Permission denied"));

               return;            
            }
         }

         parent.addChild(index, child);
         
         // Reached only after the rights check passed and the child was added.
         parent.setDirty(true);
      }
      else
      {
         // Parent missing from both the table and the company, so no registration or insertion
         // took place.
         result = new Vector<FailedSerializableEdit>();
         result.add(new FailedSerializableEdit("task import edit", actionId, "Task parent no longer exists."));
      }
   }

   public List<FailedSerializableEdit> execute(User user)
   {
      // Returns only what deserialize decided. If deserialize never ran, result is still null and
      // no failure is reported.
      return result;
   }

   public void serialize()
   {
      // Only the parent is cleared; parentId is enough to find it again on replay.
      parent = null;
      child.setConflict(false, true);
   }
}
