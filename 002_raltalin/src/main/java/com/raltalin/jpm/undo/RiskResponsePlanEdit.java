/*
 * Records a change to a risk's response plan text, kept as old and new strings, for local undo and
 * redo and for replay on another copy of the model. Undo and redo set one of the two strings on
 * the held risk. Replay runs serialize, which drops the risk, then deserialize, which finds it
 * again by unique id, then execute, which sets the new plan.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialRiskResponsePlanEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class RiskResponsePlanEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator{

    private static final long serialVersionUID = 1L;

	private Risk risk;
	private long riskUniqueId;
	private String oldResponsePlan;
	private String newResponsePlan;
	private String actionId;
	
    private String id;

	public RiskResponsePlanEdit(Risk	risk, String oldResponsePlan, String newResponsePlan, String id) {
		this.risk = risk;
		riskUniqueId = risk.getUniqueId();
		// Stored so execute can name the risk in a failure even when the risk cannot be found.
		actionId = risk.getDescription();
		this.oldResponsePlan = oldResponsePlan;
		this.newResponsePlan = newResponsePlan;
		this.id = id;
		
		LOGGER.log("Action: "+id+" - risk response plan edit - risk: "+risk.getDescription()+" - old: "+oldResponsePlan+" new: "+newResponsePlan);
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialRiskResponsePlanEdit(risk, oldResponsePlan, newResponsePlan, id);
	}
	
	public void undo() throws CannotUndoException{
		super.undo();
		risk.setResponsePlan(oldResponsePlan);
	}
	
	public void redo() throws CannotRedoException{
		super.redo();
		risk.setResponsePlan(newResponsePlan);
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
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
		// Fails with one entry when the risk could not be found or no longer belongs to a task.
		if (risk == null || risk.getOwnerTask() == null) {
			Vector<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			failedList.add(new FailedSerializableEdit("risk response plan edit", actionId, "Risk no longer exists."));
			return failedList;
		}
		// Without permission on the owning task, the plan is left as it is.
		if (!Permission.canChangeProjectInfo(user, risk.getOwnerTask()))
			return null;

		risk.setResponsePlan(newResponsePlan);
		return null;
	}
}
