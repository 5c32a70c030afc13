/*
 * Records a task colour change as a serializable edit, checked against the permission to change a
 * task's other data. The colour is held as a packed ARGB Integer, or null for no colour. The task
 * travels by unique id, is dropped by serialize() and is found again by deserialize() before
 * execute() sets the colour.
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

import java.awt.Color;
import java.util.HashMap;

public class SerialTaskColorEdit implements SerializableEdit {
    private static final long serialVersionUID = 1L;
    protected int minorVersionId = 1;

    private long taskUniqueId;
    private Task task;
    private Integer newColor;
    private String id;

    public SerialTaskColorEdit(Task task, Integer oldColor, Integer newColor, String editId) {
        this.task = task;
        this.taskUniqueId = task.getUniqueId();
        this.newColor = newColor;
        this.id = editId;
    }

    /**
     * Decodes the colour string with Color.decode, which takes decimal, "#" or "0x" hex forms and
     * throws NumberFormatException on anything else. For example, "#FF0000" becomes getRGB()
     * 0xFFFF0000, that is -65536, because the alpha byte is set to opaque. A null or empty string
     * stores null.
     */
    public SerialTaskColorEdit(Long newTaskUniqueId, String color, String editId) {
        this.taskUniqueId = newTaskUniqueId;
        if (color != null && !color.isEmpty()) {
            java.awt.Color c = Color.decode(color);
            this.newColor = c.getRGB();
        } else {
            this.newColor = null;
        }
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
     * Resolution order is storedObjects, then the company; a found task is added to the map for
     * later edits that share it.
     */
    public void deserialize(Company company, HashMap<Long, UniqueId> storedObjects, UniqueIdContainer newObjectsContainer, User currentUser) {
        //deserialize task.
        this.task = (Task) storedObjects.get(taskUniqueId);
        if (task == null) {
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
        
        // Fails without changes when the task is missing or the user lacks the permission.
        if (task == null) {
            res.setSuccess(false);
            return res;
        }
        if (!Permission.canChangeTaskOtherData(currentUser, task)) {
            res.setSuccess(false);
            return res;
        }
        task.setColor(newColor);

        return res;
    }

    @Override
    public String getEditId() {
        return this.id;
    }
}
