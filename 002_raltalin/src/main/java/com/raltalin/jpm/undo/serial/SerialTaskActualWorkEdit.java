/*
 * Sets a task's completion from an amount of actual work, as a replayable edit that stores its
 * target task by unique id. serialize drops the task reference so only the id is kept, and
 * deserialize resolves it again, first from the shared id map and then from the company, before
 * execute turns the work into a completion percentage. Tasks with human resources go through the
 * planner's working-duration estimate; others use a plain ratio of work.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.ActualWorkingData;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialTaskActualWorkEdit implements SerializableEdit {

    protected int minorVersionId = 1;
    private static final long serialVersionUID = 1L;

    private long taskUniqueId;
    private Task task;
    private long newWork;

    private String id;

    /**
     * Keeps the live task as well, so execute can run without a deserialize step until serialize
     * clears it.
     */
    public SerialTaskActualWorkEdit(Task task, long newWork, String id) {
        init(task.getUniqueId(), newWork, id);
        this.task = task;
    }

    public SerialTaskActualWorkEdit(long taskUniqueId, long newWork, String id) {
        init(taskUniqueId, newWork, id);
    }

    private void init(long taskUniqueId, long newWork, String id) {
        this.taskUniqueId = taskUniqueId;
        this.newWork = newWork;
        this.id = id;
    }

    @Override
    public void serialize() {
        task = null;
    }

    @Override
    public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> map,
            UniqueIdContainer newObjectsContainer, User user) {
        deserialize(company, map, newObjectsContainer, user);
        return execute(user);
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer newObjectsContainer,
            User user) {
        // The shared map is checked first; a task found through the company is added to it, so
        // later edits replayed with the same map find it directly.
        task = (Task) map.get(new Long(taskUniqueId));
        if (task == null) {
            task = company.getTaskForUniqueId(taskUniqueId);
        }
        if (task != null) {
            map.put(new Long(taskUniqueId), task);
        }
    }

    public EditResult execute(User user) {
        EditResult result = new EditResult();
        result.setFailedEdits(null);
        result.setSuccess(true);
        // A task that could not be resolved yields a failed result instead of an exception.
        if (task == null) {
            result.setSuccess(false);
            return result;
        }
        if (!Permission.canChangeTaskCompletion(user, task)) {
            result.setSuccess(false);
            return result;
        }
        if (task.hasHumanResources()) {
            ActualWorkingData data = TaskPlanner.estimateWorkingDurationForWork(task, task.getStartDate(), newWork,
                    true);
            // Completion is the estimated working duration as a percentage of the task's duration;
            // a zero-duration task gets 0.
            double completion = task.getDuration() == 0 ? 0 : (data.getDuration() * 100.0) / task.getDuration();
            LOGGER.log("Setting new completion: " + completion + " on task: " + task);
            task.changeCompletion(completion);
        } else {
            double completion = 0;
            if (task.getWork() != 0) { // avoid division by zero for tasks without work
                // This is long arithmetic, so the fraction is dropped before widening to double:
                // newWork 5 and work 8 give 500 / 8 = 62, stored as 62.0.
                completion = (newWork * 100) / task.getWork();
            }
            LOGGER.log("Setting new completion (no human): " + completion + " on task: " + task);
            task.setWorkCompletion(completion, true);
        }
        return result;
    }

    @Override
    public String getEditId() {
        return id;
    }

}
