/*
 * Deletes one project baseline from a task in a form that can be stored and replayed. Only the
 * task's unique id, the baseline index and the edit id matter across serialize. deserialize
 * resolves the task, and execute checks project-info permission before clearing the slot.
 * deserializeExecute runs the two in order. If the task cannot be resolved, execute reports
 * failure and makes no change.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialProjectBaselineDeleteEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;
	
	private long taskUniqueId;
	private Task task;
	private int baselineIndex;
	private String id;
	
	public SerialProjectBaselineDeleteEdit(Task task, int baselineIndex, String id) {
		this.task = task;
		// The id is copied now so the task can be found again after serialize nulls the reference.
		// A null task throws NullPointerException at this call.
		this.taskUniqueId = task.getUniqueId();
		this.baselineIndex = baselineIndex;
		this.id = id;
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#serialize()
	 */
	public void serialize() {
		task = null;
	}

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#deserializeExecute(com.raltalin.jpm.core.Company, java.util.HashMap, com.raltalin.jpm.core.UniqueIdContainer, com.raltalin.jpm.common.gwt.User)
	 */
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> helperIdsToObjects, UniqueIdContainer newObjectsContainer, User user) {
		deserialize(company, helperIdsToObjects, newObjectsContainer, user);
		return execute(user);
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> helperIdsToObjects, UniqueIdContainer newObjectsContainer, User user) {

 		// A helper-map entry under this id is cast to Task, so it must be a Task or a
 		// ClassCastException follows.
 		task = (Task) helperIdsToObjects.get(taskUniqueId);
 		if(task == null) {
	 		task = company.getTaskForUniqueId(taskUniqueId); //if the task is not in the helper list get it from company 
 		}
 		if(task != null) {
	 		// Registering the task lets later lookups of the same id through this map find it
	 		// without the company.
	 		helperIdsToObjects.put(taskUniqueId, task);//insert into helper list
	 	}
	}
	
	public EditResult execute(User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		if (task == null) {
			result.setSuccess(false);
			return result;
		}
		
		// Project-info permission, not task-notes permission, gates this edit. A refusal returns
		// failure before any baseline is altered.
		if (!Permission.canChangeProjectInfo(user, task)) {
			result.setSuccess(false);
			return result;
		}
		
		// Deletion takes two calls at the same index, first nulling the project baseline entry and
		// then clearing the baseline there. baselineIndex is passed through unchecked, so it must
		// name an existing slot.
		task.setProjectBaselineAt(baselineIndex, null);
		task.clearBaselineAt(baselineIndex);
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#getEditId()
	 */
	public String getEditId() {
		return id;
	}

}
