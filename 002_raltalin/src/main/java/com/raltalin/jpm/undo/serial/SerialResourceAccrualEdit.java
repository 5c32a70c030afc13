/*
 * Records a change to a resource's accrual in a form that can be stored and replayed later.
 * Construction keeps both a live resource reference and its unique id. serialize() drops the
 * reference, leaving only the id, the new accrual and the edit id. deserializeExecute resolves the
 * resource again through the shared id map or the company, then execute checks a permission that
 * depends on the resource type and applies the accrual. The id map is shared with other edits and
 * is filled in as resources are resolved.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Accrual;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialResourceAccrualEdit implements SerializableEdit {

	/* Serial attributes */

	private static final long serialVersionUID = 1L;
	protected int minorVersionId = 1;

	/**
	 * Live reference; null after serialize() and until deserialize resolves it, and execute fails
	 * while it is null.
	 */
	private Resource resource;
	/**
	 * Survives serialization and is the key for both the shared id map and the company lookup.
	 */
	private long resourceUniqueId;
	private Accrual newAccrual;
	private String id;

	public SerialResourceAccrualEdit(Resource resource, Accrual newAccrual,
			String id) {
		this.resource = resource;
		init(resource.getUniqueId(), newAccrual, id);

		// Only this constructor logs, since the id-based one has no resource to name.
		LOGGER.log("Action: " + id + " -  resource accrual changed" + " - "
				+ "resource: " + resource.getName() + " new value: "
				+ newAccrual);
	}

	/**
	 * Leaves resource null, so deserialize must run before execute or the edit reports failure.
	 */
	public SerialResourceAccrualEdit(long uniqueId, Accrual newAccrual,
			String id) {
		init(uniqueId, newAccrual, id);
	}

	private void init(long uniqueId, Accrual newAccrual, String id) {
		this.resourceUniqueId = uniqueId;
		this.newAccrual = newAccrual;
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

		// Resolution must come first because execute works only on the resource reference, not on
		// the stored id.
		deserialize(company, uniqueIdMap, newObjectsContainer, user);
		return execute(user);

	}

	public void deserialize(Company company,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer newObjectsContainer, User user) {

		// The map is checked first so a resource already resolved by an earlier edit is reused;
		// the cast assumes this id maps to a Resource.
		this.resource = (Resource) uniqueIdMap.get(resourceUniqueId);

		if (this.resource == null) {

			this.resource = company.getResourceForUniqueId(resourceUniqueId);
		}

		if (this.resource != null) {

			// Caching it lets later edits that share this map find it without asking the company;
			// if nothing was found, nothing is stored.
			uniqueIdMap.put(resourceUniqueId, this.resource);
		}
	}

	public EditResult execute(User user) {

		// The result starts as success, and each rejection below clears it and returns before
		// anything changes.
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);

		if (resource == null || newAccrual == null) {
			result.setSuccess(false);
			return result;
		}

		// Resources that are none of these three subtypes pass without any permission check.
		if (resource instanceof HumanResource) {

			if (!Permission.canChangeHumanResourcesOtherData(user, resource)) {

				result.setSuccess(false);
				return result;
			}
		} else if (resource instanceof MaterialResource) {

			if (!Permission.canChangeMaterialResourcesOtherData(user, resource)) {
				result.setSuccess(false);
				return result;
			}
		} else if (resource instanceof CostResource) {

			if (!Permission.canChangeCostResourcesOtherData(user, resource)) {
				result.setSuccess(false);
				return result;
			}
		}

		// Reached only after every applicable check passed.
		this.resource.setAccrual(newAccrual);

		return result;
	}

	@Override
	public String getEditId() {
		return id;
	}
}
