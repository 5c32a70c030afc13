/*
 * Records a change to a risk's description, with undo, redo and replay. Undo and redo set the old
 * or the new text on the held risk. Serialize clears only the risk reference, and deserialize
 * resolves it again by unique id, first from the shared map and then from the company, caching the
 * result. Execute needs both the risk and its owner task, because the project-info permission is
 * checked against that task.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialRiskDescriptionEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class RiskDescriptionEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private Risk risk;
	private long riskUniqueId;
	private String oldDescription;
	private String newDescription;
	private String actionId;
	private String id;
	public RiskDescriptionEdit(Risk risk, String oldDescription, String newDescription, String id) {
		this.risk = risk;
		this.riskUniqueId = risk.getUniqueId();
		// Captured from the risk's description at construction time, so a failure report names the
		// risk as it was when the edit was made.
		this.actionId = risk.getDescription();
		this.oldDescription = oldDescription;
		this.newDescription = newDescription;
		this.id = id;
		LOGGER.log("Action: " + id + " - risk description edit - risk: " + risk.getDescription() + 
				" - old: " + oldDescription + " new: " + newDescription);
	}
	public SerializableEdit createSerializableEdit() {
		return new SerialRiskDescriptionEdit(risk, oldDescription, newDescription, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		risk.setDescription(oldDescription);
	}
	public void redo() throws CannotRedoException {
		super.redo();
		risk.setDescription(newDescription);
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> map, 
		UniqueIdContainer container, User user) {
		risk = (Risk) map.get(riskUniqueId);
		if (risk == null) {
			risk = company.getRiskForUniqueId(riskUniqueId);
			// The company result is cached in the map, so later edits touching this risk resolve
			// it without another company lookup.
			map.put(riskUniqueId, risk);
		}
	}

	@Override
	public void serialize() {
		risk = null;
	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		// A risk that has no owner task is treated the same as a missing risk, and a failure
		// record is returned.
		if (risk != null && risk.getOwnerTask() != null) {
			// A denied permission returns null, which is indistinguishable from success for the
			// caller.
			if (!Permission.canChangeProjectInfo(user, risk.getOwnerTask())) {
				return null;
			}
			risk.setDescription(newDescription);
		}
		else {
			List<FailedSerializableEdit> returnValue = new Vector<FailedSerializableEdit>();
			returnValue.add(new FailedSerializableEdit("risk description edit", actionId, "Risk no longer exists."));
			return returnValue;
		}
		return null;
	}
}
