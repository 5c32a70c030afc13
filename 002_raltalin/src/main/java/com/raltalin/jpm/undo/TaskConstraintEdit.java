/*
 * Records a change to a task's scheduling constraint, together with a force flag, for undo, redo
 * and replay. The four-argument constructor sets force to false. Each of undo, redo and execute
 * sets force on the task before setting the constraint, using the same flag in both directions.
 * serialize clears the task and the old constraint, keeping the new constraint and the task id for
 * deserialize and execute.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.core.constraint.Constraint;
import com.raltalin.jpm.undo.serial.SerialTaskConstraintEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskConstraintEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
    private static final long serialVersionUID = 1L;
    private Task task;
    private long taskUniqueId;
    private Constraint oldConstaint;
    private Constraint newConstraint;
    private boolean force;
	private String id;

	/**
	 * Shorthand for a change made without force.
	 */
	public TaskConstraintEdit(Task t, Constraint c, Constraint newConstraint, String id) {
		this(t, c, newConstraint, false, id);
	}

	public TaskConstraintEdit(Task t, Constraint c, Constraint newConstraint, boolean force, String id) {
		super();
		this.task = t;
		this.taskUniqueId = t.getUniqueId();
		this.oldConstaint = c;
		this.newConstraint = newConstraint;
		this.force = force;
		this.id = id;
		LOGGER.log("Action: "+id+" - task constraint edit - task: "+t.getFullName()+" - old: "+c+" new: "+newConstraint);
	}

	
	public SerializableEdit createSerializableEdit() {
		return new SerialTaskConstraintEdit(task, oldConstaint, newConstraint, id);		
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		// force is set first so that it is in place when setConstraint runs; undo applies the same
		// flag as redo.
		task.setForce(force);
		task.setConstraint(oldConstaint);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
		task.setForce(force);
		task.setConstraint(newConstraint);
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
		oldConstaint = null;		
	}



	public List<FailedSerializableEdit> execute(User user) {
		if(task!=null){
			// Gated by the schedule permission; a denied user or a missing task returns null and
			// nothing is reported.
			if( !Permission.canChangeTaskSchedule(user, task)) return null;
			task.setForce(force);
			task.setConstraint(newConstraint);		
		}		
		return null;		
	}

	
}
