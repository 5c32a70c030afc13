/*
 * Replays a change to a task's notes. The constructor keeps the unique id and both texts, and
 * serialize clears the task reference. deserialize finds the task again in the shared map or the
 * company, and execute writes the new notes if the user has the right for that kind of task. A
 * missing task is the only case that returns a failure list.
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

public class SerialTaskNotesEdit implements SerializableEdit {

    private static final long serialVersionUID = 1L;

    private long taskUniqueId;
    
    private Task task;

    private String oldNotes;

    private String newNotes;

    private String actionId;

    private String id;

    public SerialTaskNotesEdit(Task t, String oldNotes, String newNotes, String id) {
        this.task = t;
        this.taskUniqueId = task.getUniqueId();
        this.oldNotes = oldNotes;
        this.newNotes = newNotes;
        this.id = id;
        // The new notes text serves as the failure label, so a long note gives a long label.
        this.actionId = newNotes;
    }

    @Override
    public void deserialize(Company company, HashMap<Long, UniqueId> maps, UniqueIdContainer newElements, User user) {
        // Get task.
        task = (Task) maps.get(taskUniqueId);
        // The map is checked first so that edits in one batch share one task instance. The company
        // result is stored even when it is null.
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
            // Unlike renames, top-level tasks are not skipped here. Projects need the project-info
            // right and other tasks the task-notes right; a refusal returns null without a report.
            if (task.isProject()) {
                // Check permissions
                if (!Permission.canChangeProjectInfo(user, task)) {
                    return null;
                }
            }
            else {
                if (!Permission.canChangeTaskNotes(user, task)) {
                    return null;
                }
            }
            task.setNotes(newNotes);
            return null;
        }
        Vector<FailedSerializableEdit> fails = new Vector<FailedSerializableEdit>();
        fails.add(new FailedSerializableEdit("task notes edit", actionId, "Task no longer exists."));
        return fails;
    }
}
