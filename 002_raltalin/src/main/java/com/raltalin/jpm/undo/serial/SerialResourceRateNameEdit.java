/*
 * Records renaming a rate, stored as the rate id, the new name and the edit id. deserialize finds
 * the rate in the shared map or else through the company, and caches it for later edits. execute
 * checks the user's cost permission against the rate's owner before setting the name, and fails
 * without change if the rate is missing or the permission is denied.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.ResourceRate;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialResourceRateNameEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	/**
	 * The rate's id, which is kept after serialize and used to find the rate again.
	 */
	private long uniqueId;

	private ResourceRate rate;

	private String newName;

	private String id;

	public SerialResourceRateNameEdit(ResourceRate rate, String newName, String id) {
		super();
		this.rate = rate;
		this.init(rate.getUniqueId(), newName, id);
	}

	/**
	 * Id-only form: rate stays null until deserialize resolves it.
	 */
	public SerialResourceRateNameEdit(long uniqueId, String newName, String id) {
		super();
		this.init(uniqueId, newName, id);
	}

	private void init(long uniqueId, String newName, String id) {
		this.uniqueId = uniqueId;
		this.newName = newName;
		this.id = id;
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer newObjectsContainer, User user) {
		this.deserialize(company, map, newObjectsContainer, user);
		return this.execute(user);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer newObjectsContainer, User user) {

		// The map is checked first so a rate already resolved by an earlier edit is reused.
		rate = (ResourceRate) map.get(uniqueId);
		if (rate == null) {
			rate = company.getRateForUniqueId(uniqueId);
		}
		if (rate != null) {
			map.put(uniqueId, rate);
		}
	}

	@Override
	public void serialize() {
		// Only the id, the new name and the edit id remain.
		rate = null;
	}

	public EditResult execute(User user) {

		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);

		if (rate == null) {
			result.setSuccess(false);
			return result;
		}

		// The permission is checked on the rate's owner, so the rename happens only when the user
		// may change that owner's costs.
		if(!Permission.canChangeHumanResourcesCosts(user, rate.getOwner())){
			result.setSuccess(false);
			return result;
		}

		rate.setName(newName);
		return result;
	}

	@Override
	public String getEditId() {
		return id;
	}
}
