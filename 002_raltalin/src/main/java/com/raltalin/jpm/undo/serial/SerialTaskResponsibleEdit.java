/*
 * Records a change of a task's responsible user as an edit that can be stored and replayed. The
 * task and the new user are kept as unique ids. serialize drops the live references, and
 * deserializeExecute resolves the ids before execute assigns the user after a permission check.
 * Ids are looked up first in the shared local id map and then in the company. The resolved task is
 * put back into that map, so later edits in the same batch can reuse it.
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

public class SerialTaskResponsibleEdit implements SerializableEdit {

    private static final long serialVersionUID = 1L;
    protected int minorVersionId = 1;

    private Long taskUniqueId;
    private Long userUniqueId;

    private Task task; //this has to be transient before serialization

    private User newUser;

    private String id;


    public SerialTaskResponsibleEdit(Task task, User oldUser, User u, String id){
        // A null new user becomes a null user id, so on replay newUser stays null and null is
        // passed to assignResponsible. The oldUser argument is not stored.
        this(Long.valueOf(task.getUniqueId()), u != null ? Long.valueOf(u.getUniqueId()) : null, id);
        this.task = task;
        this.newUser = u;
    }

    public SerialTaskResponsibleEdit(Long taskUniqueId, Long userUniqueId, String id) {
        this.taskUniqueId = taskUniqueId;
        this.userUniqueId = userUniqueId;
        this.id = id;
    }

    @Override
    public void serialize() {
        // After this call only the ids and edit id remain, and execute reports failure until
        // deserialize restores the task.
        this.task = null;
        this.newUser = null;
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

        // The resolved user, unlike the task, is not written back into the local map.
        if (this.userUniqueId != null) {
            this.newUser = (User) localUniqueIdMap.get(this.userUniqueId);
            if (this.newUser == null) {
                this.newUser = userCompany.getUser(this.userUniqueId);
            }
        }
    }

    public EditResult execute(User user){

        EditResult result = new EditResult();

        result.setFailedEdits(null);

        result.setSuccess(true);

        //check for objects permission
        if (this.task == null) {
            // A missing task and a denied permission both return the same failed result, so a
            // caller cannot tell the two apart.
            result.setSuccess(false);
            return result;
        }

        if (!Permission.canAssignProjectManagers(user, this.task)) {
            result.setSuccess(false);
            return result;
        }

        this.task.assignResponsible(this.newUser);

        return result;
    }


    @Override
    public String getEditId() {
        return this.id;
    }

}
