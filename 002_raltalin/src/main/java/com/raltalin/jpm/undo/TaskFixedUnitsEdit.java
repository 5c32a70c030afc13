/*
 * Records switching a task's fixed units flag. Only the new flag is stored: undo applies its
 * negation and redo applies the flag itself. For replay, serialize clears the task, deserialize
 * finds it by unique id through pMap or the company, and execute sets the new flag when the user
 * may change the task schedule.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskFixedUnitsEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskFixedUnitsEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

    private static final long serialVersionUID = 1L;

    private Task task;
    private long taskUniqueId;
    /**
     * Holds only the new value; the old one is taken to be its opposite, as the log line also
     * shows. Example: when fixedUnits is true, undo sets false.
     */
    private boolean fixedUnits;
    private String actionId;
    private String id;
    

    public TaskFixedUnitsEdit(Task task, boolean fixedUnits, String id) {
        
        this.task = task;
        taskUniqueId = task.getUniqueId();
        this.fixedUnits = fixedUnits;
        this.id = id;

        actionId = task.getName();
        
        LOGGER.log("Action: "+id+" - task fixed units edit - task: "+task.getFullName()+" - old: "+!fixedUnits+" new: "+fixedUnits);
    }

    public SerializableEdit createSerializableEdit() {
        return new SerialTaskFixedUnitsEdit(task, fixedUnits, id);
    }

    public void undo() throws CannotUndoException {
        
        super.undo();
        task.setFixedUnits(!fixedUnits);
    }

    public void redo() throws CannotRedoException {
        
        super.redo();
        task.setFixedUnits(fixedUnits);
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> pMap, UniqueIdContainer uidc, User user) {
        
        task = (Task) pMap.get(taskUniqueId);
        // A task that is found is cached in pMap for later edits with the same id; if neither
        // source has it, the task stays null and execute reports a failure.
        if (task == null) {
            task = company.getTaskForUniqueId(taskUniqueId);
            pMap.put(taskUniqueId, task);
        }
    }

    public List<FailedSerializableEdit> execute(User user) {

        if (task == null) {
            Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
            failed.add(new FailedSerializableEdit("Task set fixed units", actionId, "Task no longer exists."));
            return failed;
        }
        if (!Permission.canChangeTaskSchedule(user, task)) {
            return null;
        }
        // Passes the stored flag rather than negating the task's current value.
        task.setFixedUnits(fixedUnits);
        return null;
    }

    public void serialize() {
        task = null;
    }
}
