/*
 * Records a change to a resource's standard rate as an edit that can be shipped and replayed.
 * serialize drops the Resource reference but keeps its unique id and both rate values. deserialize
 * resolves the id through the shared map, or through the company on a miss. execute then sets the
 * new rate.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

public class SerialResourceStdRateEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	private Resource resource;
	private long uniqueId;
	/**
	 * The rate before the change, kept with the edit; this class only ever applies newStdRate.
	 */
	private double oldStdRate;
	private double newStdRate;
	private String id;

	public SerialResourceStdRateEdit(Resource resource, double oldStdRate, double newStdRate, String id) {
		super();
		this.resource = resource;
		this.uniqueId = resource.getUniqueId();
		this.oldStdRate = oldStdRate;
		this.newStdRate = newStdRate;
		this.id = id;
	}

	public void deserialize(Company topLevelConstruct,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer idContainer, User user) {
		// find the resource
		resource = (Resource) uniqueIdMap.get(uniqueId);
		// A map miss triggers a company search, and the result is stored so other edits with the
		// same id skip it.
		if (resource == null) {
			resource = topLevelConstruct.getResourceForUniqueId(uniqueId);
			uniqueIdMap.put(uniqueId, resource);
		}
	}

	public void serialize() {
		// resource is sent to server using unique id to make it easy to
		// find when re-loading.
		resource = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		// A null resource skips the update and null is returned, with no failure entry.
		if (resource != null) {
			resource.setStandardRate(newStdRate);
		}
		return null;
	}
}
