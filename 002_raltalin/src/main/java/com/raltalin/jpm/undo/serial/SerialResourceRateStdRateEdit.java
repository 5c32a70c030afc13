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

/**
 * An undo edit of the std rate for the rate
 */
public class SerialResourceRateStdRateEdit implements SerializableEdit  {
	
	/**
	 * Bumping this breaks reading of edits stored with the old value, so change it only together
	 * with the data members.
	 */
	private static final long serialVersionUID = 1L; // increment if data members are changed

	// the version that the object was serialized with
	protected int minorVersionId = 1;

	// uniqueId - used during deserialization to search for the object by lookup
	private long uniqueId;
	
	// not serialized
	private ResourceRate rate;

	// the new standard rate
	private double newRate;

	// optional id - may be null
	private String id;

	/**
	 * Delegates to the id constructor, then keeps the live rate so execute can run without
	 * deserialize.
	 */
	public SerialResourceRateStdRateEdit(ResourceRate rate, double newRate, String id) {
		this(rate.getUniqueId(), newRate, id);
		this.rate = rate; // saves reconstruction of rate
	}
	
	/**
	 * Builds an edit from a stored id only; deserialize must run before execute.
	 */
	public SerialResourceRateStdRateEdit(long uniqueId, double newRate, String id) {
		this.uniqueId = uniqueId;
		this.newRate = newRate;
		this.id = id;
	}
	
	/**
	 * Deserialize all data members and executes the edit.
	 * @param orig the original company object that the edit modified by default
	 * @param objectMapper the hashmap of objects that have been mapped
	 * @param newObjectsContainer the container to which we should register any new objects.
	 * @param user who should be performing the edit
	 * @return the result of executing the edit
	 */
	@Override
	public EditResult deserializeExecute(Company orig, HashMap<Long, UniqueId> objectMapper, UniqueIdContainer newObjectsContainer, User user) {
		
		// Execute relies on the rate that deserialize resolves.
		deserialize(orig, objectMapper, newObjectsContainer, user);
		return execute(user);
	}
	
	/**
	 * Deserialize all data members.
	 * @param orig the original company object that the edit modified by default
	 * @param objectMapper the hashmap of objects that have been mapped
	 * @param newObjectsContainer the container to which we should register any new objects.
	 * @param user who should be performing the edit
	 */
	public void deserialize(Company orig, HashMap<Long, UniqueId> objectMapper, UniqueIdContainer newObjectsContainer, User user) {
	
		// get the rate - should exist
		rate = (ResourceRate) objectMapper.get(uniqueId);

		// if not in map then lookup the rate from the company
		if (rate == null) {
			// Falls back to the company when the batch map lacks the id; the result may still be
			// null.
			rate = orig.getRateForUniqueId(uniqueId);
		}
		
		// insert the rate object into the map for further lookup by other edits
		if (rate != null)  {
			objectMapper.put(uniqueId, rate);
		}
		
	}

	/**
	 * This method must be called before the edit is serialized.
	 */
	@Override
	public void serialize() {
		// Only the unique id survives serialization.
		rate = null;
	}

	/**
	 * Executes the edit.
	 * @param user who should be performing the edit
	 * @return the result of executing the edit
	 */
	public EditResult execute(User user) {
		
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		
		// An unresolved rate makes the edit report failure.
		if (rate == null) {
			result.setSuccess(false);
			return result;
		}
		
		// get the owner
		Resource resource = rate.getOwner();
		
		// A rate with no owner cannot be checked for permission, so the edit fails.
		if (resource == null) {
			result.setSuccess(false);
			return result;
		}
		
		// check the permission matching the type of the owning resource
		if (resource instanceof HumanResource) {
			if (!Permission.canChangeHumanResourcesCosts(user, resource))  {
				result.setSuccess(false);
				return result;
			}
		}
		else if (resource instanceof MaterialResource) {
			if (!Permission.canChangeMaterialResourcesCosts(user, resource))  {
				result.setSuccess(false);
				return result;
			}
		}
		else {
			// Any owner that is neither human nor material is checked against the human resources
			// costs permission.
			if (!Permission.canChangeHumanResourcesCosts(user, resource))  {
				result.setSuccess(false);
				return result;
			}
		}
	
		// set the new rate		
		rate.setStandardRate(newRate);

		return result;
	}

	/**
	 * Null when the edit was created without an id.
	 */
	@Override
	public String getEditId() {
		return id;
	
	}
}
