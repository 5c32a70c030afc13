/*
 * Records a change to a task's forced-resources-calendar flag so that it can be replayed. The
 * constructor captures the task's unique id, its name and the new flag. serialize drops the live
 * task reference, deserialize finds the task again through the shared id map or the company, and
 * execute applies the flag. After a serialize, deserialize must run before execute; otherwise
 * execute sees a null task and reports it as gone.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SerialTaskForceResourcesCalendarEdit implements SerializableEdit {

    private static final long serialVersionUID = 1L;

    /**
     * Live reference. It is null after serialize until deserialize finds the task again, and it
     * stays null if the company no longer has the task.
     */
    private Task task;

    private long taskUniqueId;

    private boolean forcedResourcesCalendar;

    private String actionId;

    private String id;

    public SerialTaskForceResourcesCalendarEdit(Task t, boolean forcedResourcesCalendar, String id) {
        task = t;
        taskUniqueId = task.getUniqueId();
        // The task name at creation time, used only as the label in a failure report.
        actionId = task.getName();
        this.forcedResourcesCalendar = forcedResourcesCalendar;
        this.id = id;
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> maps, UniqueIdContainer newElements, User user) {
        // Get task.
        task = (Task) maps.get(taskUniqueId);
        // The map is checked first so that edits in one batch share one task instance. The company
        // result is put into the map even when it is null.
        if (task == null) {
            task = company.getTaskForUniqueId(taskUniqueId);
            maps.put(taskUniqueId, task);
        }

    }

    public List<FailedSerializableEdit> execute(User user) {
        if (task != null) {
            task.setForcedWorking(forcedResourcesCalendar);
            return null;
        }
        // Reached when the task could not be found, so a single failure entry is returned instead
        // of null.
        Vector<FailedSerializableEdit> fails = new Vector<FailedSerializableEdit>();
        fails.add(new FailedSerializableEdit("Force resources calendar to task", actionId, "Task no longer exists."));
        return fails;
    }

    public void serialize() {
        // Only the unique id is kept; the task is looked up again on deserialize.
        task = null;
    }

}
