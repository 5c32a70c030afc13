/*
 * Records a change to a task's project baseline as an edit that can be serialized and replayed.
 * The edit saves a baseline at a given index, gives it a description and makes it the task's
 * current baseline. The live Task is kept only until serialize() drops it, which leaves just the
 * unique id. deserialize() must then run before execute() to find the task again, and
 * deserializeExecute calls them in that order.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialProjectBaselineEdit implements SerializableEdit {
    private static final long serialVersionUID = 1L;
    protected int minorVersionId = 1;

    /**
     * Id used to find the task again after serialize() has cleared the task reference.
     */
    private long taskUniqueId;
    private Task task;
    private String newDescription;
    private int baselineIndex;
    private String id;

    /**
     * Builds the edit from a live task by delegating to the id-based constructor, then keeps the
     * task so execute() can run without deserializing first.
     */
    public SerialProjectBaselineEdit(Task parent, int newIndex, String newDescription, String editId) {
        this(parent.getUniqueId(), newIndex, newDescription, editId);
        this.task = parent;
    }

    public SerialProjectBaselineEdit(long taskUniqueId, int newIndex, String newDescription, String editId) {
        this.taskUniqueId = taskUniqueId;
        this.baselineIndex = newIndex;
        this.newDescription = newDescription;
        this.id = editId;
    }

    @Override
    public void serialize() {
        this.task = null;
    }

    @Override
    public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> storedObjects, UniqueIdContainer newObjectsContainer, User currentUser) {
        deserialize(company, storedObjects, newObjectsContainer, currentUser);

        return execute(currentUser);
    }

    /**
     * Looks in storedObjects first, then in the company. A found task is put back into the map so
     * later edits replayed with the same map resolve it there; if neither knows the id, task stays
     * null and execute() fails.
     */
    public void deserialize(Company company, HashMap<Long, UniqueId> storedObjects, UniqueIdContainer newObjectsContainer, User currentUser) {
        this.task = (Task) storedObjects.get(taskUniqueId);
        if (this.task == null) {
            this.task = company.getTaskForUniqueId(taskUniqueId);
        }
        if (this.task != null) {
            storedObjects.put(taskUniqueId, task);
        }
    }

    public EditResult execute(User currentUser) {
        EditResult res = new EditResult();
        res.setFailedEdits(null);
        res.setSuccess(true);

        // A missing task and a missing permission both report failure with no failed-edit entries,
        // and both leave the task unchanged.
        if (task == null) {
            res.setSuccess(false);
            return res;
        }
        if (!Permission.canChangeProjectInfo(currentUser, task)) {
            res.setSuccess(false);
            return res;
        }

        // Saving comes first; the description and the current index are then set on the baseline
        // at that same index.
        task.saveBaselineAt(baselineIndex);
        task.getProjectBaselineAt(baselineIndex).setDescription(newDescription);
        task.setCurrentBaselineIndex(baselineIndex);

        return res;
    }

    @Override
    public String getEditId() {
        return id;
    }
}
