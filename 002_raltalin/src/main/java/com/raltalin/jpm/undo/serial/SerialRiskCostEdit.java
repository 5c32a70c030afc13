/*
 * Records a new cost for a risk, stored as the risk id, the cost and the edit id. deserialize
 * resolves the risk from the shared map or else through the company, and caches it. execute
 * requires both the risk and its owner task, checks project-info permission on that task, then
 * sets the cost. Any failed check returns an unsuccessful result with nothing changed.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialRiskCostEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	private long riskUniqueId;

	private Risk risk;

	/**
	 * Boxed value, passed unchanged to setCost.
	 */
	private Double newCost;

	private String id;

	public SerialRiskCostEdit(Risk risk, Double newCost, String id) {
		super();
		this.risk = risk;
		this.riskUniqueId = risk.getUniqueId();
		this.newCost = newCost;
		this.id = id;
	}

	/**
	 * The Long argument is unboxed into riskUniqueId, so a null id throws NullPointerException
	 * here.
	 */
	public SerialRiskCostEdit(Long riskUniqueId, Double newCost, String id) {
		super();
		this.riskUniqueId = riskUniqueId;
		this.newCost = newCost;
		this.id = id;
	}

	@Override
	public void serialize() {
		// Only the risk id, the cost and the edit id remain after this.
		this.risk = null;
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer newObjectsContainer, User user) {
		deserialize(company, map, newObjectsContainer, user);
		return execute(user);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer newObjectsContainer, User user) {

		// The map is checked first, so a risk resolved by an earlier edit in the batch is reused.
		risk = (Risk) map.get(riskUniqueId);
		if (risk == null) {
			risk = company.getRiskForUniqueId(riskUniqueId);
		}
		if (risk != null) {
			map.put(riskUniqueId, risk);
		}
	}

	public EditResult execute(User user) {

		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);

		// A risk without an owner task also fails, because the permission check below needs that
		// task.
		if (risk == null || risk.getOwnerTask() == null) {
			result.setSuccess(false);
			return result;
		}

		if (!Permission.canChangeProjectInfo(user, risk.getOwnerTask())) {
			result.setSuccess(false);
			return result;
		}

		risk.setCost(newCost);

		return result;
	}

	@Override
	public String getEditId() {
		return id;
	}
}
