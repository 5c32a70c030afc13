/*
 * Records a change to a risk's cost so it can be undone and redone: the constructor logs the old
 * and new values, and undo and redo each run the base class step before writing the matching cost
 * back onto the risk.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.undo.serial.SerialRiskCostEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class RiskCostEdit extends BaseEdit implements SerializableEditCreator {
	private static final long serialVersionUID = 1L;

	private Risk risk;
	private Double oldCost;
	private Double newCost;

	public RiskCostEdit(Risk risk, Double oldCost, Double newCost, String id) {
		super(id);

		this.risk = risk;
		this.oldCost = oldCost;
		this.newCost = newCost;

		LOGGER.log("Action: " + getId() + " - risk cost edit - risk: " + risk.getDescription() + " - old: " + oldCost + " new: " + newCost);
	}
	
	@Override
	public SerializableEdit createSerializableEdit() {
		// Only the new cost and the edit id go into the serial edit; the old cost stays here and
		// is used only by undo.
		return new SerialRiskCostEdit(risk, newCost, getId());
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		risk.setCost(oldCost);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		risk.setCost(newCost);
	}
}
