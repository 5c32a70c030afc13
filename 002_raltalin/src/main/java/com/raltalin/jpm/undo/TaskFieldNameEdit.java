package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.core.field.FieldManager;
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
    

    public TaskFieldNameEdit(int index, String oldName, String newName, String id) {
        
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
        FieldManager.getInstance().setTaskFieldNameAt(index, oldName);
    }

    public void redo() throws CannotRedoException {
        
        super.redo();
        FieldManager.getInstance().setTaskFieldNameAt(index, newName);
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> pMap, UniqueIdContainer uidc, User user) {
    }

    public void serialize() {
    }

    public List<FailedSerializableEdit> execute(User user) {

        FieldManager.getInstance().setTaskFieldNameAt(index, newName);
        return null;
    }
}
