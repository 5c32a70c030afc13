/*
 * Makes a rename of a ResourceRate undoable, keeping the rate in the field contact together with
 * the old and new names. Undo and redo call the base class first and then setName with the old or
 * new name. createSerializableEdit sends the rate, the new name and the edit id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.ResourceRate;
import com.raltalin.jpm.undo.serial.SerialResourceRateNameEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceRateNameEdit extends BaseEdit implements SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds the ResourceRate passed in as rate; both undo and redo rename this object.
	 */
	private ResourceRate contact;
	private String oldName;
	private String newName;
	
	public ResourceRateNameEdit(ResourceRate rate, String oldName, String newName, String id){
	    super(id);
		this.contact = rate;
		this.oldName = oldName;
		this.newName = newName;
		LOGGER.log("Action: " + getId() + " - rate name edit " + "- rate: " + rate.getName() + " - old value: " + oldName + " new value: " + newName);
	}

    @Override
    public SerializableEdit createSerializableEdit() {
        return new SerialResourceRateNameEdit(contact, newName, getId());
    }
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
    	
		contact.setName(oldName);
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
    	
		contact.setName(newName);
	}

}
