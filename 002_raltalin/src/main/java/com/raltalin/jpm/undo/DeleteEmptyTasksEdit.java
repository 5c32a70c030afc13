/*
 * Undoes and redoes deleting the empty child tasks of one parent: undo adds each stored task back
 * under that parent, and redo asks the parent to remove its empty tasks again.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class DeleteEmptyTasksEdit extends AbstractUndoableEdit {

	private static final long serialVersionUID = 1L;

	private List<Task> emptyTasks;
	private Task parent;

	public DeleteEmptyTasksEdit(Task parent, List<Task> emptyTasks, String id) {
		super();
		this.parent = parent;
		this.emptyTasks = emptyTasks;

		/* DEBUG LOG */
		LOGGER.log("Action: " + id + " - empty tasks deleted");
	}

	public void undo() throws CannotUndoException {
		super.undo();
		for (Task task: emptyTasks)
			parent.addChild(task, false);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		// Keeping the returned list ties the next undo to the tasks this redo actually removed.
		emptyTasks = parent.removeEmptyTasks();
	}
}
