/*
 * Replays a new phone number for a human resource. serialize forgets the live resource but keeps
 * its unique id. deserialize looks the resource up in the shared id map, falls back to the company
 * and caches the result, and execute sets the new number.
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

public class SerialHResourcePhoneNoEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1l;
	
	private long uniqueId;
	private HumanResource resource; //transient
	private String oldPhoneNo;
	private String newPhoneNo;
	private String id;

	public SerialHResourcePhoneNoEdit(HumanResource resource, String oldPhoneNo, String newPhoneNo, String id) {
		this.resource = resource;
		uniqueId = resource.getUniqueId();
		this.oldPhoneNo = oldPhoneNo;
		this.newPhoneNo = newPhoneNo;
		this.id = id;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer container, User user) {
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
		// There is no permission check and no failure report here: a missing resource makes
		// execute a no-op that returns null.
		if (resource != null)
			resource.setPhoneNo(newPhoneNo);
		return null;
	}


}
