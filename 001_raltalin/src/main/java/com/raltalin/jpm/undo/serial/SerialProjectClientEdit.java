/*
 * Records setting or clearing a project task's client as a serializable edit. Both the task and
 * the client are carried by unique id, with Long.MIN_VALUE meaning no client. serialize() drops
 * the object references, and deserialize() resolves them again from the map of already-restored
 * objects or from the company. execute() then applies setClient, provided the user may change
 * project info.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialProjectClientEdit implements SerializableEdit {
    private static final long serialVersionUID = 1L;
    protected int minorVersionId = 1;

    private long taskUniqueId;
    private Task task;
    private Client newClient;
    /**
     * Holds Long.MIN_VALUE when the edit clears the client.
     */
    private long newClientUid;
    private String id;

    public SerialProjectClientEdit(Task parent, Client newName, String editId) {
        // A null client is encoded as Long.MIN_VALUE, so after serialize() and deserialize()
        // newClient stays null and execute() clears the client.
        this(parent.getUniqueId(), newName != null ? newName.getUniqueId() : Long.MIN_VALUE, editId);
        this.task = parent;
        this.newClient = newName;
    }

    public SerialProjectClientEdit(long taskUniqueId, long newClientUid, String editId) {
        this.taskUniqueId = taskUniqueId;
        this.newClientUid = newClientUid;
        this.id = editId;
    }

    @Override
    public void serialize() {
        this.task = null;
        this.newClient = null;
    }

    @Override
    public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> storedObjects, UniqueIdContainer newObjectsContainer, User currentUser) {
        deserialize(company, storedObjects, newObjectsContainer, currentUser);

        return execute(currentUser);
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> storedObjects, UniqueIdContainer newObjectsContainer, User currentUser) {
        this.task = (Task) storedObjects.get(taskUniqueId);
        if (this.task == null) {
            this.task = company.getTaskForUniqueId(taskUniqueId);
        }
        if (this.task != null) {
            storedObjects.put(taskUniqueId, task);
        }
        // The sentinel skips the lookup entirely. A client id that neither storedObjects nor the
        // company knows leaves newClient null as well.
        if (Long.MIN_VALUE != newClientUid) {
            newClient = (Client) storedObjects.get(newClientUid);
            if (newClient == null) {
                newClient = company.getClientForUniqueId(newClientUid);
                // Only a client that was actually found is cached, so a later edit sharing the map
                // asks the company again after a miss.
                if (newClient != null) {
                    storedObjects.put(newClientUid, newClient);
                }
            }
        }
    }

    public EditResult execute(User currentUser) {
        EditResult res = new EditResult();
        res.setFailedEdits(null);
        res.setSuccess(true);

        // Fails without touching the task if the task was not resolved or the user may not change
        // project info.
        if (task == null) {
            res.setSuccess(false);
            return res;
        }
        if (!Permission.canChangeProjectInfo(currentUser, task)) {
            res.setSuccess(false);
            return res;
        }

        task.setClient(newClient);

        return res;
    }

    @Override
    public String getEditId() {
        return id;
    }
}
