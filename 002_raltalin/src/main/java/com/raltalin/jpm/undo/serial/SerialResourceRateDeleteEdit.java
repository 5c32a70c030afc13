/*
 * Records removing a rate from a resource, stored as the resource id, rate id and edit id.
 * deserialize resolves the resource and then the rate, each from the shared map or else from the
 * company, and caches what it finds. execute checks the user's cost permission on the resource and
 * then removes the rate. deserialize must run before execute once serialize has cleared the live
 * references.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.ResourceRate;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialResourceRateDeleteEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;


	protected int minorVersionId = 1;

	private long resourceUniqueId;

	private Resource resource;

	private long rateUniqueId;

	private ResourceRate rate;


	private String id;

	public SerialResourceRateDeleteEdit(Resource resource, ResourceRate rate, String id) {
		super();
		this.resource = resource;
		this.rate = rate;
		// Both arguments must be non-null, because their ids are read here and kept for after
		// serialize.
		this.init(resource.getUniqueId(), rate.getUniqueId(), id);
	}

	public SerialResourceRateDeleteEdit(long resourceUniqueId, long rateUniqueId, String id) {
		super();
		this.init(resourceUniqueId, rateUniqueId, id);
	}

	private void init(long resourceUniqueId, long rateUniqueId, String id) {

		this.resourceUniqueId = resourceUniqueId;
		this.rateUniqueId = rateUniqueId;
		this.id = id;

	}

	@Override
	public void serialize() {
		// Only the two ids and the edit id remain after this.
		rate = null;
		resource = null;
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer newObjectsContainer, User user) {

		this.deserialize(company, map, newObjectsContainer, user);
		return this.execute(user);

	}

	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer newObjectsContainer, User user) {

		resource = (Resource) map.get(resourceUniqueId);
		if (resource == null) {
			resource = company.getResourceForUniqueId(resourceUniqueId);
		}
		// The rate is looked up only inside this block, so when the resource cannot be found the
		// rate is not resolved either.
		if (resource != null) {
			map.put(resourceUniqueId, resource);


			// The rate is resolved the same way as the resource: the map first, then the company
			// lookup by id.
			rate = (ResourceRate) map.get(rateUniqueId);
			if (rate == null) {
				rate = company.getRateForUniqueId(rateUniqueId);
			}
			if (rate != null) {
				map.put(rateUniqueId, rate);
			}
		}
	}

	public EditResult execute(User user) {

		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);

		// If the resource was not resolved, nothing is removed and the result still reports
		// success; only a denied permission reports failure.
		if (resource != null) {
			if(!Permission.canChangeHumanResourcesCosts(user, resource)){
				result.setSuccess(false);
				return result;
			}
			resource.removeRate(rate);
		}

		return result;
	}

	@Override
	public String getEditId() {
		return id;
	}
}
