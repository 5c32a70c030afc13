/*
 * Wraps a change of a project task's custom day working pattern as an undoable, replayable edit.
 * undo and redo defer to the superclass state check and then install the old or new pattern
 * object. serialize keeps only what replay needs: the task becomes an id, the old pattern is
 * discarded, and the new pattern is replaced by its clone. After deserialize resolves the id,
 * execute installs that pattern.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialSettingsPatternEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SettingsPatternEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	/**
	 * Unique id of the task, retained so deserialize can rebind the task after serialize nulls it.
	 */
	private long uniqueId;
	private Task project;
	private DayWorkingPattern oldPattern;
	private DayWorkingPattern newPattern;
	private String id;

	public SettingsPatternEdit(Task project, DayWorkingPattern oldPattern, DayWorkingPattern newPattern, String id) {
		this.project = project;
		uniqueId = project.getUniqueId();
		this.oldPattern = oldPattern;
		this.newPattern = newPattern;
		this.id = id;

		LOGGER.log("Action: " + id + " - project default pattern edit - project: " + project.getName());
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialSettingsPatternEdit(project, oldPattern, newPattern, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();

		project.setCustomPattern(oldPattern);
	}

	public void redo() throws CannotRedoException {
		super.redo();

		project.setCustomPattern(newPattern);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> taskMap, UniqueIdContainer privilegeUniqueIds, User user) {
		// Shares task instances across edits through the map, and consults the company only on a
		// miss.
		project = (Task) taskMap.get(new Long(uniqueId));
		if (project == null) {
			project = company.getTaskForUniqueId(uniqueId);
			taskMap.put(new Long(uniqueId), project);
		}
	}

	public void serialize() {
		project = null;
		// Undo data is dropped here, so the serialized form can only be replayed forward and no
		// longer supports undo.
		oldPattern = null;
		// Stores a clone in place of the pattern object the task may still hold, so later changes
		// to that object do not reach the serialized edit.
		newPattern = (DayWorkingPattern) newPattern.clone();
	}

	/**
	 * Unlike the sibling edits, a missing task is skipped silently, and null is returned either
	 * way.
	 */
	public List<FailedSerializableEdit> execute(User user) {
		if (project != null) {
			project.setCustomPattern(newPattern);
		}
		return null;
	}
}
