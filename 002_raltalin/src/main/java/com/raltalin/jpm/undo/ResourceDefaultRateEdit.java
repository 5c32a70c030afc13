/*
 * Makes a swap of a resource's default rate undoable by keeping the ResourceRate references in use
 * before and after it. Undo sets the old rate back and redo sets the new one through
 * setDefaultRate, each after the matching base class call. The serialized edit gets only the
 * resource, the new rate and the edit id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.ResourceRate;
import com.raltalin.jpm.undo.serial.SerialResourceDefaultRateEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceDefaultRateEdit extends BaseEdit implements SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	
	private Resource resource;
	private ResourceRate oldRate;
	private ResourceRate newRate;
	
	/**
	 * @param resource
	 * @param oldRate
	 * @param newRate
	 * @param id
	 */
	public ResourceDefaultRateEdit(Resource resource, ResourceRate oldRate, ResourceRate newRate, String id){
	    super(id);
		this.resource = resource;
		this.oldRate = oldRate;
		this.newRate = newRate;
		// The rates are joined into the log text by string concatenation, so a null old or new
		// rate shows as the text null instead of throwing.
		LOGGER.log("Action: " + getId() + " - resource default rate edit "+ "- resource: " + resource.getName() + " - old: " + oldRate + " new: " + newRate);
	}

    @Override
    public SerializableEdit createSerializableEdit() {
        return new SerialResourceDefaultRateEdit(resource, newRate, getId());
    }
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
     	
     	resource.setDefaultRate(oldRate);
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
    	
     	resource.setDefaultRate(newRate);
	}
}
