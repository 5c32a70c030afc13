/*
 * Records a change to a risk's response plan as an edit that can be shipped and replayed.
 * serialize drops the Risk reference but keeps its unique id, its description and both plan texts.
 * deserialize resolves the risk through the shared id map, then through the company on a miss.
 * execute sets the new plan, or reports one failure entry when the risk is missing.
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

/**
 * Each risk edit in this package follows the same serialize, deserialize, execute order; only the
 * setter called differs.
 */
public class SerialRiskResponsePlanEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	private Risk risk;
	private long riskUniqueId;
	private String oldResponsePlan;
	private String newResponsePlan;
	private String actionId;
	private String id;

	public SerialRiskResponsePlanEdit(Risk risk, String oldResponsePlan, String newResponsePlan, String id) {
		super();
		this.risk = risk;
		this.riskUniqueId = risk.getUniqueId();
		// Captured now, while the live risk is at hand, to label a failure after serialize has
		// cleared the reference.
		this.actionId = risk.getDescription();
		this.oldResponsePlan = oldResponsePlan;
		this.newResponsePlan = newResponsePlan;
		this.id = id;
	}

	public void deserialize(Company topLevelConstruct,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer idContainer, User user) {
		this.risk = (Risk) uniqueIdMap.get(riskUniqueId);
		// Missing from the map: search the company and cache the outcome under the same id.
		if (this.risk == null) {
			this.risk = topLevelConstruct.getRiskForUniqueId(riskUniqueId);
			uniqueIdMap.put(riskUniqueId, this.risk);
		}
	}

	public void serialize() {
		this.risk = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		// Null means the risk could not be re-bound by deserialize.
		if (risk != null) {
			risk.setResponsePlan(newResponsePlan);
		} else {
			List<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			failedList.add(new FailedSerializableEdit("risk response plan edit", actionId,
					"Risk no longer exists."));
			return failedList;
		}
		return null;
	}

}
