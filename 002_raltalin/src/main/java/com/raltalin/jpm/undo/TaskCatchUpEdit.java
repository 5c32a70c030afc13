/*
 * Records a catch-up of a task to a new completion date, which can change the completion of many
 * leaf tasks at once. The constructor takes a snapshot of the current completion of the task's
 * leaves, and undo writes each of those values back. redo and execute call catchUp again with the
 * same date. serialize drops both the task and the snapshot, so an edit that has been deserialized
 * can only replay the catch-up, not undo it.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskCatchUpEdit;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskCatchUpEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private Task task;
	private long taskUniqueId;
	/**
	 * Holds the values read at construction, so the edit must be created before catchUp is applied
	 * to the task.
	 */
	private List<OldCompletion> oldCompletionList;
	private Date newCompletionDate;
	private String id;


	public TaskCatchUpEdit(Task task, Date newCompletionDate, String id) {
		super();
		this.task = task;
		this.newCompletionDate = newCompletionDate;
		this.id = id;
		this.taskUniqueId = task.getUniqueId();
		oldCompletionList = new LinkedList<TaskCatchUpEdit.OldCompletion>();
		storeOldCompletion(task);		
		LOGGER.log("Action: "+id+" - task catch up edit - task: "+task.getFullName()+" - new completion date: "+newCompletionDate);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialTaskCatchUpEdit(task, newCompletionDate, id);
	}
	
	// Records the current completion of every leaf task below the given task
	private void storeOldCompletion(Task task){
		if(task.isLeaf()) oldCompletionList.add(new OldCompletion(task, task.getCompletion()));
		for (Task child : task.getChildList()) {
			// A child for which isEmpty is true is skipped together with its whole subtree.
			if(!child.isEmpty()) storeOldCompletion(child);			
		}		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		// Values are restored leaf by leaf rather than on the parent, so each leaf gets back its
		// own earlier completion.
		for (OldCompletion comp : oldCompletionList) {
			comp.task.changeCompletion(comp.completion);
		}		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
		task.catchUp(newCompletionDate);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer undoManager, User user) {
		task = (Task) map.get(taskUniqueId);
		if (task==null) {
			task = company.getTaskForUniqueId( taskUniqueId );
			map.put(taskUniqueId, task);
		}		
	}

	public List<FailedSerializableEdit> execute(User user) {
		if(task!=null){
			if( !Permission.canChangeTaskSchedule(user, task)) return null;
			task.catchUp(newCompletionDate);
		}		
		return null;		
	}

	public void serialize() {
		task = null;
		oldCompletionList = null;
	}
	
	/**
	 * Pairs a leaf task with the completion it had when the edit was created.
	 */
	private class OldCompletion{
		private Task task;
		private double completion;
		public OldCompletion(Task task,  double completion) {
			super();
			this.task = task;
			this.completion = completion;
		}
	}

	
}
