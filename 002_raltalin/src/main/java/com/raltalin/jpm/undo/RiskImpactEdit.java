/*
 * Records a change to a risk's impact level as a local undoable edit and as an edit replayed on
 * another copy of the model. Undo and redo write the stored old or new level onto the held risk.
 * For replay, serialize drops the risk reference, deserialize finds the risk again by its unique
 * id, and execute applies the new level.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialRiskImpactEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class RiskImpactEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator{

    private static final long serialVersionUID = 1L;

	private Risk risk;
	private long riskUniqueId;
	private Risk.Level oldImpact;
	private Risk.Level newImpact;
	private String actionId;
	
    private String id;

	public RiskImpactEdit(Risk	risk, Risk.Level oldImpact, Risk.Level newImpact, String id) {
		this.risk = risk;
		this.oldImpact = oldImpact;
		// The description is captured now because execute may need to name the risk after the
		// reference is gone.
		this.actionId = risk.getDescription();
		riskUniqueId = risk.getUniqueId();
		this.newImpact = newImpact;
		this.id = id;
		
		LOGGER.log("Action: "+id+" - risk impact edit - risk: "+risk.getDescription()+" - old: "+oldImpact+" new: "+newImpact);
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialRiskImpactEdit(risk, oldImpact, newImpact, id);
	}
	
	public void undo() throws CannotUndoException{
		super.undo();
		risk.setImpact(oldImpact);
	}
	
	public void redo() throws CannotRedoException{
		super.redo();
		risk.setImpact(newImpact);
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		// The shared map is tried first so that edits naming one risk resolve to the same object;
		// a miss falls back to the company, and the result is cached.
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
		// A risk without an owner task counts as removed.
		if (risk == null || risk.getOwnerTask() == null) {
			Vector<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			failedList.add(new FailedSerializableEdit("risk impact edit", actionId, "Risk no longer exists."));
			return failedList;
		}
		if (!Permission.canChangeProjectInfo(user, risk.getOwnerTask()))
			return null;
		
		risk.setImpact(newImpact);
		return null;
	}
}
