/*
 * Records outdenting a task so the change can be replayed on the company later. Only the task's
 * unique id survives serialize. deserialize resolves that id from the shared id map or the company
 * and stores the result in the map, and execute then outdents the task.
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

public class SerialTaskOutdentEdit implements SerializableEdit {

    private static final long serialVersionUID = 1L;

    private Task oldParent;

    private long taskUniqueId;

    private Task task;

    private String actionId;

    private String id;

    public SerialTaskOutdentEdit(Task oldParent, Task t, String id) {
        this.oldParent = oldParent;
        this.task = t;
        this.id = id;
        this.taskUniqueId = t.getUniqueId();
        this.actionId = t.getName();
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> maps, UniqueIdContainer newElements, User user) {
        // Get task.
        task = (Task) maps.get(taskUniqueId);
        if (task == null) {
            task = company.getTaskForUniqueId(taskUniqueId);
            // Storing the resolved task lets later edits replayed with the same map find it
            // without another company lookup.
            maps.put(taskUniqueId, task);
        }
    }

    public List<FailedSerializableEdit> execute(User user) {
        // task is null after deserialize when no task has the recorded id, which yields a single
        // failure entry; missing permission returns null, so nothing is outdented and no failure
        // is reported.
        if (task != null) {
            if (!Permission.canChangeProjectStruct(user, task)) {
                return null;
            }
            task.outdent();
            return null;
        }
        Vector<FailedSerializableEdit> fails = new Vector<FailedSerializableEdit>();
        fails.add(new FailedSerializableEdit("Outdent task", actionId, "The task no longer exists."));
        return fails;
    }

	public void serialize() {
    	// Only the task's unique id is kept; the task is looked up again on deserialize.
		oldParent = null;
		task = null;
	}

}
