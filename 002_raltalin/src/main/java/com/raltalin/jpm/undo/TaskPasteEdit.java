package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undo redo edit for task paste
 */
public class TaskPasteEdit extends AbstractUndoableEdit {

	private static final long serialVersionUID = 1L;

	// Parent task
	private Task parent;

	// Child task
	private Task child;

	// Paste index
	private int index;

	// Child predecessors dependencies
	private List<Dependency> predecessorsDependencies;

	// Child successors dependencies
	private List<Dependency> successorsDependencies;

	// Assignments list
	private List<Assignment> assignments;

	/**
	 * Default constructor
	 * 
	 * @param parent
	 *            the parent
	 * @param child
	 *            the child to add
	 * @param index
	 *            the index
	 * @param predecessorsDependencies
	 *            the predecessor's dependencies list
	 * @param successorsDependencies
	 *            the successor's dependencies list
	 * @param assignments
	 *            the assignments list
	 * @param id
	 *            action id, used for series of action
	 */
	public TaskPasteEdit(Task parent, Task child, int index,
			List<Dependency> predecessorsDependencies,
			List<Dependency> successorsDependencies,
			List<Assignment> assignments, String id) {
		// Manage data
		this.parent = parent;
		this.child = child;
		this.index = index;
		this.predecessorsDependencies = predecessorsDependencies;
		this.successorsDependencies = successorsDependencies;
		this.assignments = assignments;

		LOGGER.log("Action: " + id + " - task paste edit" + " - task: "
				+ child.getFullName() + " - parent: " + parent.getFullName());
	}

	/**
	 * Will remove the child from the parent task.
	 */
	@Override
	public void undo() throws CannotUndoException {
		super.undo();

		// Remove the child from the parent
		parent.deleteChild(child);
	}

	/**
	 * Will add the child to the parent task at the predefined index, and then
	 * rebuild all the dependencies.
	 */
	@Override
	public void redo() throws CannotRedoException {
		super.redo();

		try {
			// Add the task back at index
			parent.addChild(index, child);

			// Add the different dependencies one by one
			for (Dependency d : predecessorsDependencies)
				Task.addDependency(d, false);
			for (Dependency d : successorsDependencies)
				Task.addDependency(d, false);

			// Each assignment is added to its own task and to its resource, so it is listed on
			// both sides.
			for (Assignment a : assignments) {
				a.getTask().addAssignment(a);
				a.getResource().addAssignment(a);
			}
		} catch (CircularRelationshipException e) {
			LOGGER.logException("Error:", e);
		}
	}
}
