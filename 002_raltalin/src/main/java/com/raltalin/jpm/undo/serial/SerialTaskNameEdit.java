/*
 * Replays the rename of a task. The constructor keeps the task's unique id and both names, and
 * serialize drops the task reference. deserialize finds the task again by id in the shared map or
 * the company, and execute applies the new name when the user may change it. A task that can no
 * longer be found is the only case that yields a failure entry; every other outcome returns null.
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

public class SerialTaskNameEdit implements SerializableEdit {

    private static final long serialVersionUID = 1L;

    private long taskUniqueId;

    private Task task;

    private String oldName;

    private String newName;

    private String actionId;

    private String id;

    public SerialTaskNameEdit(Task t, String oldName, String newName, String id) {
        this.task = t;
        this.taskUniqueId = task.getUniqueId();
        this.oldName = oldName;
        this.newName = newName;
        this.id = id;
        // The new name doubles as the label in a failure report.
        this.actionId = newName;
    }

    @Override
    public void deserialize(Company company, HashMap<Long, UniqueId> maps, UniqueIdContainer newElements, User user) {
        // Get task.
        task = (Task) maps.get(taskUniqueId);
        if (task == null) {
            task = company.getTaskForUniqueId(taskUniqueId);
            maps.put(taskUniqueId, task);

        }
    }

	public void serialize() {
    	// Only the unique id is kept; the task is looked up again on deserialize.
		task = null;
    }

    @Override
    public List<FailedSerializableEdit> execute(User user) {
        if (task != null) {
            // Name changes of top level tasks are ignored.
            if (task.getParent() == null) {
                return null;
            }
            // Projects are guarded by the project-info right and other tasks by the task-name
            // right. A refusal returns null without a failure entry.
            if (task.isProject()) {
                // Check permissions
                if (!Permission.canChangeProjectInfo(user, task)) {
                    return null;
                }
            }
            else {
                if (!Permission.canChangeTaskName(user, task)) {
                    return null;
                }
            }
            task.setName(newName);
            return null;
        }
        Vector<FailedSerializableEdit> fails = new Vector<FailedSerializableEdit>();
        fails.add(new FailedSerializableEdit("task name edit", actionId, "Task no longer exists."));
        return fails;
    }
}
