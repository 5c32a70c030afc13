/*
 * Records a resource rename as an edit that can be shipped and replayed. serialize clears the live
 * Resource so only its unique id and the new name carry data. deserialize finds the resource again
 * through the shared id map or the company. execute then applies the name, so it must follow
 * deserialize.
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

public class SerialResourceNameEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	private Resource resource;
	/**
	 * Copied from the resource at construction, so the edit can be re-bound after serialize clears
	 * the reference.
	 */
	private long uniqueId;
	private String oldName;
	private String newName;
	private String id;

	public SerialResourceNameEdit(Resource resource, String oldName, String newName, String id) {
		super();
		this.resource = resource;
		this.uniqueId = resource.getUniqueId();
		this.oldName = oldName;
		this.newName = newName;
		this.id = id;
	}

	public void deserialize(Company topLevelConstruct,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer idContainer, User user) {
		// find the resource
		resource = (Resource) uniqueIdMap.get(uniqueId);
		// On a map miss, ask the company and store the result so later edits with the same id
		// reuse it.
		if (resource == null) {
			resource = topLevelConstruct.getResourceForUniqueId(uniqueId);
			uniqueIdMap.put(uniqueId, resource);
		}
	}

	public void serialize() {
		// resource is sent to server using unique id to make it easy to
		// find when re-loading.
		resource = null;
		oldName = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		// Null if deserialize has not run since serialize, or if the lookup found nothing; the
		// rename is then skipped and null is returned.
		if (resource != null) {
			resource.setName(newName);
		}
		return null;
	}
}
