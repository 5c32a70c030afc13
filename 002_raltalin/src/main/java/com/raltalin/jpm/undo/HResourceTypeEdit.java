package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.undo.serial.SerialHResourceTypeEdit;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Human resource type edit class. Used in undo mechanism.
 */
public class HResourceTypeEdit extends AbstractUndoableEdit
    implements SerializableEditCreator {

    private static final long serialVersionUID = 1L;

    private HumanResource resource;

    private char oldResType;
    private char newResType;

    private String id;

    /**
     * Constructor.
     * @param resource is human resource that is related to this event
     * @param oldResType is old human resource type
     * @param newResType is new human resource type
     * @param id is action id
     */
    public HResourceTypeEdit(HumanResource resource, char oldResType,
        char newResType, String id) {
        this.resource = resource;
        this.oldResType = oldResType;
        this.newResType = newResType;
        this.id = id;
        // Logs both type characters as they are, at the moment the edit is constructed.
        LOGGER.log("Action: " + id + " - human resource type changed - " +
            "resource: " + resource.getName() + " - old: " + oldResType +
            " new value: " + newResType);
    }

    /**
     * {@inheritDoc}
     * @see com.raltalin.jpm.undo.SerializableEditCreator#createSerializableEdit()
     */
    @Override
    public SerializableEdit createSerializableEdit() {
        // The serialized edit receives only the new type character, so the old one exists only in
        // this object.
        return new SerialHResourceTypeEdit(resource, newResType, id);
    }

    /**
     * {@inheritDoc}
     * @see javax.swing.undo.AbstractUndoableEdit#undo()
     */
    @Override
    public void undo() throws CannotUndoException {
        // Checking state first keeps a repeated undo from resetting the type a second time.
        super.undo();
        resource.setType(oldResType);
    }
    
    /**
     * {@inheritDoc}
     * @see javax.swing.undo.AbstractUndoableEdit#redo()
     */
    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        resource.setType(newResType);
    }
}
