/*
 * Records a change to one additional field of a task at a fixed index, for undo, redo and replay.
 * undo writes the old text and redo and execute write the new text, each through setFieldAt at the
 * same index. serialize drops the task reference, and deserialize resolves it again from the
 * stored id, first through the shared id map and then through the company.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskAdditionalFieldEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskAdditionalFieldEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
    private static final long serialVersionUID = 1L;
    private Task task;
    private long taskUniqueId;
    private String oldField;
    private String newField;
    /**
     * Position of the field, passed unchanged to every setFieldAt call.
     */
    private int index;
	private String id;
	
	public TaskAdditionalFieldEdit(
			Task t,
			String oldField,
			String newField,
			int index, String id) {
		super();
		this.task = t;
		this.taskUniqueId = t.getUniqueId();
		this.oldField = oldField;
		this.newField = newField;
		this.index = index;
		this.id = id;
		LOGGER.log("Action: "+id+" - task additional field edit - task: "+t.getFullName()+" - old: "+oldField+" new: "+newField);
	}

	
	
	public SerializableEdit createSerializableEdit() {
		return new SerialTaskAdditionalFieldEdit(task, oldField, newField, index, id);		
	}



	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		task.setFieldAt(index,oldField);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
		task.setFieldAt(index,newField);
	}



	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer undoManager, User user) {
		// The resolved task is cached in the shared map, even when it is null, so other edits on
		// the same id reuse that lookup.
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
			// A missing task and a user lacking other-data rights both end in null, the same as
			// success, so this edit never reports a failure.
			if( !Permission.canChangeTaskOtherData(user, task)) return null;
			task.setFieldAt(index, newField);			
		}		
		return null;		
	}



	
}
