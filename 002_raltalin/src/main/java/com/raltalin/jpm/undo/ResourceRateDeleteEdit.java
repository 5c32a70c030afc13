/*
 * Records that a rate was removed from a resource, the reverse of ResourceRateAddEdit. Undo calls
 * addRate with the stored ResourceRate and redo removes it again, each after the base class call.
 * The serialized form gets the resource, the rate and the edit id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.ResourceRate;
import com.raltalin.jpm.undo.serial.SerialResourceRateDeleteEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceRateDeleteEdit extends BaseEdit implements SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	
	private Resource resource;
	private ResourceRate rate;
	
	/**
	 * @param resource
	 * @param rate
	 */
	public ResourceRateDeleteEdit(Resource resource, ResourceRate rate, String id){
	    super(id);
		this.resource = resource;
		this.rate = rate;
		LOGGER.log("Action: " + getId() + " - rate removed " + "- resource: " + resource.getName() + " - rate: " + rate.getName());
	}

    @Override
    public SerializableEdit createSerializableEdit() {
        return new SerialResourceRateDeleteEdit(resource, rate, getId());
    }
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		
		// The exact reference captured at construction is handed back to addRate, so the resource
		// gets back the same rate object that was removed.
		resource.addRate(rate);
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
    	
		resource.removeRate(rate);
	}

}
