/*
 * Stores a new name for one contact so the change can be saved and applied again later. Both a
 * contact reference and the contact's unique id are held. Serialize keeps only the id, and
 * deserialize recovers the contact from the shared unique id map or the company before execute
 * renames it. deserializeExecute runs deserialize and execute in that order. Execute fails without
 * changing anything when no contact was resolved or the user lacks the right to change clients.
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
 * Edit that represents a change to the contact's name
 * 
 *
 */
public class SerialContactNameEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	protected int minorVersionId = 1;
	
	private long uniqueId;
	private Contact contact;
	private String newName;
	private String id;
	
	public SerialContactNameEdit (Contact contact, String newName, String id) {
		this(contact.getUniqueId(), newName, id);
		this.contact = contact;
	}
	
	public SerialContactNameEdit (long oldUniqueId, String newName, String id) {
		this.uniqueId = oldUniqueId;
		this.newName = newName;
		this.id = id;
	}
	
	public EditResult deserializeExecute (Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user) {
		deserialize(company, uniqueIdMap, newObjectsContainer, user);
		return execute(user);
	}

	public void deserialize (Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user) {
		// A contact already in the unique id map is preferred over the company lookup for the
		// same id.
		contact = (Contact)uniqueIdMap.get(uniqueId);
		if (contact == null) {
			contact = company.getContactForUniqueId(uniqueId);
		}
		if (contact != null) {
			uniqueIdMap.put(uniqueId, contact);
		}
	}

	/**
	 * After this call execute fails until deserialize has run again, because the contact reference
	 * is gone.
	 */
	public void serialize () {
		contact = null;
	}

	/**
	 * newName is passed to setName without checks, including a null or empty value.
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
		contact.setName(newName);
		return result;
	}

	public String getEditId() {
		return id;
	}
}
