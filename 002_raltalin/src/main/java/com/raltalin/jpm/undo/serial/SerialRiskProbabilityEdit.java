/*
 * Records a change to a risk's probability level as an edit that can be shipped and replayed.
 * serialize keeps the risk's unique id and description but drops the object. deserialize re-binds
 * the risk through the shared id map or, on a miss, through the company. execute sets the new
 * level, or returns a one-entry failure list when no risk was found.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SerialRiskProbabilityEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	private Risk risk;
	private long riskUniqueId;
	private Risk.Level oldProbability;
	private Risk.Level newProbability;
	private String actionId;
	private String id;

	public SerialRiskProbabilityEdit(Risk risk, Risk.Level oldProbability,
			Risk.Level newProbability, String id) {
		super();
		this.risk = risk;
		// The description is read before the reference is cleared, so the failure entry can still
		// name the risk.
		this.actionId = risk.getDescription();
		this.riskUniqueId = risk.getUniqueId();
		this.oldProbability = oldProbability;
		this.newProbability = newProbability;
		this.id = id;
	}

	public void deserialize(Company topLevelConstruct,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer idContainer, User user) {
		risk = (Risk) uniqueIdMap.get(riskUniqueId);
		// The company is searched only when the shared map has no entry for this id.
		if (risk == null) {
			risk = topLevelConstruct.getRiskForUniqueId(riskUniqueId);
			uniqueIdMap.put(riskUniqueId, risk);
		}
	}

	public void serialize() {
		risk = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		// The risk is null if deserialize could not resolve it or was not called after serialize.
		if (risk != null) {
			risk.setProbability(newProbability);
		} else {
			List<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			// The entry carries the description captured at construction.
			failedList.add(new FailedSerializableEdit("risk probablility edit", actionId,
					"Risk no longer exists."));
			return failedList;
		}
		return null;
	}

}
