/*
 * Records setting a resource's default rate and keeps the unique ids of both the resource and the
 * rate, so the references can be dropped and resolved again. serialize() clears both references.
 * deserialize looks up the resource first and then the rate, each in the shared id map before the
 * company, and caches what it finds. execute checks a cost permission for human and material
 * resources and then sets the rate.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.ResourceRate;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialResourceDefaultRateEdit implements SerializableEdit {

	/* Serial attributes */

	private static final long serialVersionUID = 1L;
	protected int minorVersionId = 1;

	/**
	 * Both references are null after serialize(); uniqueId and rateUniqueId are what survive.
	 */
	private Resource resource;
	private long uniqueId;
	private ResourceRate rate;
	private long rateUniqueId;
	private String id;

	public SerialResourceDefaultRateEdit(Resource resource, ResourceRate rate,
			String id) {
		this.resource = resource;
		this.rate = rate;
		// resource and rate must be non-null here, since their ids are read.
		init(resource.getUniqueId(), rate.getUniqueId(), id);
	}

	public SerialResourceDefaultRateEdit(long uniqueId, long rateUniqueId,
			String id) {
		init(uniqueId, rateUniqueId, id);
	}

	private void init(long uniqueId, long rateUniqueId, String id) {
		this.uniqueId = uniqueId;
		this.rateUniqueId = rateUniqueId;
		this.id = id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.raltalin.jpm.undo.SerializableEdit#serialize()
	 */
	@Override
	public void serialize() {
		this.resource = null;
		this.rate = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.raltalin.jpm.undo.SerializableEdit#deserializeExecute(com.raltalin.jpm.core
	 * .Company, java.util.HashMap,
	 * com.raltalin.jpm.core.UniqueIdContainer, com.raltalin.jpm.common.gwt.User)
	 */
	@Override
	public EditResult deserializeExecute(Company company,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer newObjectsContainer, User user) {

		deserialize(company, uniqueIdMap, newObjectsContainer, user);
		return execute(user);

	}

	public void deserialize(Company company,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer newObjectsContainer, User user) {

		this.resource = (Resource) uniqueIdMap.get(uniqueId);

		if (this.resource == null) {

			this.resource = company.getResourceForUniqueId(uniqueId);
		}

		if (this.resource != null) {

			uniqueIdMap.put(uniqueId, this.resource);

			// The rate is looked up only when the resource was found; otherwise it keeps its
			// current value, which is null after serialize().
			this.rate = (ResourceRate) uniqueIdMap.get(rateUniqueId);

			if (this.rate == null) {

				this.rate = company.getRateForUniqueId(rateUniqueId);
			}

			if (this.rate != null) {

				// Cached under its own id so later edits sharing the map reuse the same rate
				// object.
				uniqueIdMap.put(rateUniqueId, this.rate);
			}
		}
	}

	public EditResult execute(User user) {

		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);

		// Only a missing resource fails here; the rate is passed on as resolved, which may be
		// null.
		if (resource == null) {
			result.setSuccess(false);
			return result;
		}

		// For example, a HumanResource edited by a user without cost permission returns success
		// false and its default rate stays unchanged; other resource subtypes skip the check.
		if (this.resource instanceof HumanResource) {

			if (!Permission.canChangeHumanResourcesCosts(user, resource)) {
				result.setSuccess(false);
				return result;
			}
		} else if (this.resource instanceof MaterialResource) {

			if (!Permission.canChangeMaterialResourcesCosts(user, resource)) {
				result.setSuccess(false);
				return result;
			}
		}

		this.resource.setDefaultRate(this.rate);
		return result;
	}

	@Override
	public String getEditId() {
		return id;
	}
}
