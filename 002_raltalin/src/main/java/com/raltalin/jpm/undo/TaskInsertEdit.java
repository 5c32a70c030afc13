/*
 * Records inserting a new child task at a position under a parent. Locally, undo deletes the child
 * and restores the parent's leaf duration if the parent is a leaf again, and redo adds the child
 * back. For replay, deserialize performs the insertion itself. It creates a fresh Task carrying
 * only the recorded child id, registers it and adds it at a bounded index. execute only reports
 * whether the parent was found and allowed.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskInsertEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskInsertEdit extends AbstractUndoableEdit implements SerializableEdit
{
	private static final long serialVersionUID = 1L;

	/**
	 * Fields are protected, so subclasses can read and reuse the recorded parent, child, index and
	 * ids.
	 */
	protected Task parent;
	protected long parentUniqueId;
	protected Task child;
	protected long childUniqueId;
	protected int index;
	/**
	 * Set only if the parent was a leaf when the edit was made; undo writes it back once deleting
	 * the child leaves the parent a leaf again.
	 */
	protected long saveLeafDuration;
	protected String actionId;
	protected String id;

	public TaskInsertEdit(Task parent, Task child, int index, String id)
	{
		super();

		this.parent = parent;
		this.child = child;
		this.index = index;
		this.id = id;
		
		if(parent.isLeaf()) //Keep the leaf duration so undo can restore it
		{
			saveLeafDuration = parent.getDuration();
		}
		
		parentUniqueId = parent.getUniqueId();
		childUniqueId = child.getUniqueId();
		
		this.actionId = parent.getName();
      
      LOGGER.log("Action: " + id + " - task insert edit - task: " + child.getFullName() + " - parent: " + parent.getFullName());
	}

	public SerializableEdit createSerializableEdit()
	{
		SerialTaskInsertEdit undo = new SerialTaskInsertEdit(parent, child, index, id);

		return undo;
	}

	public void undo() throws CannotUndoException 
	{
		super.undo();

		parent.deleteChild(child);
		
		if(parent.isLeaf())
		{
			parent.setDuration(saveLeafDuration);
		}
	}

	public void redo() throws CannotRedoException 
	{
		super.redo();
		
		parent.addChild(index, child);
	}

   public void deserialize(Company company, HashMap<Long, UniqueId> objectsTable, UniqueIdContainer container, User user)
   {
      parent = (Task)objectsTable.get(parentUniqueId);
      if(parent == null)
      {
         parent = company.getTaskForUniqueId(parentUniqueId);
         objectsTable.put(parentUniqueId, parent);
      }
      
      if(parent != null)
      {
         // On missing structure rights, parent is set to null, so execute reports this case with
         // the same "no longer exists" message.
         if(!Permission.canChangeProjectStruct(user, parent))
         {
            parent = null;
            
            return;
         }
         
         // Only the id of the original child carries over; the new Task is otherwise built from
         // its id alone.
         child = new Task(childUniqueId);
         container.newElement(child);
         objectsTable.put(childUniqueId, child);
         
         // The index is bounded by the child count: with 2 children and index 5, index becomes 2
         // and the child is appended last.
         if(parent.getChildNumber() < index)
         {
            index = parent.getChildNumber();
         }
         parent.addChild(index, child);
      }
   }

   public List<FailedSerializableEdit> execute(User user)
   {
      if(parent == null)
      {
         Vector<FailedSerializableEdit> result = new Vector<FailedSerializableEdit>();
         result.add(new FailedSerializableEdit("insert new task", actionId, "Parent task no longer exists."));
         
         return result;
      }
      
      // A null result means the insertion in deserialize went through.
      return null;
   }

   public void serialize()
   {
      parent = null;
      child = null;
   }
}
