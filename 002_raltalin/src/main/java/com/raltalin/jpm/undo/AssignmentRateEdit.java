/*
 * Makes a change to an assignment's rate undoable. The constructor keeps both rates and logs the
 * action. Undo restores the old rate and redo reapplies the new one, each after the base class
 * call. The serial form carries only the assignment, the new rate and the id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.ResourceRate;
import com.raltalin.jpm.undo.serial.SerialAssignmentRateEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class AssignmentRateEdit extends BaseEdit implements SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private Assignment assignment;
	private ResourceRate oldRate;
	private ResourceRate newRate;


	/**
	 * The log line reads the task's full name through the assignment, so the assignment and its
	 * task must be non-null. The rate itself is not applied here.
	 */
	public AssignmentRateEdit(Assignment assignment, ResourceRate oldRate, ResourceRate newRate,
			String id) {
		super(id);
		this.assignment = assignment;
		this.oldRate = oldRate;
		this.newRate = newRate;
		LOGGER.log("Action: " + getId() + " - assignment rate changed - "
				+ assignment.getTask().getFullName() + " - " + assignment.getResource()
				+ " old rate: " + oldRate + " new rate: " + newRate);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialAssignmentRateEdit(assignment, newRate, getId());
	}

	/**
	 * The base call runs first, so a CannotUndoException leaves the rate as it was.
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		assignment.setRate(oldRate);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		assignment.setRate(newRate);
	}

}
