/*
 * Records a change to a risk's impact level as an edit that can be shipped and replayed. serialize
 * clears the Risk reference, keeping its unique id, its description and both levels. deserialize
 * looks the risk up by id, first in the shared map and then through the company. execute sets the
 * new impact, or returns a single failure entry when the risk could not be resolved.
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

public class SerialRiskImpactEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	private Risk risk;
	private long riskUniqueId;
	/**
	 * The level before the change is kept with the edit, but execute only applies newImpact.
	 */
	private Risk.Level oldImpact;
	private Risk.Level newImpact;
	private String actionId;
	private String id;

	public SerialRiskImpactEdit(Risk risk, Risk.Level oldImpact, Risk.Level newImpact, String id) {
		super();
		this.risk = risk;
		this.oldImpact = oldImpact;
		// note this is used to give the description to the user in case the risk is not found, it can't be used to modify anything
		this.actionId = risk.getDescription();
		this.riskUniqueId = risk.getUniqueId();
		this.newImpact = newImpact;
		this.id = id;
	}

	public void deserialize(Company topLevelConstruct,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer idContainer, User user) {
		risk = (Risk) uniqueIdMap.get(riskUniqueId);
		// A map miss is resolved through the company, and the result is cached in the map under
		// the same id.
		if (risk == null) {
			risk = topLevelConstruct.getRiskForUniqueId(riskUniqueId);
			uniqueIdMap.put(riskUniqueId, risk);
		}
	}

	public void serialize() {
		risk = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		// A null risk means resolution failed or deserialize was not called after serialize.
		if (risk != null) {
			risk.setImpact(newImpact);
		} else {
			List<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			failedList.add(new FailedSerializableEdit("risk impact edit", actionId, "Risk no longer exists."));
			return failedList;
		}
		return null;
	}

}
