/*
 * Replays replacing a material resource with a new, empty one at the same position in the
 * company's material resource list. The constructor records both unique ids and the old resource's
 * index. deserialize performs the whole change: it creates the new resource from its id, inserts
 * it at the recorded index and removes the old one. execute returns null without changing
 * anything.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

public class SerialMResourceEmptySerializableEdit implements SerializableEdit {

	private static final long serialVersionUID = 1l;

	private Resource oldResource; // transient
	private long oldResourceUniqueId;
	private Resource newResource; // transient
	private long newResourceUniqueId;
	private int oldIndex;
	private String id;
	private Company company;

	public SerialMResourceEmptySerializableEdit(Resource oldResource, Resource newResource, String id) {
		// Only the ids and the index are kept, so both resource references stay null until
		// deserialize.
		oldResourceUniqueId = oldResource.getUniqueId();
		newResourceUniqueId = newResource.getUniqueId();
		this.id = id;
		oldIndex = oldResource.getOwner().getMaterialResourceIndex(oldResource);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer container,
			User user) {
		this.company = company;
		// Without the right tested here, the method stops before any lookup, so nothing is created
		// or removed; only the company reference has been set.
		if (!Right.canAddHumanResources(user)) {
			return;
		}
		oldResource = (Resource) uniqueIdMap.get(oldResourceUniqueId);
		if (oldResource == null) {
			oldResource = company.getMaterialResourceForUniqueId(oldResourceUniqueId);
			uniqueIdMap.put(oldResourceUniqueId, oldResource);
		}
		Resource cln = new MaterialResource(newResourceUniqueId);
		newResource = cln;
		container.newElement(cln);
		uniqueIdMap.put(newResourceUniqueId, cln);
		// put the new resource where the old one was, clamped to the current list size
		if (company.getMaterialResourcesNumber() < oldIndex) {
			// For example, a recorded index of 7 with only 5 material resources becomes 5, so the
			// new resource is appended at the end.
			oldIndex = company.getMaterialResourcesNumber();
		}
		company.addResource(oldIndex, newResource);
		// The old resource is removed after the insertion, and only if it was found. A missing old
		// resource still leaves the new one added.
		if (oldResource != null) {
			company.removeResource(oldResource);
		}
	}

	public List<FailedSerializableEdit> execute(User user) {
		return null;
	}

	public void serialize() {
		oldResource = null;
		newResource = null;
		company = null;
	}

}
