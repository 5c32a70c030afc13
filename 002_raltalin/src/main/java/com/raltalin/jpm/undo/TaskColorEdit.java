/*
 * Records a change to a task's bar colour for undo, redo and replay. A null colour is allowed on
 * either side and is passed straight to setBarColor. The constructor turns the new colour into
 * actionId, using "defaultColor" for null, so that failure reports have a label. serialize drops
 * the task and deserialize resolves it from its id; execute then applies the colour, or reports
 * that the task no longer exists.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskColorEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskColorEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
    private static final long serialVersionUID = 1L;
    private long taskUniqueId;
    private Task task;
    /**
     * Boxed so that either side can be null, which actionId labels as the default colour.
     */
    private Integer oldColor;
    private Integer newColor;
    private String actionId;
	private String id;

	public TaskColorEdit(Task t, Integer oldColor, Integer newColor, String id) {
		
		super();
		this.task = t;
		this.taskUniqueId = t.getUniqueId();
		this.oldColor = oldColor;
		this.newColor = newColor;
		this.id = id;
		// The label is taken now because execute may have only the id and colour values left to
		// report.
		this.actionId = newColor==null ? "defaultColor" : newColor.toString();
		LOGGER.log("Action: "+id+" - task color edit - task: "+t.getFullName()+" - old: "+oldColor+" new: "+newColor);
	}
	
	

	public SerializableEdit createSerializableEdit() {
		
		return new SerialTaskColorEdit(task, oldColor, newColor, id);
		
	}



	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		task.setBarColor(oldColor);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
		task.setBarColor(newColor);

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
			// A denied user gets null, as on success; only a missing task produces a failure
			// entry.
			if( !Permission.canChangeTaskOtherData(user, task)) return null;
			task.setBarColor(newColor);
			return null;
		}else{
			Vector<FailedSerializableEdit> fails = new Vector<FailedSerializableEdit>();
			fails.add(new FailedSerializableEdit("task color edit", actionId, "Task no longer exists."));
			return fails;
		}
		
	}

	
}
