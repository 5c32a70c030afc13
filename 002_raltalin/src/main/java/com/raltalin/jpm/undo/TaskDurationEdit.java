/*
 * Records a change of a task's duration between two values, with undo applying the old one and
 * redo the new one. A serialized copy replays only the new duration. Serialize clears the task,
 * deserialize finds it by unique id through pMap or the company and caches it, and execute applies
 * the change when the user may change the task schedule.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskDurationEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskDurationEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

    private static final long serialVersionUID = 1L;
    
    private Task task;
    private long taskUniqueId;
    private long oldDuration;
    private long newDuration;
    private String actionId;
    private String id;


    /**
     * Both durations are passed unchanged to changeDuration; this class does not interpret their
     * unit.
     */
    public TaskDurationEdit(Task task, long oldDuration, long newDuration, String id) {
        
        this.task = task;
        taskUniqueId = task.getUniqueId();
        this.oldDuration = oldDuration;
        this.newDuration = newDuration;
        this.id = id;

        actionId = task.getName();

        LOGGER.log("Action: "+id+" - task duration edit - task: "+task.getFullName()+" - old: "+oldDuration+" new: "+newDuration);
    }

    public SerializableEdit createSerializableEdit() {
        return new SerialTaskDurationEdit(task, oldDuration, newDuration, id);
    }

    public void undo() throws CannotUndoException {
        
        super.undo();
        task.changeDuration(oldDuration);
    }

    public void redo() throws CannotRedoException {
        
        super.redo();
        task.changeDuration(newDuration);
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> pMap, UniqueIdContainer uidc, User user) {
        
        task = (Task) pMap.get(taskUniqueId);
        // The company lookup result is put into pMap so later edits with the same id find it there
        // without another lookup.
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
            failed.add(new FailedSerializableEdit("Task duration edit", actionId, "Task no longer exists."));
            return failed;
        }
        // Denied permission returns null just like success, so the caller sees no failure entry
        // for it.
        if (!Permission.canChangeTaskSchedule(user, task)) {
            return null;
        }
        task.changeDuration(newDuration);
        return null;
    }
}
