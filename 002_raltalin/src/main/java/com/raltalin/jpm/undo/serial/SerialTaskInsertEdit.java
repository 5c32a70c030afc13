/*
 * Replays the creation of a new, empty task under a parent. The constructor stores the unique ids
 * of the parent and the child, the child's name and the insertion index. deserialize finds the
 * parent, checks that the user may change the project structure, builds a fresh Task with the
 * recorded child id, registers it as a new element and in the map, and inserts it. execute only
 * reports whether the parent reference survived deserialize.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SerialTaskInsertEdit implements SerializableEdit {
    private static final long serialVersionUID = 1L;

    protected Task parent;

    protected long parentUniqueId;

    protected Task child;

    protected long childUniqueId;

    protected String childName;

    protected int index;

    protected String actionId;

    public SerialTaskInsertEdit(Task parent, Task child, int index, String id) {
        this.parent = parent;
        this.child = child;
        this.index = index;
        this.parentUniqueId = parent.getUniqueId();
        this.childName = child.getName();
        this.childUniqueId = child.getUniqueId();
        this.actionId = parent.getName();
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> maps, UniqueIdContainer newElements, User user) {
        // Get parent.
        parent = (Task) maps.get(parentUniqueId);
        if (parent == null) {
            parent = company.getTaskForUniqueId(parentUniqueId);
            maps.put(parentUniqueId, parent);
        }
        // Create a new task and add it to parent's children.
        if (parent != null) {
            if (!Permission.canChangeProjectStruct(user, parent)) {
                // Clearing the parent makes execute return a failure, so a refused permission is
                // reported the same way as a missing parent.
                this.parent = null;
                return;
            }
            // The child is rebuilt from its id alone, because serialize dropped the original
            // object.
            child = new Task(childUniqueId);
            newElements.newElement(child);
            maps.put(childUniqueId, child);
            // Clamps the index to the current child count, so the task is appended when the parent
            // now has fewer children. For example, index 5 with 3 children inserts at 3.
            if (parent.getChildNumber() < index) {
                index = parent.getChildNumber();
            }
            parent.addChild(index, child);
        }
    }

    /**
     * Null means the insert succeeded.
     */
    public List<FailedSerializableEdit> execute(User user) {
        if (parent != null) {
            return null;
        }
        Vector<FailedSerializableEdit> fails = new Vector<FailedSerializableEdit>();
        fails.add(new FailedSerializableEdit("insert new task", actionId, "Parent task no longer exists."));
        return fails;
    }

	public void serialize() {
    	// Only unique ids are kept; parent and child are resolved again on deserialize.
		parent = null;
		child = null;
	}
}
