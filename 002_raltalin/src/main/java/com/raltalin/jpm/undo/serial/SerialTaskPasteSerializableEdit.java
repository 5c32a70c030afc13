/*
 * Replays pasting a copied task subtree under a parent. deserialize finds the parent through the
 * shared id map or the company. When the parent is found, it registers every task of the subtree,
 * with its dependencies and assignments, as new elements and in the map. execute then updates the
 * cloned assignments against the parent's company, inserts the child at the stored index, adds the
 * cloned assignments and marks the parent dirty. serialize clears only the parent, so the child
 * subtree travels with the edit.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SerialTaskPasteSerializableEdit implements SerializableEdit {

    private static final long serialVersionUID = 1L;

    private Task parent;

    private long parentId;

    private Task child;

    private int index;

    private String actionId;

    private String id;

    public SerialTaskPasteSerializableEdit(Task parent, Task child, int index, String id) {
        this.parent = parent;
        this.child = child;
        this.index = index;
        this.parentId = parent.getUniqueId();
        this.id = id;
        this.actionId = parent.getName();
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> maps, UniqueIdContainer newElements, User user) {
        // Get parent task and add it to the maps.
        this.parent = (Task) maps.get(parentId);
        if (parent == null) {
            parent = company.getTaskForUniqueId(parentId);
            maps.put(parentId, parent);
        }
        if (parent != null) {
            addNewUniqueIds(child, maps, newElements);
        }

    }

    /**
     * Walks the subtree depth first; unlike the import edit, it does not register risks or links.
     * Each dependency is reached from every task it joins, so one inside the subtree is registered
     * from both ends and its map entry is overwritten with the same object.
     */
    private void addNewUniqueIds(Task t, HashMap<Long, UniqueId> maps, UniqueIdContainer newElements) {
        if (t != null) {
            newElements.newElement(t);
            maps.put(t.getUniqueId(), t);
            for (Dependency d : t.getSuccessorDependencies()) {
                newElements.newElement(d);
                maps.put(d.getUniqueId(), d);
            }
            for (Dependency d : t.getPredecessorDependencies()) {
                newElements.newElement(d);
                maps.put(d.getUniqueId(), d);
            }
            for (Assignment a : t.getAssignments()) {
                newElements.newElement(a);
                maps.put(a.getUniqueId(), a);
            }
            for (Task s : t.getChildList()) {
                addNewUniqueIds(s, maps, newElements);
            }
        }
    }

    public List<FailedSerializableEdit> execute(User user) {
        if (parent != null) {
            // The order matters: cloned assignments are updated against the parent's company
            // before the child is attached, and added only once the child sits in the tree.
            child.updateClonedAssignments(parent.getCompany());
            parent.addChild(index, child);
            child.addClonnedAssignments(false);
            parent.setDirty(true);
            return null;
        }
        // Reached when deserialize found no parent, or when deserialize has not run since
        // serialize; the child is not inserted.
        Vector<FailedSerializableEdit> fails = new Vector<FailedSerializableEdit>();
        fails.add(new FailedSerializableEdit("task paste edit", actionId, "Task parent no longer exists."));
        return fails;
    }

    public void serialize() {
        parent = null;
    }

}
