/*
 * Records a change to an assignment's accrual so it can be reverted and reapplied. The constructor
 * stores the assignment with the old and new values and logs the action. Undo and redo write back
 * the old or new value after the base class call. The serial form keeps only the new value and the
 * id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Accrual;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.undo.serial.SerialAssignmentAccrualEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class AssignmentAccrualEdit extends BaseEdit implements SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private Assignment assignment;
	private Accrual oldAccrual;
	private Accrual newAccrual;

	/**
	 * Only records and logs the change and never calls setAccrual, so the assignment is left as
	 * the caller set it.
	 */
	public AssignmentAccrualEdit(Assignment assignment, Accrual oldAccrual, Accrual newAccrual,
			String id) {
		super(id);
		this.assignment = assignment;
		this.oldAccrual = oldAccrual;
		this.newAccrual = newAccrual;
		LOGGER.log("Action: " + getId() + " - assginment accrual type changed - resource: "
				+ assignment.getResource().getName() + " - old: " + oldAccrual + " new value: "
				+ newAccrual);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialAssignmentAccrualEdit(assignment, newAccrual, getId());
	}

	/**
	 * The base call comes first, so if it throws CannotUndoException the accrual is left
	 * unchanged.
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		assignment.setAccrual(oldAccrual);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		assignment.setAccrual(newAccrual);
	}

}
