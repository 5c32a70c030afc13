/*
 * Records a request to set a task's completion from a completion date, and keeps only the task's
 * unique id once serialize drops the live reference. On replay, deserialize finds the task first
 * in the client id map and then in the company, and writes the found task back into the map.
 * execute then applies the change if the caller may change task completion. deserializeExecute
 * runs these two in that order, and execute depends on it: after serialize the task is null, so
 * execute alone would report failure.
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

import java.util.Date;
import java.util.HashMap;

public class SerialTaskCompletionDateEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	
	protected int minorVersionId = 1;
	
	private long taskUniqueId;
	private Task task;
	private Date completionDate;
	private String id;
	
	public SerialTaskCompletionDateEdit(Task task, Date completionDate, String id) {
		// Delegating to the id constructor sets taskUniqueId in both cases; the live task kept
		// here only spares a lookup until serialize clears it.
		this(task.getUniqueId(), completionDate, id);
		this.task = task;
	}
	
	public SerialTaskCompletionDateEdit(long taskUniqueId, Date completionDate, String id) {
		this.taskUniqueId = taskUniqueId;
		this.completionDate = completionDate;
		this.id = id;
	}

	@Override
	public void serialize() {
		// Only the id, date and edit id remain after this, so deserialize must rebuild the task
		// reference before execute can succeed.
		this.task = null;
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> clientIdMap, UniqueIdContainer newObjectsContainer, User caller) {
		deserialize(company, clientIdMap, newObjectsContainer, caller);
		return execute(caller);
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> clientIdMap, UniqueIdContainer newObjectsContainer, User caller) {
		// The client id map is consulted first, so an entry there for this id takes precedence
		// over the company's task with the same id.
		this.task = (Task) clientIdMap.get(this.taskUniqueId);
		if (this.task == null) {
			// search for the orig task
			this.task = company.getTaskForUniqueId(this.taskUniqueId);
		}
		if (this.task != null) {
			// the task might have changed
			clientIdMap.put(this.taskUniqueId, this.task);
		}
	}

	public EditResult execute(User caller) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		if (this.task == null) {
			result.setSuccess(false);
			return result;
		}
		if (! Permission.canChangeTaskCompletion(caller, task)) {
			result.setSuccess(false);
			return result;
		}
		// The task converts the stored date into a completion value itself; the date is never
		// written to the task directly.
		task.changeCompletion(task.getCompletionForCompletionDate(this.completionDate));
		return result;
	}
	
	@Override
	public String getEditId() {
		return this.id;
	}

}
