/*
 * Records renaming the task field at a given index in the company's field manager; undo writes the
 * old name back, and redo and execute write the new one. The company reference is transient, so a
 * deserialized copy cannot act until deserialize sets it again.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskFieldNameEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskFieldNameEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

    private static final long serialVersionUID = 1L;

    private String oldName;
    private String newName;
    private int index;
    private String id;
    /**
     * Java serialization does not write this field; it holds the company whose field manager is
     * changed.
     */
    private transient Company company;
    

    public TaskFieldNameEdit(Company company, int index, String oldName, String newName, String id) {
        
        this.company = company;
        this.oldName = oldName;
        this.newName = newName;
        this.index = index;
        this.id = id;

        LOGGER.log("Action: "+id+" - task field name edit - "+" old: "+oldName+" new: "+newName);
    }

    public SerializableEdit createSerializableEdit() {
        return new SerialTaskFieldNameEdit(index, oldName, newName, id);
    }

    public void undo() throws CannotUndoException {
        
        super.undo();
        company.getFieldManager().setTaskFieldNameAt(index, oldName);
    }

    public void redo() throws CannotRedoException {
        
        super.redo();
        company.getFieldManager().setTaskFieldNameAt(index, newName);
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> pMap, UniqueIdContainer uidc, User user) {
        this.company = company;
    }

    /**
     * Nothing is cleared here because the only object reference is the transient company.
     */
    public void serialize() {
    }

    /**
     * Applies the new name without a permission check and always returns null, so it never reports
     * a failure.
     */
    public List<FailedSerializableEdit> execute(User user) {

        company.getFieldManager().setTaskFieldNameAt(index, newName);
        return null;
    }
}
