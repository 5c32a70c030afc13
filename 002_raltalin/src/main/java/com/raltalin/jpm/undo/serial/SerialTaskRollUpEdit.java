/*
 * Records a change to a task's roll-up flag as an edit that can be stored and replayed. It holds
 * the task's unique id and the new flag value. serialize clears the Task reference.
 * deserializeExecute looks the id up in the local map, then in the company, and caches any found
 * task in that map. execute then checks permission and sets the flag.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialTaskRollUpEdit implements SerializableEdit {

    private static final long serialVersionUID = 1L;
    protected int minorVersionId = 1;

    /**
     * The id is a primitive long taken from the task, so it is never null. It is autoboxed to Long
     * for the map lookups.
     */
    private long taskUniqueId;
    private Task task; //this has to be transient before serialization

    private boolean newRollUp;

    private String id;


    public SerialTaskRollUpEdit(Task task, boolean newRollUp, String id){
        this.task = task;
        this.taskUniqueId = task.getUniqueId();
        this.newRollUp = newRollUp;
        this.id = id;
    }

    @Override
    public void serialize() {
        // The flag and the edit id are plain values and survive serialization unchanged.
        this.task = null;
    }


    @Override
    public EditResult deserializeExecute(Company userCompany, HashMap<Long, UniqueId> localUniqueIdMap, UniqueIdContainer newObjectsContainer, User user) {
        deserialize(userCompany, localUniqueIdMap, newObjectsContainer, user);
        return execute(user);
    }

    public void deserialize(Company userCompany, HashMap<Long, UniqueId> localUniqueIdMap, UniqueIdContainer newObjectsContainer, User user) {
        this.task = (Task) localUniqueIdMap.get(this.taskUniqueId);
        if (this.task == null) {
            this.task = userCompany.getTaskForUniqueId(this.taskUniqueId);
        }

        if (this.task != null) {
            localUniqueIdMap.put(this.taskUniqueId, this.task);
        }
    }

    public EditResult execute(User user) {

        EditResult result = new EditResult();

        result.setFailedEdits(null);

        result.setSuccess(true);

        //check for objects permission

        if (this.task == null) {
            // Each failure path logs the task id before returning a result whose success is false.
            LOGGER.log("task id: " + this.taskUniqueId + " not found");

            result.setSuccess(false);
            return result;
        }

        if (!Permission.canChangeTaskOtherData(user, this.task)) {
            LOGGER.log("changing roll up not allowed for task: " + this.taskUniqueId);
            result.setSuccess(false);
            return result;
        }

        // The previous roll-up value is not recorded, so this edit holds nothing that could
        // restore it.
        this.task.setRollUp(this.newRollUp);
        return result;
    }

    @Override
    public String getEditId() {
        return this.id;
    }

}
