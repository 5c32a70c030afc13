/*
 * Replays a new measurement unit for a material resource. serialize keeps only the resource's
 * unique id. deserialize resolves the resource through the shared id map, asks the company on a
 * miss and stores the answer, and execute then sets the new unit. Calling execute before
 * deserialize, or after a failed lookup, changes nothing.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

public class SerialMResourceMeasurementUnitEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1l;
	
	private long uniqueId;
	private MaterialResource resource; //transient
	private String oldMeasurementUnit;
	private String newMeasurementUnit;
	private String id;

	public SerialMResourceMeasurementUnitEdit(MaterialResource resource, String oldMeasurementUnit, String newMeasurementUnit, String id) {
		this.resource = resource;
		uniqueId = resource.getUniqueId();
		this.oldMeasurementUnit = oldMeasurementUnit;
		this.newMeasurementUnit = newMeasurementUnit;
		this.id = id;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer container, User user) {
		resource = (MaterialResource) uniqueIdMap.get(uniqueId);
		if (resource == null) {
			resource = company.getMaterialResourceForUniqueId(uniqueId);
			uniqueIdMap.put(uniqueId, resource);
		}
	}
	
	public void serialize() {
		resource = null;
	}
	
	public List<FailedSerializableEdit> execute(User user) {
		// There is no failure list and no permission check: a missing resource is skipped and null
		// is returned.
		if (resource != null)
			resource.setMeasurementUnit(newMeasurementUnit);
		return null;
	}


}
