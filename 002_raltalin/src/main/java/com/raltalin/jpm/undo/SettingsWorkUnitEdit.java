/*
 * Records a change to a project's default work unit so it can be undone and redone. The old and
 * new strings are kept as given and handed to the project's DurationManager: undo writes the old
 * value and redo the new one, each after the base class step runs. The serial edit built from it
 * carries only the new value and the edit id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialSettingsWorkUnitEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SettingsWorkUnitEdit extends BaseEdit implements SerializableEditCreator {
	private static final long serialVersionUID = 1L;

	private Task project;
	private String oldValue;
	private String newValue;

	public SettingsWorkUnitEdit(Task project, String oldValue, String newValue, String id) {
		super(id);

		this.project = project;
		this.oldValue = oldValue;
		this.newValue = newValue;

		LOGGER.log("Action: " + getId() + " - project default work unit edit - task: " + project.getFullName() + " - old: " + oldValue + " new: " + newValue);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialSettingsWorkUnitEdit(project, newValue, getId());
	}
	
	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		// The manager is looked up on each call rather than stored, so undo acts on whichever
		// manager the project holds at that moment.
		DurationManager dm = project.getDurationManager();
		dm.setDefaultWorkUnit(oldValue);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		DurationManager dm = project.getDurationManager();
		dm.setDefaultWorkUnit(newValue);
	}
}
