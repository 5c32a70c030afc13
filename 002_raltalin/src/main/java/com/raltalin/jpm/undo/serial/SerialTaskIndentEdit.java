/*
 * Records indenting a task under a new parent so the change can be replayed later. The constructor
 * captures both tasks and their unique ids. serialize drops the object references so only the ids
 * remain. deserialize resolves the ids through the shared id map, falling back to the company and
 * storing what it finds, and execute then applies the indent. execute returns null on success or
 * when the user lacks structure permission. It returns a one-entry failure list when either task
 * is missing or the indent would be circular.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.CircularRelationshipException;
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

public class SerialTaskIndentEdit implements SerializableEdit {

    private static final long serialVersionUID = 1L;

    private Task newParent;

    private long newParentId;

    private Task task;

    private long taskUniqueId;

    /**
     * Duration of the new parent, captured only if it was a leaf at construction; otherwise it
     * stays 0.
     */
    long saveLeafDuration;

    private String actionId;

    private String id;

    public SerialTaskIndentEdit(Task t, Task ch, String id) {
        newParent = t;
        task = ch;
        this.id = id;
        if (t.isLeaf()) {
            saveLeafDuration = t.getDuration();
        }
        taskUniqueId = task.getUniqueId();
        newParentId = t.getUniqueId();
        actionId = task.getName();
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> maps, UniqueIdContainer newElements, User user) {
        // Get task.
        task = (Task) maps.get(taskUniqueId);
        if (task == null) {
            task = company.getTaskForUniqueId(taskUniqueId);
            // Storing the resolved task lets later edits replayed with the same map find it
            // without asking the company again.
            maps.put(taskUniqueId, task);
        }
        // Get new parent
        this.newParent = (Task) maps.get(newParentId);
        if (newParent == null) {
            newParent = company.getTaskForUniqueId(newParentId);
            maps.put(newParentId, newParent);
        }

    }

    public List<FailedSerializableEdit> execute(User user) {
        // Either reference is null here when deserialize found no task for its id, and control
        // falls through to the failure list.
        if (task != null && newParent != null) {
            try {
                if (!Permission.canChangeProjectStruct(user, task)) {
                    return null;
                }
                task.indent(newParent);
                return null;
            }
            catch (CircularRelationshipException ex) {
            	// A circular relationship is only logged; control then falls through and returns
            	// the same failure entry as a missing task.
            	LOGGER.logException("Error:",ex);
            }
        }
        Vector<FailedSerializableEdit> fails = new Vector<FailedSerializableEdit>();
        fails
                .add(new FailedSerializableEdit("Indent task",
                        actionId,
                        "Either task or the new parent no longer exists or indenting task would generate a circular relashionship."));
        return fails;
    }

	public void serialize() {
    	// Only unique ids are kept; task and new parent are looked up again on deserialize.
		newParent = null;
		task = null;
	}

}
