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

/**
 * Records a change to a risk's status as an edit that can be shipped and replayed. serialize
 * clears the Risk and keeps its unique id and description. deserialize resolves the id through the
 * shared map, or through the company on a miss. execute applies the new status, or returns a list
 * with one failure entry when the risk was not found.
 */
public class SerialRiskStatusEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	private Risk risk;
	private long riskUniqueId;
	/**
	 * The status before the change, stored with the edit; execute applies only newStatus.
	 */
	private Risk.Status oldStatus;
	private Risk.Status newStatus;
	private String actionId;
	private String id;

	public SerialRiskStatusEdit(Risk risk, Risk.Status oldStatus, Risk.Status newStatus, String id) {
		super();
		this.risk = risk;
		this.actionId = risk.getDescription();
		this.riskUniqueId = risk.getUniqueId();
		this.oldStatus = oldStatus;
		this.newStatus = newStatus;
		this.id = id;
	}

	public void deserialize(Company topLevelConstruct,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer idContainer, User user) {
		risk = (Risk) uniqueIdMap.get(riskUniqueId);
		// A map miss falls back to the company, and the result is stored for the next edit with
		// this id.
		if (risk == null) {
			risk = topLevelConstruct.getRiskForUniqueId(riskUniqueId);
			uniqueIdMap.put(riskUniqueId, risk);
		}
	}

	public void serialize() {
		risk = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		// Null here means deserialize did not find the risk.
		if (risk != null) {
			risk.setStatus(newStatus);
		} else {
			List<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			failedList.add(new FailedSerializableEdit("risk status edit", actionId, "Risk no longer exists."));
			return failedList;
		}
		return null;
	}

}
