/*
 * Records a change to a human resource's maximum units so it can be replayed against another copy
 * of the company model. serialize drops the live resource and keeps its unique id, deserialize
 * finds the resource again by that id, and execute then applies the new value. deserialize has to
 * run before execute, or execute does nothing.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

public class SerialHResourceMaxUnitsEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1l;
	
	private long uniqueId;
	private HumanResource resource; //transient
	private double oldMaxUnits;
	private double newMaxUnits;
	private String id;

	public SerialHResourceMaxUnitsEdit(HumanResource resource, double oldMaxUnits, double newMaxUnits, String id) {
		this.resource = resource;
		uniqueId = resource.getUniqueId();
		this.oldMaxUnits = oldMaxUnits;
		this.newMaxUnits = newMaxUnits;
		this.id = id;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer container, User user) {
		// The shared id map is checked first so that edits in the same batch resolve to one
		// object. Only on a miss is the company asked, and whatever it returns is stored in the
		// map.
		resource = (HumanResource) uniqueIdMap.get(uniqueId);
		if (resource == null) {
			resource = company.getHumanResourceForUniqueId(uniqueId);
			uniqueIdMap.put(uniqueId, resource);
		}
	}
	
	public void serialize() {
		resource = null;
	}
	
	public List<FailedSerializableEdit> execute(User user) {
		// A resource that could not be found is skipped silently, and null is returned either way,
		// so no failure is ever reported.
		if (resource != null)
			resource.setMaxUnits(newMaxUnits);
		return null;
	}


}
