package com.raltalin.jpm.undo;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskPasteSerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Serializable version of the task paste edit
 * 
 */
public class TaskPasteSerializableEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	// Parent task
	private Task parent;
	private long parentId;

	// Child task
	private Task child;

	// Paste index
	private int index;

	// Parent task name, reported when the edit fails
	private String actionId;

	// Unique edit id
	private String id;

	public TaskPasteSerializableEdit(Task parent, Task child, int index,
			String id) {
		// Manage data
		this.parent = parent;
		this.child = child;
		this.index = index;

		this.parentId = parent.getUniqueId();
		this.id = id;

		// The parent's name is kept for the failure report, because the parent itself may be gone
		// when the edit is replayed.
		this.actionId = parent.getName();
	}


	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialTaskPasteSerializableEdit(parent, child, index, id);
	}

	/**
	 * The paste operation cannot be undone, so we do nothing
	 */
	@Override
	public void undo() throws CannotUndoException {
	}

	/**
	 * No redo for serial paste operations
	 */
	@Override
	public void redo() throws CannotRedoException {
	}

	@Override
	public void deserialize(Company c, HashMap<Long, UniqueId> ids,
			UniqueIdContainer idContainer, User u) {
		// Find the parent task instance
		parent = (Task) ids.get(parentId);
		if (parent == null) {
			parent = c.getTaskForUniqueId(parentId);
			ids.put(parentId, parent);
		}

		// Ensure we have the parent task
		if (parent != null)
			addNewUniqueIds(child, ids, idContainer);
	}

	/**
	 * Recursively visit all children and add unique ids
	 * 
	 * @param child
	 *            task to visit
	 * @param ids
	 *            ids map
	 * @param idContainer
	 *            company container
	 */
	private void addNewUniqueIds(Task child, HashMap<Long, UniqueId> ids,
			UniqueIdContainer idContainer) {
		// The whole subtree is registered depth first, so later replayed edits can look up any
		// pasted task, dependency or assignment by id.
		if (child != null) {
			// Add the task to id map
			idContainer.newElement(child);
			ids.put(child.getUniqueId(), child);

			// Also add all the task dependencies and assignments
			for (Dependency d : child.getSuccessorDependencies()) {
				idContainer.newElement(d);
				ids.put(d.getUniqueId(), d);
			}

			for (Dependency d : child.getPredecessorDependencies()) {
				idContainer.newElement(d);
				ids.put(d.getUniqueId(), d);
			}

			for (Assignment a : child.getAssignments()) {
				idContainer.newElement(a);
				ids.put(a.getUniqueId(), a);
			}

			for (Task c : child.getChildList()) {
				addNewUniqueIds(c, ids, idContainer);
			}
		}
	}

	/**
	 * Execute the edit
	 */
	@Override
	public List<FailedSerializableEdit> execute(User u) {
		if (parent != null) {
			if (!Permission.canChangeProjectStruct(u, parent))
				return null;

			// Cloned assignments are tied to the parent's company before the child is attached,
			// and are registered only after it is inserted.
			child.updateClonedAssignments(parent.getCompany());
			// Add the task back at index
			parent.addChild(index, child);
			// Update all the assignments that were added prior to the currently
			// saved state
			child.addClonnedAssignments(false);
			// Just in case...
			parent.setDirty(true);

			return null;
		} else {
			List<FailedSerializableEdit> eds = new Vector<FailedSerializableEdit>();

			// Create a failed edit indicating that this object
			// could not be applied
			FailedSerializableEdit ed = new FailedSerializableEdit(
					"task paste edit", actionId, "Task parent no longer exists.");
			eds.add(ed);

			return eds;
		}
	}

	@Override
	public void serialize() {
		// Only the parent is dropped; the child subtree stays because execute inserts that same
		// object.
		parent = null;
	}
}
