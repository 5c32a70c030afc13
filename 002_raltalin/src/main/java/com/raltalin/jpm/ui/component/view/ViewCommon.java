/*
 * Deletes a task and its whole subtree, recording each removal as an undoable edit in a
 * CompoundEdit supplied by the caller. Recursion deletes descendants before their parent, so each
 * child's edit is added before its parent's edit. The task must have a parent.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.TaskDeleteEdit;

import java.util.LinkedList;
import java.util.List;

import javax.swing.undo.CompoundEdit;

public class ViewCommon {

    public static void deleteTask(Task task, CompoundEdit undoAll) {
        Task parent = task.getParent();
        Task[] childs = (Task[]) task.getChildList().toArray(new Task[0]);
        // Traverse backwards as the childs are gonna be deleted as the iteration goes
        int childrenSize = childs.length;
        // For a split task, child 0 stays in place. With three children and a split task, only
        // indexes 2 and 1 are deleted.
        int firstIndex = task.isSplitted() ? 1 : 0;
        for (int i = childrenSize - 1; i >= firstIndex; i--) {
            deleteTask(childs[i], undoAll);
        }
        // Store all dependencies
        List<Dependency> predecessorDependencies = new LinkedList<Dependency>();
        // The dependencies and assignments are copied into new lists, so the edit holds them apart
        // from the task's own collections.
        for (Dependency dep : task.getPredecessorDependencies()) {
            predecessorDependencies.add(dep);
        }
        List<Dependency> successorDependencies = new LinkedList<Dependency>();
        for (Dependency dep : task.getSuccessorDependencies()) {
            successorDependencies.add(dep);
        }
        // Store all assignments
        List<Assignment> assignmentList = new LinkedList<Assignment>();
        for (Assignment assignment : task.getAssignments()) {
            assignmentList.add(assignment);
        }

        // Prepare undoable edit happening
        TaskDeleteEdit deleteEdit = new TaskDeleteEdit(parent, task, parent.getChildIndex(task), predecessorDependencies,
                successorDependencies, assignmentList, "1");
        undoAll.addEdit(deleteEdit);

        // The task is detached only after its child index has been read for the edit.
        parent.deleteChild(task);
    }

}
