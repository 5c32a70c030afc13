/*
 * Records a change to a resource's notes as an edit that can be shipped and replayed. serialize
 * drops the Resource reference and keeps its unique id. deserialize resolves that id through the
 * shared id map, falling back to the company. execute then writes the new notes, or returns a
 * one-entry failure list when the resource could not be found.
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
import java.util.Vector;

public class SerialResourceNotesEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	/**
	 * Set from the new notes text in the constructor and used only as the label of the failure
	 * entry.
	 */
	private String actionId;
	private Resource resource;
	private long uniqueId;
	private String oldNotes;
	private String newNotes;
	private String id;

	public SerialResourceNotesEdit(Resource resource, String oldNotes, String newNotes, String id) {
		super();
		this.resource = resource;
		this.uniqueId = resource.getUniqueId();
		this.oldNotes = oldNotes;
		this.newNotes = newNotes;
		this.id = id;
		actionId = newNotes;
	}

	public void deserialize(Company topLevelConstruct,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer idContainer, User user) {
		// find the resource
		resource = (Resource) uniqueIdMap.get(uniqueId);
		// Only a map miss goes to the company; the result, even null, is stored under the id for
		// later edits.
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

	/**
	 * Returns the id given at construction, which the class does not otherwise use.
	 */
	public String getEditId() {
		return id;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (resource != null) {
			resource.setNotes(newNotes);
		} else {
			// A resource that cannot be resolved is reported rather than ignored, so the caller
			// receives one entry tagged with the notes text.
			List<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			failedList.add(new FailedSerializableEdit("resource notes edit", actionId, "Resource no longer exists."));
			return failedList;
		}
		return null;
	}
}
