/*
 * Stores a change to a task's critical slack unit as an edit that can be saved and replayed. The
 * constructor keeps the Task and its unique id and reduces the unit to one of seven codes.
 * serialize() clears the Task, and on replay deserializeExecute() runs deserialize() to find the
 * task by id before execute() checks permission and sets the unit on the task itself, without
 * going through a DurationManager.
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

public class SerialSettingsSlackUnitEdit implements SerializableEdit {
    private static final long serialVersionUID = 1L;
    protected int minorVersionId = 1;

    /**
     * This id is what survives serialize(); deserialize() uses it to find the Task again.
     */
    private long taskUniqueId;
    /**
     * Null after serialize() and still null if deserialize() cannot find the id.
     */
    private Task task;
    private String newValue;

    private String id;

    public SerialSettingsSlackUnitEdit(Task task, String newValue, String editId) {
        this.task = task;
        this.taskUniqueId = task.getUniqueId();
        // unknown units fall back to days
        String serialDurationUnit = "d";
        // A null newValue throws here; an unknown code such as "x" becomes "d", and "w" stays "w".
        if (newValue.equals("s")) {
            serialDurationUnit = "s";
        } else if (newValue.equals("m")) {
            serialDurationUnit = "m";
        } else if (newValue.equals("h")) {
            serialDurationUnit = "h";
        } else if (newValue.equals("d")) {
            serialDurationUnit = "d";
        } else if (newValue.equals("w")) {
            serialDurationUnit = "w";
        } else if (newValue.equals("mo")) {
            serialDurationUnit = "mo";
        } else if (newValue.equals("y")) {
            serialDurationUnit = "y";
        }
        this.newValue = serialDurationUnit;
        this.id = editId;
    }

    @Override
    public void serialize() {
        // Dropping the object reference leaves only the id and unit as the edit's stored state.
        this.task = null;
    }

    @Override
    public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> storedObjects, UniqueIdContainer newObjectsContainer, User currentUser) {
        deserialize(company, storedObjects, newObjectsContainer, currentUser);

        return execute(currentUser);
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> storedObjects, UniqueIdContainer newObjectsContainer, User currentUser) {
        //deserialize task.
        this.task = (Task) storedObjects.get(taskUniqueId);
        if (this.task == null) {
            this.task = company.getTaskForUniqueId(taskUniqueId);
        }
        // Caching the task here lets later edits in the same replay find it without another
        // company lookup.
        if (this.task != null) {
            storedObjects.put(taskUniqueId, task);
        }
    }

    public EditResult execute(User currentUser) {
        EditResult res = new EditResult();
        res.setFailedEdits(null);
        res.setSuccess(true);

        // Missing task or no permission: the edit reports failure and the task is left unchanged.
        if (task == null || !Permission.canChangeProjectInfo(currentUser, task)) {
            res.setSuccess(false);
            return res;
        }
        // Stored data is checked again against the same seven codes, so a corrupted or unknown
        // value is reduced to "d" before it reaches the task.
        String serialDurationUnit = newValue;
        newValue = "d";
        if (serialDurationUnit.equals("s")) {
            newValue = "s";
        } else if (serialDurationUnit.equals("m")) {
            newValue = "m";
        } else if (serialDurationUnit.equals("h")) {
            newValue = "h";
        } else if (serialDurationUnit.equals("d")) {
            newValue = "d";
        } else if (serialDurationUnit.equals("w")) {
            newValue = "w";
        } else if (serialDurationUnit.equals("mo")) {
            newValue = "mo";
        } else if (serialDurationUnit.equals("y")) {
            newValue = "y";
        }

        // Unlike the duration and work unit edits, this writes straight to the task rather than
        // through a DurationManager.
        task.setCriticalSlackUnit(newValue);

        return res;
    }

    @Override
    public String getEditId() {
        return id;
    }
}
