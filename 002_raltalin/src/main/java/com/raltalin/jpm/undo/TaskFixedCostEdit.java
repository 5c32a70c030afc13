/*
 * Records a change of a task's fixed cost and keeps both the old and the new amount, so undo and
 * redo can set either one. On replay from the serialized form, serialize has cleared the task,
 * deserialize finds it again by unique id through pMap or the company, and execute sets the new
 * cost if the user may change the task's fixed costs.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskFixedCostEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskFixedCostEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

    private static final long serialVersionUID = 1L;

    private Task task;
    private long taskUniqueId;
    /**
     * The amounts are doubles passed unchanged to setFixedCost.
     */
    private double oldFixedCost;
    private double newFixedCost;
    private String actionId;
    private String id;

    public TaskFixedCostEdit(Task task, double oldFixedCost, double newFixedCost, String id) {
        
        this.task = task;
        taskUniqueId = task.getUniqueId();
        this.oldFixedCost = oldFixedCost;
        this.newFixedCost = newFixedCost;
        this.id = id;

        // The name is kept for the failure report because the task reference is gone after
        // serialize.
        actionId = task.getName();
        
        LOGGER.log("Action: "+id+" - task fixed cost edit - task: "+task.getFullName()+" - old: "+oldFixedCost+" new: "+newFixedCost);
    }

    public SerializableEdit createSerializableEdit() {
        return new SerialTaskFixedCostEdit(task, oldFixedCost, newFixedCost, id);
    }

    public void undo() throws CannotUndoException {
        
        super.undo();
        task.setFixedCost(oldFixedCost);
    }

    public void redo() throws CannotRedoException {
        
        super.redo();
        task.setFixedCost(newFixedCost);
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
            failed.add(new FailedSerializableEdit("Task set fixed costs", actionId, "Task no longer exists."));
            return failed;
        }
        // This uses the fixed-cost permission rather than the schedule permission; denial returns
        // null just like success.
        if (!Permission.canChangeTaskFixedCosts(user, task)) {
            return null;
        }
        task.setFixedCost(newFixedCost);
        return null;
    }
}
