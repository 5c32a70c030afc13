/*
 * Records saving a project baseline into a numbered slot with a new description. The constructor
 * snapshots the baselines currently in that slot for each task returned by
 * project.getTaskList(true). Undo and redo both call swap, which puts the snapshot back and keeps
 * what it replaces, so alternating calls switch between the two states. On the replay side,
 * execute does the save after a permission check. kept is transient and serialize clears task, so
 * a serialized copy keeps only the unique id, slot and description, and deserialize must resolve
 * the project again.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.core.baseline.Baseline;
import com.raltalin.jpm.core.baseline.ProjectBaseline;
import com.raltalin.jpm.undo.serial.SerialProjectBaselineEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Project baseline edit.
 */
public class ProjectBaselineEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private long taskUniqueId;
	private Task task;
	private int baselineIndex;
	private String newDescription;
	private String actionId;
	private String id;
	/** Each task's baselines in the slot that undo or redo puts back. */
	private transient Map<Task, Object[]> kept;

	public ProjectBaselineEdit(Task project, int baselineIndex, String newDescription, String actionId) {
		task = project;
		taskUniqueId = task.getUniqueId();
		this.baselineIndex = baselineIndex;
		this.newDescription = newDescription;
		this.id = actionId;
		// actionId holds the new description and is the label in execute's failure report.
		this.actionId = newDescription;
		// This snapshot is what the first undo restores.
		kept = keep(project, baselineIndex);
		LOGGER.log("Action: " + actionId + " - project baseline edit - project: " + project.getFullName() + " description: " + newDescription);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialProjectBaselineEdit(task, baselineIndex, newDescription, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		swap(kept, baselineIndex);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		swap(kept, baselineIndex);
	}

	/** Keeps each task's baselines in the slot, as they are before the slot is saved or cleared. */
	static Map<Task, Object[]> keep(Task project, int baselineIndex) {
		// Each array holds two items in a fixed order: index 0 is the task's Baseline and index 1
		// is its ProjectBaseline. swap casts them back in the same order.
		Map<Task, Object[]> kept = new HashMap<Task, Object[]>();
		for (Task child : project.getTaskList(true)) {
			kept.put(child, new Object[] { child.getBaselineAt(baselineIndex), child.getProjectBaselineAt(baselineIndex) });
		}
		return kept;
	}

	/** Puts the kept baselines back in the slot and keeps the ones they replace. */
	static void swap(Map<Task, Object[]> kept, int baselineIndex) {
		for (Map.Entry<Task, Object[]> entry : kept.entrySet()) {
			Task child = entry.getKey();
			Object[] baselines = entry.getValue();
			// The current pair is stored in the entry before the kept pair is written, so the next
			// swap restores what this one replaced. For example, undo brings back the earlier
			// baselines and keeps the saved ones, and redo reverses that. setValue on an entry
			// during iteration is allowed because it does not change the map's structure.
			entry.setValue(new Object[] { child.getBaselineAt(baselineIndex), child.getProjectBaselineAt(baselineIndex) });
			child.setBaselineAt(baselineIndex, (Baseline) baselines[0]);
			child.setProjectBaselineAt(baselineIndex, (ProjectBaseline) baselines[1]);
		}
	}

	/**
	 * null means success or a denied permission; a list is returned only when the project is
	 * missing.
	 */
	public List<FailedSerializableEdit> execute(User user) {
		if (task != null) {
			if (!Permission.canChangeProjectInfo(user, task)) return null;
			task.saveBaselineAt(baselineIndex);
			// The description is written to whatever getProjectBaselineAt returns after
			// saveBaselineAt, so these two calls must stay in this order.
			task.getProjectBaselineAt(baselineIndex).setDescription(newDescription);
			return null;
		} else {
			List<FailedSerializableEdit> errors = new Vector<FailedSerializableEdit>();
			errors.add(new FailedSerializableEdit("Project baseline edit", actionId, "Project no longer exists."));
			return errors;
		}
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> idMap, UniqueIdContainer uidContainer, User user) {
		task = (Task) idMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			idMap.put(taskUniqueId, task);
		}
	}

	public void serialize() {
		task = null;
	}

}
