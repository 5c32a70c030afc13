/*
 * Records a change of a task's duration unit, given as DurationManager values. Undo and redo pass
 * the stored old and new values straight to setDurationUnit. For replay the new unit is also kept
 * as a short code: the constructor maps it to one of m, h, d, w, mo or y, and execute maps the
 * code back to a DurationManager constant before applying it. This happens after deserialize has
 * found the task by unique id and the user's schedule permission has been checked.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskDurationUnitEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskDurationUnitEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

    private static final long serialVersionUID = 1L;

    private Task task;
    private long taskUniqueId;
    private String oldValue;
    private String newValue;
    /**
     * Short code for newValue; the constructor sets it and execute reads it.
     */
    private String serialDurationUnit;
    private String actionId;
    private String id;

    
    public TaskDurationUnitEdit(Task task, String oldValue, String newValue, String id) {
        
        this.task = task;
        taskUniqueId = task.getUniqueId();

        // The code defaults to d, so a value that matches none of the six constants is replayed as
        // DAY. newValue must be non-null because equals is called on it. Example: HOUR gives h,
        // and execute turns h back into HOUR.
        serialDurationUnit = "d";
        if (newValue.equals(DurationManager.MINUTE)) {
            serialDurationUnit = "m";
        } else if (newValue.equals(DurationManager.HOUR)) {
            serialDurationUnit = "h";
        } else if (newValue.equals(DurationManager.DAY)) {
            serialDurationUnit = "d";
        } else if (newValue.equals(DurationManager.WEEK)) {
            serialDurationUnit = "w";
        } else if (newValue.equals(DurationManager.MONTH)) {
            serialDurationUnit = "mo";
        } else if (newValue.equals(DurationManager.YEAR)) {
            serialDurationUnit = "y";
        }

        this.oldValue = oldValue;
        this.newValue = newValue;
        this.id = id;

        actionId = task.getName();

        LOGGER.log("Action: "+id+" - task duration unit edit - task: "+task.getFullName()+" - old: "+oldValue+" new: "+newValue);
    }

    public SerializableEdit createSerializableEdit() {
        return new SerialTaskDurationUnitEdit(task, oldValue, newValue, id);
    }

    /**
     * Undo uses oldValue as given; only the new value has a code form.
     */
    public void undo() throws CannotUndoException {
        
        super.undo();
        task.setDurationUnit(oldValue);
    }

    public void redo() throws CannotRedoException {
        
        super.redo();
        task.setDurationUnit(newValue);
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> pMap, UniqueIdContainer uidc, User user) {
        
        task = (Task) pMap.get(taskUniqueId);
        if (task == null) {
            task = company.getTaskForUniqueId(taskUniqueId);
            pMap.put(taskUniqueId, task);
        }
    }

    public void serialize() {
        task = null;
    }

    public List<FailedSerializableEdit> execute(User user) {

        if (task == null) {
            Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
            failed.add(new FailedSerializableEdit("task duration unit edit", actionId, "Task no longer exists."));
            return failed;
        }
        if (!Permission.canChangeTaskSchedule(user, task)) {
            return null;
        }
        // newValue is rebuilt from the code before it is applied, so replay depends only on
        // serialDurationUnit.
        newValue = DurationManager.DAY;
        // Codes are compared with equals, so mo does not match the m branch; an unknown code
        // leaves newValue as DAY.
        if (serialDurationUnit.equals("m")) {
            newValue = DurationManager.MINUTE;
        } else if (serialDurationUnit.equals("h")) {
            newValue = DurationManager.HOUR;
        } else if (serialDurationUnit.equals("d")) {
            newValue = DurationManager.DAY;
        } else if (serialDurationUnit.equals("w")) {
            newValue = DurationManager.WEEK;
        } else if (serialDurationUnit.equals("mo")) {
            newValue = DurationManager.MONTH;
        } else if (serialDurationUnit.equals("y")) {
            newValue = DurationManager.YEAR;
        }
        task.setDurationUnit(newValue);
        return null;
    }
}
