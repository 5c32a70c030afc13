/*
 * Makes a change of a rate's standard rate undoable by keeping the double values before and after
 * it. Undo and redo each run the base class step, then call setStandardRate with the old or new
 * value. createSerializableEdit passes the rate, the new value and the edit id to
 * SerialResourceRateStdRateEdit.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.ResourceRate;
import com.raltalin.jpm.undo.serial.SerialResourceRateStdRateEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceRateStdRateEdit extends BaseEdit implements SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	
	private ResourceRate rate;
	/**
	 * Both values come from the caller and are not read back from the rate, so oldRate must equal
	 * the rate's value at that moment for undo to restore it.
	 */
	private double oldRate;
	private double newRate;
	
	/**
	 * @param rate
	 * @param oldRate
	 * @param newRate
	 */
	public ResourceRateStdRateEdit(ResourceRate rate, double oldRate, double newRate, String id){
	    super(id);
		this.rate = rate;
		this.oldRate = oldRate;
		this.newRate = newRate;
		LOGGER.log("Action: " + getId() + " - rate std rate edit " + "- rate: " + rate.getStandardRate() + " - old value: " + oldRate + " new value: " + newRate);
	}

    @Override
    public SerializableEdit createSerializableEdit() {
        return new SerialResourceRateStdRateEdit(rate, newRate, getId());
    }
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
    	
		rate.setStandardRate(oldRate);
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
    	
		rate.setStandardRate(newRate);
	}

}
