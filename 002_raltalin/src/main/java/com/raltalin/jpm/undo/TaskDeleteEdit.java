/*
 * Records the removal of a child task from its parent so the removal can be undone, redone, and
 * replayed later from a serialized form. The constructor snapshots the parent, the child's
 * position, its dependencies and assignments, and the parent's split state. Undo rebuilds the tree
 * from that snapshot, while redo and execute delete the child again. For replay, serialize drops
 * the live references, deserialize finds the child by unique id and takes its current parent, and
 * execute then deletes the task if the user may delete it.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskDeleteEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskDeleteEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

    private static final long serialVersionUID = 1L;
    
    private Task parent;
    private Task child;
    private int index;

    /**
     * Set only when the parent is split and has exactly two children: it holds the other part and
     * that part's index, so undo can re-insert both.
     */
    private Task partChild;
    private int partChildIndex;

    private List<Dependency> predecessors;
    private List<Dependency> successors;
    private List<Assignment> assignments;
    
    private boolean parentWasSplitted; 

    private String actionId;
    private long childUniqueId;
    
    private String id;

    public TaskDeleteEdit(Task parent, Task child, int index, List<Dependency> predecessors,
            List<Dependency> successors, List<Assignment> assignments, String id) {
        
        this.parent = parent;
        parentWasSplitted = parent.isSplitted();
        if (parentWasSplitted && parent.getChildNumber() == 2) {
            // With two children the indices are 0 and 1, so 1 minus the child's index gives the
            // other one: a child at 0 gives the part at 1, and a child at 1 gives the part at 0.
            partChildIndex = 1-parent.getChildIndex(child);
            partChild = parent.getChildAt(partChildIndex);
        }
        this.child = child;
        this.index = index;
        this.predecessors = predecessors;
        this.successors = successors;
        this.assignments = assignments;
        this.id = id;

        // The name and unique id are kept as plain values because serialize clears the task
        // references; the name labels the failure report.
        actionId = child.getName();
        childUniqueId = child.getUniqueId();

        LOGGER.log("Action: "+id+" - task deleted - task: "+child.getFullName());
    }
    
    public SerializableEdit createSerializableEdit() {
        return new SerialTaskDeleteEdit(parent, child, index, predecessors, successors, assignments, id);
    }

    public void undo() throws CannotUndoException {
        
        super.undo();
        try {

            if (!parentWasSplitted) {
                parent.addChild(index, child);
            } else if (partChild != null) {
                // Inserts go in ascending index order so each lands at its recorded position: when
                // the part was at 1 the child goes in first, otherwise the part goes to 0 before
                // the child.
                if (partChildIndex == 1) {
                    parent.addChild(index, child);
                    parent.addChild(partChildIndex, partChild);
                } else {
                    parent.addChild(partChildIndex, partChild);
                    parent.addChild(index, child);
                }
            } else {
                // For a split parent with no remembered part, the first successor dependency of
                // each recorded predecessor is removed before the child is re-added; the recorded
                // dependencies are restored below.
                for (Dependency dep : predecessors) {
                    Task pr = dep.getPredecessor();
                    if (pr.getSuccessorDependencies().size() != 0) {
                        Task.removeDependency((Dependency) pr.getSuccessorDependencies().get(0));
                    }
                }
                parent.addChild(index, child);
            }
            
            // This runs after the child is back in the tree; if any addDependency throws
            // CircularRelationshipException, the error is only logged and the remaining
            // dependencies, the assignments and the split flag are not restored.
            for (Dependency dep : predecessors) {
                Task.addDependency(dep, false);
            }
            for (Dependency dep : successors) {
                Task.addDependency(dep, false);
            }
            for (Assignment ass : assignments) {
                ass.getTask().addAssignment(ass);
                ass.getResource().addAssignment(ass);
            }
            parent.setSplitted(parentWasSplitted);
        } catch (CircularRelationshipException e) {
            LOGGER.logException("Error:", e);
        }
    }

    public void redo() throws CannotRedoException {
        
        super.redo();
        // Redo relies on deleteChild alone; the recorded dependency and assignment lists are not
        // used here.
        parent.deleteChild(child);
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> pMap, UniqueIdContainer uidc, User user) {
        
        // An entry in pMap takes priority over the company lookup; the result is not stored in
        // pMap, and the parent comes from the child's current place in the tree, not from the
        // recorded one.
        child = (Task) pMap.get(childUniqueId);
        if (child == null) {
            child = company.getTaskForUniqueId(childUniqueId);
        }
        if (child != null) {
            parent = (Task) child.getParent();
        }
    }

    public List<FailedSerializableEdit> execute(User user) {

        // A null parent or child means deserialize found no task; a null return means no failure,
        // which also covers denied permission, where nothing is deleted.
        if (parent == null || child == null) {
            Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
            failed.add(new FailedSerializableEdit("Task delete", actionId, "Task no longer exists."));
            return failed;
        }
        if (!Permission.canDeleteTask(user, child)) {
            return null;
        }
        parent.deleteChild(child);
        return null;
    }

    public void serialize() {
        // Drops the model references before the edit is stored; only plain values such as
        // childUniqueId, index and actionId remain, so deserialize must run before execute.
        parent = null;
        child = null;
        partChild = null;
        predecessors = null;
        successors = null;
        assignments = null;
    }
}
