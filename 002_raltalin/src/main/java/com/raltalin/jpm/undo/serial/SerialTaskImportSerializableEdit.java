/*
 * Replays the import of a task subtree under a parent. All of the work happens in deserialize, and
 * execute only reports the outcome. deserialize finds the parent through the shared id map or the
 * company, registers every element of the imported subtree as new and maps it by unique id, and
 * checks the user's rights. It then inserts the child at the stored index and marks the parent
 * dirty. Any failure goes into the result field, which execute returns unchanged; a successful
 * import leaves it null. serialize clears only the parent reference and resets the child's
 * conflict state.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SerialTaskImportSerializableEdit implements SerializableEdit {

    private static final long serialVersionUID = 1L;

    private Task parent;

    private long parentId;

    private Task child;

    private int index;

    private String actionId;

    /**
     * Failure list built by deserialize. It stays null when the import succeeded or when
     * deserialize has not run.
     */
    private Vector<FailedSerializableEdit> result;

    public SerialTaskImportSerializableEdit(Task parent, Task child, int index, String id) {
        this.parent = parent;
        this.child = child;
        this.index = index;
        this.parentId = parent.getUniqueId();
        this.actionId = parent.getName();
    }

    /**
     * Walks the subtree depth first. Each task is registered with newElements and the map,
     * together with its dependencies and assignments; project tasks also register their risks and
     * links. A dependency that joins two tasks inside the subtree is reached from both ends, so
     * newElement is called for it twice and its map entry is overwritten with the same object.
     */
    private void addNewUniqueIds(Task t, HashMap<Long, UniqueId> maps, UniqueIdContainer newElements) {
        if (t != null) {
            newElements.newElement(t);
            maps.put(t.getUniqueId(), t);
            if (t.isProject()) {
                for (Risk r : t.getRisks()) {
                    newElements.newElement(r);
                    maps.put(r.getUniqueId(), r);
                }
                for (Link l : t.getLinks()) {
                    newElements.newElement(l);
                    maps.put(l.getUniqueId(), l);
                }
            }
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

    public void deserialize(Company company, HashMap<Long, UniqueId> maps, UniqueIdContainer newElements,
            User user) {
        // Get parent task and add it to the maps.
        this.parent = (Task) maps.get(parentId);
        if (parent == null) {
            parent = company.getTaskForUniqueId(parentId);
            maps.put(parentId, parent);
        }
        // Add new unique ids.
        if (parent != null) {
            // Registration runs before the permission checks, so the subtree's ids are in the map
            // even when the import is then refused.
            addNewUniqueIds(child, maps, newElements);
        }
        if (parent != null) {
            // A project child needs the right to add projects and gets the importing user as its
            // manager. Any other task needs the right to change the structure of the parent.
            if (child.isProject()) {
                if (!Right.canAddProjects(user)) {
                    result = new Vector<FailedSerializableEdit>();
                    result.add(new FailedSerializableEdit("task import edit", actionId, "Permission denied"));
                    return;
                }
                // Set assigned manager.
                child.assignProjectManager(user);
            }
            else {
                if (!Permission.canChangeProjectStruct(user, parent)) {
                    result = new Vector<FailedSerializableEdit>();
                    result.add(new FailedSerializableEdit("task import edit", actionId, "Permission denied"));
                    return;
                }
            }
            //Add task.
            parent.addChild(index, child);
            parent.setDirty(true);
        }
        else {
            // Reached when neither the map nor the company has the parent; the subtree is not
            // registered in this case.
            result = new Vector<FailedSerializableEdit>();
            result.add(new FailedSerializableEdit("task import edit", actionId, "Task parent no longer exists."));
            return;
        }
    }

    /**
     * All the work was done in deserialize, so this only hands back what deserialize recorded.
     */
    public List<FailedSerializableEdit> execute(User user) {
        return result;
    }

	public void serialize() {
    	// Only the parent's unique id is kept; the parent is looked up again on deserialize.
		parent = null;
		// The child subtree stays in the serialized edit, and its conflict flags are reset here.
		child.setConflict(false, true);
	}

}
