/*
 * Lets a change of a resource's accrual setting be undone and redone by keeping the accrual before
 * and after the change. Undo and redo first call the base class, then pass the stored old or new
 * value to resource.setAccrual. createSerializableEdit builds a SerialResourceAccrualEdit from the
 * resource, the new accrual and the edit id only.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Accrual;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.undo.serial.SerialResourceAccrualEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceAccrualEdit extends BaseEdit implements SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	
	private Resource resource;
	private Accrual oldAccrual;
	private Accrual newAccrual;
	
	/**
	 * @param resource
	 * @param oldAccrual
	 * @param newAccrual
	 */
	public ResourceAccrualEdit(Resource resource, Accrual oldAccrual, Accrual newAccrual, String id){
	    super(id);
		this.resource = resource;
		this.oldAccrual = oldAccrual;
		this.newAccrual = newAccrual;
		LOGGER.log("Action: " + getId() + " - resource accrual type changed "+ "- resource: " + resource.getName() + " - old: " + oldAccrual + " new value: " + newAccrual);
	}

    @Override
    public SerializableEdit createSerializableEdit() {
        return new SerialResourceAccrualEdit(resource, newAccrual, getId());
    }
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
    	
		// Reached only when super.undo() returns normally, so an undo the base class refuses
		// leaves the resource's accrual unchanged.
		resource.setAccrual(oldAccrual);
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
    	
		resource.setAccrual(newAccrual);
	}

}
