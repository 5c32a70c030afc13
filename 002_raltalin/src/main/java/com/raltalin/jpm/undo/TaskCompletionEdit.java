/*
 * Records a change to one task's completion value, holding both numbers for undo and redo. undo,
 * redo and execute all go through changeCompletion. serialize drops only the task reference, and
 * deserialize resolves it again through the shared id map, falling back to the company and caching
 * the result.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskCompletionEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskCompletionEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
    private static final long serialVersionUID = 1L;
    private long taskUniqueId;
    private Task task;
    /**
     * Plain doubles survive serialize unchanged, so a replayed edit only needs its task resolved
     * again.
     */
    private double oldCompletion;
    private double newCompletion;
	private String id;

	public TaskCompletionEdit(Task t, double oldCompl, double newCompl, String id) {
		super();
		this.task = t;
		this.taskUniqueId = t.getUniqueId();
		this.oldCompletion = oldCompl;
		this.newCompletion = newCompl;
		this.id = id;
		LOGGER.log("Action: "+id+" - task completion edit - task: "+t.getFullName()+" - old: "+oldCompl+" new: "+newCompl);
	}
	
	

	public SerializableEdit createSerializableEdit() {
		return new SerialTaskCompletionEdit(task, oldCompletion, newCompletion, id);
	}



	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		task.changeCompletion(oldCompletion);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
		task.changeCompletion(newCompletion);
	}



	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer undoManager, User user) {
		task = (Task) map.get(taskUniqueId);
		if (task==null) {
			task = company.getTaskForUniqueId( taskUniqueId );
			map.put(taskUniqueId, task);
		}		
	}



	public void serialize() {
		task = null;
	}



	public List<FailedSerializableEdit> execute(User user) {
		if(task!=null){
			// Uses the completion permission rather than the schedule one; a denied user and a
			// missing task both end in null.
			if( !Permission.canChangeTaskCompletion(user, task)) return null;
			task.changeCompletion(newCompletion);			
		}		
		return null;		
	}


	
}
