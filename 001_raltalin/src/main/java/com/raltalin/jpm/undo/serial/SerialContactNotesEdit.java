/*
 * Represents a new notes value for one contact as an edit that can be stored and replayed. It
 * keeps the contact reference for direct use and the unique id for lookup after storage. Serialize
 * clears the reference, deserialize finds the contact again from the id, and execute writes the
 * notes; deserializeExecute ties these together in order. A contact that cannot be found, or a
 * user without the right to change clients, makes execute fail with no change.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * Edit that represents a change to the contact's notes
 * 
 *
 */
public class SerialContactNotesEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	protected int minorVersionId = 1;
	
	/**
	 * This key survives serialize and is what deserialize uses to locate the contact again.
	 */
	private long uniqueId;
	private Contact contact;
	private String newNotes;
	private String id;
	
	public SerialContactNotesEdit (Contact contact, String newNotes, String id) {
		this(contact.getUniqueId(), newNotes, id);
		this.contact = contact;
	}
	
	public SerialContactNotesEdit (long oldUniqueId, String newNotes, String id) {
		this.uniqueId = oldUniqueId;
		this.newNotes = newNotes;
		this.id = id;
	}
	
	public void serialize () {
		contact = null;
	}

	public EditResult deserializeExecute (Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user) {
		deserialize(company, uniqueIdMap, newObjectsContainer, user);
		return execute(user);
	}

	public void deserialize (Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user) {
		// The unique id map takes precedence so edits sharing one id in a batch act on the same
		// contact.
		contact = (Contact)uniqueIdMap.get(uniqueId);
		if (contact == null) {
			contact = company.getContactForUniqueId(uniqueId);
		}
		// Only a found contact is put in the map, so an unknown id leaves no null entry.
		if (contact != null) {
			uniqueIdMap.put(uniqueId, contact);
		}
	}

	/**
	 * Success starts true and is cleared on either early return, and the failed edits are always
	 * left null.
	 */
	public EditResult execute (User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		if (contact == null) {
			result.setSuccess(false);
			return result;
		}
		if (!Right.canChangeClients(user)) {
			result.setSuccess(false);
			return result;
		}
		contact.setNotes(newNotes);
		return result;
	}

	public String getEditId() {
		return id;
	}
}
