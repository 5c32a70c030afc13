/*
 * Records removing a risk from a task, with undo, redo and replay. Undo reinserts the risk at the
 * recorded index, and redo removes whatever sits at that index. Serialize clears both references
 * and keeps the task and risk unique ids. Deserialize finds the task through the map or the
 * company, then scans that task's risks for a matching id. Execute removes the risk at its current
 * position, which getRiskIndex looks up, so shifts caused by other edits don't matter.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialRiskDeleteEdit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class RiskDeleteEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private Task task;
	private long taskUniqueId;
	private Risk risk;
	private long riskUniqueId;
	private int index;
	private String actionId;
	private String id;
	public RiskDeleteEdit(Task task, Risk risk, int index, String id) {
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.riskUniqueId = risk.getUniqueId();
		// The description is captured at construction because the risk reference is cleared by
		// serialize, and the text is still needed to label a failure report.
		this.actionId = risk.getDescription();
		this.risk = risk;
		this.index = index;
		this.id = id;
		LOGGER.log("Action: " + id + " - risk deleted");
	}
	public SerializableEdit createSerializableEdit() {
		return new SerialRiskDeleteEdit(task, risk, index, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		task.addRiskAt(index, risk);
	}
	public void redo() throws CannotRedoException {
		super.redo();
		// Redo trusts the stored index, so it assumes the list still has the same layout as when
		// the edit was recorded.
		task.removeRiskAt(index);
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> map, 
		UniqueIdContainer container, User user) {
		task = (Task) map.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			map.put(taskUniqueId, task);
		}
		if (task != null) {
			// A linear scan where the first matching id wins; if none matches, risk keeps its
			// previous value, which is null after serialize.
			Iterator<Risk> it = task.getRisks().iterator();
			Risk risk;
			while (it.hasNext()) {
				risk = it.next();
				if (risk.getUniqueId() == this.riskUniqueId) {
					this.risk = risk;
					break;
				}
			}
		}
	}

	@Override
	public void serialize() {
		risk = null;
		task = null;
	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		if (task != null && risk != null) {
			// A denied permission returns null without a failure record, while a missing task or
			// risk produces one.
			if (!Permission.canChangeProjectInfo(user, task)) {
				return null;
			}
			task.removeRiskAt(task.getRiskIndex(risk));
		}
		else {
			List<FailedSerializableEdit> returnValue = new Vector<FailedSerializableEdit>();
			returnValue.add(new FailedSerializableEdit("risk delete", actionId, "Risk no longer exists."));
			return returnValue;
		}
		return null;
	}
}
