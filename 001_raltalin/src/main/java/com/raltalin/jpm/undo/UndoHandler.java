package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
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

/**
 * Performs actions for undo/redo edits.
 */
public class UndoHandler implements UndoableEditListener {

    private UndoManager undoManager;

    public UndoHandler(UndoManager undoManager) {
        this.undoManager = undoManager;
    }

    public void undoableEditHappened(UndoableEditEvent e) {
        if (undoManager != null) {
            // The edit is recorded first, and then the undo and redo actions refresh their enabled
            // state.
            undoManager.addEdit(e.getEdit());

            // Stays -1 when the manager cannot report its edit count.
            int editsNo = -1;
            if (undoManager instanceof ExtendedUndoManager) {
                editsNo = ((ExtendedUndoManager) undoManager).getEdits().size();
            }
            LOGGER.log("addEdit into list of: " + editsNo + "; edit: " + e.getEdit());

            ActionManager manager = ActionManager.getActionManager();
            ((ActionEditUndo) manager.getAction(ActionID.EDIT_UNDO)).update();
            ((ActionEditRedo) manager.getAction(ActionID.EDIT_REDO)).update();
        }
    }

    /**
     * Inserts the given task recursively and adds it into given compound edit.
     *
     * @param parent parent task
     * @param task the task
     * @param index index where to paste
     * @param compoundEdit edit into which the paste will be added
     */
    public static void insertTask(Task parent, Task task, int index, CompoundEdit compoundEdit) {
        LOGGER.log("UndoHandler.insertTask: " + parent + " ; " + task);

        // Children are inserted first, depth first, each at its own index, before the parent's
        // paste edit is added.
        Task list[] = task.getChildList().toArray(new Task[0]);
        int size = list.length;
        for (int i = 0; i < size; i++) {
            Task t = list[i];
            insertTask(task, t, i, compoundEdit);
        }

        // Paste the task itself.
        List<Dependency> predecessors = new LinkedList<Dependency>();
        for (Dependency dependency : task.getPredecessorDependencies()) {
            predecessors.add(dependency);
        }
        List<Dependency> successors = new LinkedList<Dependency>();
        for (Dependency dependency : task.getSuccessorDependencies()) {
            successors.add(dependency);
        }

        List<Assignment> assignments = new LinkedList<Assignment>();
        for (Assignment assign : task.getAssignments()) {
            assignments.add(assign);
        }
        TaskPasteEdit edit = new TaskPasteEdit(parent, task, index, predecessors, successors, assignments,
                "02-10-2009 : 12:31:02");
        compoundEdit.addEdit(edit);
    }

    /**
     * Deletes the given task and recursively also its children and adds the action into compound edit.
     */
    public static void deleteTask(Task task, CompoundEdit compoundEdit) {
        LOGGER.log("UndoHandler.deleteTask: " + task);
        Task parent = task.getParent();
        // Delete all children of the task.
        Task list[] = task.getChildList().toArray(new Task[0]);
        int size = list.length;
        // For a split task the first child is left out of this loop. Children are deleted from the
        // last to the first so the indexes of those left stay valid.
        int lastDeletedChild = task.isSplitted() ? 1 : 0;
        for (int i = size - 1; i >= lastDeletedChild; i--) { // the 1. child must be deleted as the last one
            Task t = list[i];
            deleteTask(t, compoundEdit);
        }

        // Delete the task itself.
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
        // The child index is taken before deleteChild runs; a task with no parent throws a
        // NullPointerException here.
        compoundEdit.addEdit(new TaskDeleteEdit(parent, task, parent.getChildIndex(task), predecessors, successors, assignments, "16-09-2010 : 14:35:01"));
        parent.deleteChild(task);
    }

}
