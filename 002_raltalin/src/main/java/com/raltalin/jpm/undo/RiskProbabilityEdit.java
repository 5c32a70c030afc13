/*
 * Records a change to a risk's probability level for local undo and redo and for replay on another
 * copy of the model. Undo and redo set the stored old or new level on the held risk. For replay,
 * serialize nulls the risk and leaves its unique id and description. Deserialize must restore the
 * reference before execute applies the new level, or execute reports the risk as missing.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialRiskProbabilityEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class RiskProbabilityEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator{

    private static final long serialVersionUID = 1L;

	private Risk risk;
	private long riskUniqueId;
	private Risk.Level oldProbability;
	private Risk.Level newProbability;
	private String actionId;
	
    private String id;

	public RiskProbabilityEdit(Risk	risk, Risk.Level oldProbability, Risk.Level newProbability, String id) {
		this.risk = risk;
		// The description is taken up front so a failure report can still name the risk once it is
		// no longer reachable.
		actionId = risk.getDescription();
		riskUniqueId = risk.getUniqueId();
		this.oldProbability = oldProbability;
		this.newProbability = newProbability;
		this.id = id;
		
		LOGGER.log("Action: "+id+" - risk probability edit - risk: "+risk.getDescription()+" - old: "+oldProbability+" new: "+newProbability);
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialRiskProbabilityEdit(risk, oldProbability, newProbability, id);
	}
	
	public void undo() throws CannotUndoException{
		super.undo();
		risk.setProbability(oldProbability);
	}
	
	public void redo() throws CannotRedoException{
		super.redo();
		risk.setProbability(newProbability);
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		// Checks the shared map before searching the company, then caches the result so other
		// edits on this risk get the same object.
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
		if (risk == null || risk.getOwnerTask() == null) {
			Vector<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			failedList.add(new FailedSerializableEdit("risk probablility edit", actionId, "Risk no longer exists."));
			return failedList;
		}
		// The new level is set only if the user may change project info on the risk's owning task.
		if (!Permission.canChangeProjectInfo(user, risk.getOwnerTask()))
			return null;

		risk.setProbability(newProbability);
		return null;
	}
}
