/*
 * Adds a new empty child task under a parent, with local undo deleting the child and redo adding
 * it back. For replay, deserialize does the whole job: it resolves the parent by unique id, checks
 * that the user may change the project structure, then creates a Task with the recorded child id,
 * registers it with the container and uniqueIdMap, and adds it to the parent. execute has nothing
 * left to do.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialInsertEmptyTasksEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * 
 * <p>
 * Title : InsertEmptyTasksEdit
 * </p>
 * 
 */
public class InsertEmptyTasksEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private Task parent;
	private long parentUniqueId;
	private Task child;
	private long childUniqueId;
	private String id;

	public InsertEmptyTasksEdit(Task parent, Task child, String id) {
		this.parent = parent;
		this.child = child;
		this.id = id;
		this.parentUniqueId = parent.getUniqueId();
		// Both ids are captured because serialize clears parent and child, and deserialize
		// rebuilds the child from this id.
		this.childUniqueId = child.getUniqueId();
		LOGGER.log("Action: " + id + " - empty tasks inserted - parent: "
				+ parent);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialInsertEmptyTasksEdit(parent, child, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		parent.deleteChild(child);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		parent.addChild(child, false);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer container, User user) {
		parent = (Task) uniqueIdMap.get(parentUniqueId);
		if (parent == null) {
			parent = company.getTaskForUniqueId(parentUniqueId);
			uniqueIdMap.put(parentUniqueId, parent);
		}
		
		// If the parent cannot be found, no child is created or registered.
		if (parent == null) {
			return;
		}
		
		if (!Permission.canChangeProjectStruct(user, parent)) {
			// Without permission to change the structure, parent is cleared and no child is
			// created, so the replayed edit changes nothing.
			parent = null;
			return;
		}
		
		child = new Task(childUniqueId);
		container.newElement(child);
		// The new child is registered under its recorded id before it is attached, so later edits
		// in the same replay can resolve it through the map.
		uniqueIdMap.put(childUniqueId, child);
		parent.addChild(child, false);
	}

	public List<FailedSerializableEdit> execute(User user) {
		return null;
	}

	public void serialize() {
		parent = null;
		child = null;
	}
}
