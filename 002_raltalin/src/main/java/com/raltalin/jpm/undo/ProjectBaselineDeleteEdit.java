/*
 * Records the deletion of one project baseline so the local undo stack can reverse and repeat it,
 * and builds a matching serial edit for replay elsewhere. The constructor captures the baselines
 * with ProjectBaselineEdit.keep right after storing the task and index. Undo and redo both call
 * the same swap on that map.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialProjectBaselineDeleteEdit;

import java.util.Map;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ProjectBaselineDeleteEdit extends BaseEdit implements SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	  
	private Task task;
	private int baselineIndex;
	/** Each task's baselines in the slot that undo or redo puts back. */
	private transient Map<Task, Object[]> kept;
	
	public ProjectBaselineDeleteEdit(Task task, int baselineIndex, String id) {
		super(id);
		this.task = task;
		this.baselineIndex = baselineIndex;
		kept = ProjectBaselineEdit.keep(task, baselineIndex);
		LOGGER.log("Action: " + getId() + " - project baseline delete edit - project: " + task.getFullName() + " index: " + baselineIndex);
	}


	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEditCreator#createSerializableEdit()
	 */
	public SerializableEdit createSerializableEdit() {
		return new SerialProjectBaselineDeleteEdit(task, baselineIndex, getId());
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		// super.undo() runs first so the undo manager's state check can throw before any baseline
		// is touched.
		super.undo();
		ProjectBaselineEdit.swap(kept, baselineIndex);
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
		// Redo uses the same swap call as undo, so running undo then redo puts the slot back into
		// its post-delete state.
		ProjectBaselineEdit.swap(kept, baselineIndex);
	}
	
}
