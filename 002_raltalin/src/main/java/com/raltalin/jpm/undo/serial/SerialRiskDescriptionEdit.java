/*
 * Records a change to a risk's description as an edit that can be shipped and replayed. serialize
 * drops the Risk reference and keeps its unique id. deserialize resolves that id through the
 * shared map, falling back to the company. execute writes the new description, or returns a
 * one-entry failure list when the risk is gone.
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

public class SerialRiskDescriptionEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	private Risk risk;
	private long riskUniqueId;
	private String oldDescription;
	private String newDescription;
	private String actionId;
	private String id;

	public SerialRiskDescriptionEdit(Risk risk, String oldDescription, String newDescription, String id) {
		super();
		this.risk = risk;
		this.riskUniqueId = risk.getUniqueId();
		// Taken before any change, so the failure label shows the description the user saw when
		// making the edit.
		this.actionId = risk.getDescription();
		this.oldDescription = oldDescription;
		this.newDescription = newDescription;
	}

	public void deserialize(Company topLevelConstruct,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer idContainer, User user) {
		this.risk = (Risk) uniqueIdMap.get(riskUniqueId);
		// On a map miss the company is searched and the result is stored for later edits with the
		// same id.
		if (this.risk == null) {
			this.risk = topLevelConstruct.getRiskForUniqueId(riskUniqueId);
			uniqueIdMap.put(riskUniqueId, this.risk);
		}
	}

	public void serialize() {
		this.risk = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		// Null here means deserialize found no risk, or has not run since serialize.
		if (risk != null) {
			risk.setDescription(newDescription);
		} else {
			List<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			// The label passed is the description captured at construction, not the new one being
			// applied.
			failedList.add(new FailedSerializableEdit("risk description edit", actionId, "Risk no longer exists."));
			return failedList;
		}
		return null;
	}

}
