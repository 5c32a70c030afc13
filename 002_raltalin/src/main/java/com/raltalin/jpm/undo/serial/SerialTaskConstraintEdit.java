/*
 * Records a task constraint change, with a force flag, and replays it after storage. Serialize
 * clears the task and the old constraint but keeps the new constraint and the task id. Deserialize
 * resolves the task by id through the shared map or the company. Execute then applies the flag and
 * the constraint.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.core.constraint.Constraint;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/** edit of constraint
 */

public class SerialTaskConstraintEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task task;
	private Constraint oldConstraint;
	private Constraint newConstraint;
	private boolean force;

	private String id;

	/**
	 * Shorter form that sets the force flag to false.
	 */
	public SerialTaskConstraintEdit (Task task, Constraint oldConstraint,Constraint newConstraint, String id) {
		this(task,oldConstraint,newConstraint,false,id);
	}

	public SerialTaskConstraintEdit (Task task, Constraint oldConstraint,Constraint newConstraint, boolean force, String id) {
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.oldConstraint = oldConstraint;
		this.newConstraint = newConstraint;
		this.force = force;

		this.id = id;
	}

	public void deserialize ( Company company, HashMap<Long, UniqueId> idHashMap, UniqueIdContainer uniqueIdContainer, User currentUser) {
		task = (Task) idHashMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			idHashMap.put(taskUniqueId, task);
		}
	}

	public void serialize () {
		task = null;
		oldConstraint = null;
	}

	public List<FailedSerializableEdit> execute (User currentUser) {
		if( task != null ) {
			// The force flag is set first so it is already in place when setConstraint runs; a
			// missing task is skipped silently and null is returned.
			task.setForce(force);
			task.setConstraint(newConstraint);
		}
		return null;
	}
}
