/*
 * Feeds undoable edits into a Swing UndoManager and builds compound edits for inserting or
 * deleting whole task subtrees. As a listener it adds each reported edit to the manager and
 * refreshes the undo and redo actions so their state follows the manager. The two static helpers
 * walk a task's children before the task itself, so each child's edit is added to the compound
 * edit ahead of its parent's.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.action.ActionEditRedo;
import com.raltalin.jpm.ui.action.ActionEditUndo;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;

import java.util.LinkedList;
import java.util.List;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

public class UndoHandler implements UndoableEditListener {
	private UndoManager undoManager;

	public UndoHandler(final UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	public void undoableEditHappened(final UndoableEditEvent evt) {
		// With no manager the event is dropped and the actions are left as they are.
		if (undoManager != null) {
			undoManager.addEdit(evt.getEdit());
			ActionManager actionManager = ActionManager.getActionManager();
			((ActionEditUndo) actionManager.getAction(ActionID.EDIT_UNDO)).update();
			((ActionEditRedo) actionManager.getAction(ActionID.EDIT_REDO)).update();
		}
	}

	public static void insertTask(final Task parentTask, final Task task, final int index,
			final CompoundEdit edit) {
		// toArray takes a snapshot of the children, and the dependency and assignment lists below
		// are likewise fresh lists handed to the edit.
		Task[] tasks = task.getChildList().toArray(new Task[0]);
		int count = tasks.length;
		for (int i = 0; i < count; i++) {
			insertTask(task, tasks[i], i, edit);
		}
		List<Dependency> predecessors = new LinkedList<Dependency>();
		for (Dependency dependency : task.getPredecessorDependencies()) {
			predecessors.add(dependency);
		}
		List<Dependency> successors = new LinkedList<Dependency>();
		for (Dependency dependency : task.getSuccessorDependencies()) {
			successors.add(dependency);
		}
		List<Assignment> assignments = new LinkedList<Assignment>();
		for (Assignment assignment : task.getAssignments()) {
			assignments.add(assignment);
		}
		edit.addEdit(new TaskPasteEdit(parentTask, task, index, predecessors, successors,
				assignments, "02-10-2009 : 12:31:02"));
	}

	public static void deleteTask(final Task task, final CompoundEdit edit) {
		Task parent = task.getParent();
		Task[] tasks = task.getChildList().toArray(new Task[0]);
		int count = tasks.length;
		// A split task keeps its first child: with three children and a split task, children 2 and
		// then 1 are deleted and child 0 stays; going from the end keeps earlier children at their
		// indices.
		int start = task.isSplitted() == true ? 1 : 0;
		for (int i = count - 1; i >= start; i--) {
			deleteTask(tasks[i], edit);
		}
		List<Dependency> predecessors = new LinkedList<Dependency>();
		for (Dependency dependency : task.getPredecessorDependencies()) {
			predecessors.add(dependency);
		}
		List<Dependency> successors = new LinkedList<Dependency>();
		for (Dependency dependency : task.getSuccessorDependencies()) {
			successors.add(dependency);
		}
		List<Assignment> assignments = new LinkedList<Assignment>();
		for (Assignment assignment : task.getAssignments()) {
			assignments.add(assignment);
		}
		// The child index is read here, before deleteChild below removes the task from its parent.
		edit.addEdit(new TaskDeleteEdit(parent, task, parent.getChildIndex(task), predecessors,
				successors, assignments, "16-09-2010 : 14:35:01"));
		parent.deleteChild(task);
	}
}
