/*
 * Records adding a rate to a resource so the edit can be stored as plain ids and applied again
 * later. The object-based constructor keeps live references as well as the ids. serialize drops
 * those references, so only the ids, rate name and edit id remain. deserializeExecute first
 * rebuilds the resource from the shared id map or the company, then creates a fresh rate and adds
 * it in execute. Resolved objects go back into the map, so later edits in the same batch can find
 * them by id.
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

public class SerialResourceRateAddEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	/**
	 * The ids and the rate name outlive serialize and are all that deserialize needs to rebuild
	 * the edit.
	 */
	private long resourceUniqueId;

	private long rateUniqueId;

	private String rateName;

	/**
	 * Live references, set by the first constructor or by deserialize and nulled by serialize.
	 */
	private Resource resource;

	private ResourceRate rate;

	private String id;

	public SerialResourceRateAddEdit(Resource resource, ResourceRate rate, String id) {
		super();
		this.resource = resource;
		this.rate = rate;
		// Both arguments must be non-null, because their ids and name are read here.
		this.init(resource.getUniqueId(), rate.getUniqueId(), rate.getName(), id);
	}

	/**
	 * Id-only form: resource and rate stay null until deserialize runs.
	 */
	public SerialResourceRateAddEdit(long resourceUniqueId, long rateUniqueId, String rateName, String id) {
		super();
		this.init(resourceUniqueId, rateUniqueId, rateName, id);
	}

	private void init(long resourceUniqueId, long rateUniqueId, String rateName, String id) {

		this.resourceUniqueId = resourceUniqueId;
		this.rateUniqueId = rateUniqueId;
		this.rateName = rateName;
		this.id = id;

	}

	@Override
	public void serialize() {
		resource = null;
		rate = null;
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer newObjectsContainer, User user) {
		deserialize(company, map, newObjectsContainer, user);
		return execute(user);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer newObjectsContainer, User user) {

		// The map is checked first, so a resource already resolved by an earlier edit is reused;
		// the company lookup is the fallback.
		resource = (Resource) map.get(resourceUniqueId);
		if (resource == null) {
			resource = company.getResourceForUniqueId(resourceUniqueId);
		}
		if (resource != null) {
			// Only a resolved resource is cached; an unknown id leaves the map unchanged.
			map.put(resourceUniqueId, resource);
		}

		// The rate is always rebuilt from its stored id and name, with both numeric arguments set
		// to 0.0.
		rate = new ResourceRate(rateUniqueId, rateName, 0.0, 0.0);

		// The new rate is registered in newObjectsContainer only when the user may change this
		// resource's costs.
		if (Permission.canChangeHumanResourcesCosts(user, resource)) {
			newObjectsContainer.addClientIdElement(rate, map);
		}
	}

	public EditResult execute(User user) {

		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);

		// Any failure returns at once with nothing changed; failedEdits is null on every path.
		if (resource == null) {
			result.setSuccess(false);
			return result;
		}

		if(!Permission.canChangeHumanResourcesCosts(user, resource)){
			result.setSuccess(false);
			return result;
		}

		resource.addRate(rate);

		return result;

	}

	@Override
	public String getEditId() {
		return id;
	}
}
