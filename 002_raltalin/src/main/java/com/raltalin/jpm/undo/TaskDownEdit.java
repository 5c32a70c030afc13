/*
 * Records moving a task down one place among its siblings: undo moves it up, and redo and a
 * replayed execute move it down again. For replay, serialize clears the task reference and
 * deserialize finds the task by unique id, first in the shared pMap and then in the company, and
 * caches it in pMap for later edits. Execute then moves the task if the user may change the
 * project structure.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskDownEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskDownEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

    private static final long serialVersionUID = 1L;
    
    private Task task;
    private long taskUniqueId;
    private String actionId;
    private String id;

    public TaskDownEdit(Task task, String id) {
        this.task = task;
        this.id = id;

        // The unique id and name are stored as values so they outlast serialize; the name labels
        // the failure report.
        taskUniqueId = task.getUniqueId();
        actionId = task.getName();
        LOGGER.log("Action: "+id+" - task down edit - task: "+task.getFullName());
    }

    public SerializableEdit createSerializableEdit() {
        return new SerialTaskDownEdit(task, id);
    }

    public void undo() throws CannotUndoException {
        
        super.undo();
        task.moveUp();
    }

    public void redo() throws CannotRedoException {
        
        super.redo();
        task.moveDown();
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

        // The task is null when deserialize found none for the id; a null return means no failure,
        // also when permission is denied and nothing moves.
        if (task == null) {
            Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
            failed.add(new FailedSerializableEdit("Task move down", actionId, "Task no longer exists."));
            return failed;
        }
        if (!Permission.canChangeProjectStruct(user, task)) {
            return null;
        }
        task.moveDown();
        return null;
    }
}
