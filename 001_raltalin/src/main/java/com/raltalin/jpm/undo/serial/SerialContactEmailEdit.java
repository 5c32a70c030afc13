/*
 * Carries a new email address for one contact as a storable, replayable edit. The contact is kept
 * both as a reference and as its unique id. Serialize drops the reference, deserialize looks the
 * contact up again from the id, and execute then sets the email; deserializeExecute calls these in
 * that order. Execute fails and changes nothing if the contact was not found or the user may not
 * change clients.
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
 * Edit that represents a change to the contact's email address
 * 
 *
 */
public class SerialContactEmailEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	protected int minorVersionId = 1;
	
	private long uniqueId;
	private Contact contact;
	private String newEmail;
	private String id;
	
	public SerialContactEmailEdit (Contact contact, String newEmail, String id) {
		this(contact.getUniqueId(), newEmail, id);
		this.contact = contact;
	}
	
	/**
	 * This is the replay constructor: the contact stays null until deserialize resolves uniqueId.
	 */
	public SerialContactEmailEdit (long oldUniqueId, String newEmail, String id) {
		this.uniqueId = oldUniqueId;
		this.newEmail = newEmail;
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
		// The unique id map is checked first, so a contact resolved by an earlier edit in the
		// batch is reused.
		contact = (Contact)uniqueIdMap.get(uniqueId);
		if (contact == null) {
			contact = company.getContactForUniqueId(uniqueId);
		}
		// Ids that are not found are not added to the map.
		if (contact != null) {
			uniqueIdMap.put(uniqueId, contact);
		}
	}

	public EditResult execute (User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		if (contact == null) {
			result.setSuccess(false);
			return result;
		}
		// Contact changes are gated on the same right used for client changes.
		if (!Right.canChangeClients(user)) {
			result.setSuccess(false);
			return result;
		}
		contact.setEmail(newEmail);
		return result;
	}

	public String getEditId() {
		return id;
	}
}
