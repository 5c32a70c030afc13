/*
 * Records a change to a risk's status for local undo and redo and for replay on another copy of
 * the model. Undo and redo set the stored old or new status on the held risk. For replay,
 * serialize drops the risk reference and deserialize restores it through its unique id, after
 * which execute sets the new status.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialRiskStatusEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class RiskStatusEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator{

    private static final long serialVersionUID = 1L;

	private Risk risk;
	/**
	 * This is the only link to the risk that survives serialize, since the reference itself is set
	 * to null.
	 */
	private long riskUniqueId;
	private Risk.Status oldStatus;
	private Risk.Status newStatus;
	private String actionId;
	
    private String id;

	public RiskStatusEdit(Risk	risk, Risk.Status oldStatus, Risk.Status newStatus, String id) {
		this.risk = risk;
		actionId = risk.getDescription();
		riskUniqueId = risk.getUniqueId();
		this.oldStatus = oldStatus;
		this.newStatus = newStatus;
		this.id = id;
		
		LOGGER.log("Action: "+id+" - risk status edit - risk: "+risk.getDescription()+" - old: "+oldStatus+" new: "+newStatus);
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialRiskStatusEdit(risk, oldStatus, newStatus, id);
	}
	
	public void undo() throws CannotUndoException{
		super.undo();
		risk.setStatus(oldStatus);
	}
	
	public void redo() throws CannotRedoException{
		super.redo();
		risk.setStatus(newStatus);
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		// Checks the map first, then searches the company, and caches the result for later edits
		// on the same risk.
		risk = (Risk)uniqueIdMap.get(riskUniqueId);
		if (risk == null) {
			risk = company.getRiskForUniqueId(riskUniqueId);
			uniqueIdMap.put(riskUniqueId, risk);
		}
	}

	@Override
	public void serialize() {
		risk = null;
	}
	
	public List<FailedSerializableEdit> execute(User user) {
		// Returns a one-entry failure list naming the description captured at construction.
		if (risk == null || risk.getOwnerTask() == null) {
			Vector<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			failedList.add(new FailedSerializableEdit("risk status edit", actionId, "Risk no longer exists."));
			return failedList;
		}
		if (!Permission.canChangeProjectInfo(user, risk.getOwnerTask()))
			return null;

		risk.setStatus(newStatus);
		return null;
	}
}
