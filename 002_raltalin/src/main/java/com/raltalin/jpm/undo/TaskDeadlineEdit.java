/*
 * Records a change to a task's deadline date, keeping the old and new dates for undo and redo.
 * undo, redo and execute all go through setDeadlineDate. The Date objects are held as given and
 * stay in place after serialize, which only drops the task reference so that deserialize can
 * resolve it again from its id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskDeadlineEdit;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskDeadlineEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
    private static final long serialVersionUID = 1L;
    private long taskUniqueId;
    private Task task;
    private Date oldDeadline;
    private Date newDeadline;
	private String id;

	public TaskDeadlineEdit(Task t, Date oldCompl, Date newCompl, String id) {
		super();
		this.task = t;
		this.taskUniqueId = t.getUniqueId();
		this.oldDeadline = oldCompl;
		this.newDeadline = newCompl;
		this.id = id;
		LOGGER.log("Action: "+id+" - task deadline edit - task: "+t.getFullName()+" - old: "+oldCompl+" new: "+newCompl);
	}
	
	

	public SerializableEdit createSerializableEdit() {
		
		return new SerialTaskDeadlineEdit(task, oldDeadline, newDeadline, id);
		
	}



	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		task.setDeadlineDate(oldDeadline);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
		task.setDeadlineDate(newDeadline);
	}



	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer undoManager, User user) {
		task = (Task) map.get(taskUniqueId);
		// An id not yet in the map is looked up in the company, and the result is cached there,
		// even when it is null.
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
			// Gated by the deadline permission; a denied user or a missing task gives null and
			// nothing is reported.
			if( !Permission.canChangeTaskDeadline(user, task)) return null;
			task.setDeadlineDate(newDeadline);			
		}		
		return null;		
	}


	
}
