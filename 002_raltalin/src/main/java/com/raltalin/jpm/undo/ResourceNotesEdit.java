/*
 * Records a change to a resource's notes, with undo, redo and replay. Undo and redo set the old or
 * the new notes text. Serialize clears only the resource reference, keeping both texts and the
 * unique id. Deserialize resolves the resource from the shared map or the company, and caches it.
 * Execute applies the new notes after the "other data" permission check for the resource's kind.
 * Unlike the rename edit, a resource that can't be resolved produces a failure record.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialResourceNotesEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceNotesEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private long uniqueId;
	private Resource resource;
	private String oldNotes;
	private String newNotes;
	/**
	 * Label for the failure record that execute builds when the resource is gone.
	 */
	private String actionId;
	private String id;
	public ResourceNotesEdit(Resource resource, String oldNotes, String newNotes, String id) {
		this.resource = resource;
		this.uniqueId = resource.getUniqueId();
		this.oldNotes = oldNotes;
		this.newNotes = newNotes;
		this.id = id;
		// The label is set to the new notes text, so a failure report shows the notes the user
		// tried to save.
		this.actionId = newNotes;
		LOGGER.log("Action: " + id + " - resource notes edit - resource: " + resource.getName() + 
				" - old: " + oldNotes + " new: " + newNotes);
	}
	public SerializableEdit createSerializableEdit() {
		return new SerialResourceNotesEdit(resource, oldNotes, newNotes, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		resource.setNotes(oldNotes);
	}
	public void redo() throws CannotRedoException {
		super.redo();
		resource.setNotes(newNotes);
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer container, User user) {
		resource = (Resource) map.get(uniqueId);
		if (resource == null) {
			resource = company.getResourceForUniqueId(uniqueId);
			// The lookup is cached even when it comes from the company, so edits replayed later
			// for the same id take the map path.
			map.put(uniqueId, resource);
		}
	}

	@Override
	public void serialize() {
		resource = null;
	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		// Permission is checked per subtype, and a resource of neither subtype gets its notes set
		// without any check.
		if (resource != null) {
			if (resource instanceof HumanResource) {
				if (!Permission.canChangeHumanResourcesOtherData(user, resource)) {
					return null;
				}
			}
			else if (resource instanceof MaterialResource) {
				if (!Permission.canChangeMaterialResourcesOtherData(user, resource)) {
					return null;
				}
			}
			resource.setNotes(newNotes);
		}
		else {
			// Only an unresolved resource yields a one-element failure list, while a denied
			// permission and a success both return null.
			List<FailedSerializableEdit> returnValue = new Vector<FailedSerializableEdit>();
			returnValue.add(new FailedSerializableEdit("resource notes edit", actionId, "Resource no longer exists."));
			return returnValue;
		}
		return null;
	}
}
