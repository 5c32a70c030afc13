package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialTaskImportSerializableEdit;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Used to support undo, on insertion of a subtask via Import.
 */
public class ImportTaskInsertSerializableEdit extends AbstractUndoableEdit
    implements SerializableEditCreator {

    private static final long serialVersionUID = 1L;

    private Task parent;
    private Task child;
    private int index;

    private String id;

    /**
     * Constructor.
     * @param parent is parent of inserted task
     * @param child is subtask
     * @param index is index of inserted subtask
     * @param id is the id of this action
     */
    public ImportTaskInsertSerializableEdit(Task parent, Task child, int index,
        String id) {
        this.parent = parent;
        this.child = child;
        this.index = index;
        this.id = id;
    }

    /**
     * {@inheritDoc}
     * @see com.raltalin.jpm.undo.SerializableEditCreator#createSerializableEdit()
     */
    @Override
    public SerializableEdit createSerializableEdit() {
        // Logging happens here rather than in the constructor, so it fires each time a serialized
        // edit is requested.
        LOGGER.log("Action: " + id + "; " + this.getClass().getName() + "; task (" +
            parent.getUniqueId() + ";" + child.getUniqueId() + "): " + child.getFullName());
        // Parent, child and index are passed as captured; the index is not checked against the
        // parent's children.
        return new SerialTaskImportSerializableEdit(parent, child, index, id);
    }
    
    /**
     * {@inheritDoc}
     * @see javax.swing.undo.AbstractUndoableEdit#undo()
     */
    @Override
    public void undo() throws CannotUndoException {
    }
    
    /**
     * {@inheritDoc}
     * @see javax.swing.undo.AbstractUndoableEdit#redo()
     */
    @Override
    public void redo() throws CannotRedoException {
    }
}
