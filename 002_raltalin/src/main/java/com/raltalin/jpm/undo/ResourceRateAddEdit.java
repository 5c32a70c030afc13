/*
 * Records that a rate was added to a resource, so undo removes that same ResourceRate through
 * removeRate and redo adds it back through addRate, each after the base class call.
 * createSerializableEdit passes the resource, the rate and the edit id to
 * SerialResourceRateAddEdit.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.ResourceRate;
import com.raltalin.jpm.undo.serial.SerialResourceRateAddEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceRateAddEdit extends BaseEdit implements SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	
	private Resource resource;
	private ResourceRate rate;
	
	/**
	 * @param resource
	 * @param rate
	 */
	public ResourceRateAddEdit(Resource resource, ResourceRate rate, String id){
	    super(id);
		this.resource = resource;
		this.rate = rate;
		// rate.getName() is called here, so a null rate makes the constructor throw and no edit is
		// created.
		LOGGER.log("Action: " + getId() + " - rate added " + "- resource: " + resource.getName() + " - rate: " + rate.getName());
	}

    @Override
    public SerializableEdit createSerializableEdit() {
        return new SerialResourceRateAddEdit(resource, rate, getId());
    }
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		
		resource.removeRate(rate);
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
    	
		resource.addRate(rate);
	}

}
