/*
 * Carries a new phone number for one contact as a storable, replayable edit. The contact is held
 * as a reference and as its unique id. Serialize keeps only the id, and deserialize looks the
 * contact up again before execute sets the phone number. deserializeExecute runs the lookup and
 * then the change. Execute reports failure and changes nothing if the contact is missing or the
 * user may not change clients.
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
 * Edit that represents a change to the contact's phone number
 * 
 *
 */
public class SerialContactPhoneEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	protected int minorVersionId = 1;
	
	private long uniqueId;
	private Contact contact;
	private String newPhone;
	private String id;
	
	/**
	 * The parameter named client is the contact whose id and reference are kept; a null argument
	 * throws before any field is set.
	 */
	public SerialContactPhoneEdit (Contact client, String newPhone, String id) {
		this(client.getUniqueId(), newPhone, id);
		this.contact = client;
	}
	
	public SerialContactPhoneEdit (long oldUniqueId, String newPhone, String id) {
		this.uniqueId = oldUniqueId;
		this.newPhone = newPhone;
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
		// An entry already in the unique id map wins over the company lookup for this id.
		contact = (Contact)uniqueIdMap.get(uniqueId);
		if (contact == null) {
			contact = company.getContactForUniqueId(uniqueId);
		}
		if (contact != null) {
			uniqueIdMap.put(uniqueId, contact);
		}
	}

	/**
	 * The contact check comes before the rights check, so a missing contact fails for every user.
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
		contact.setPhone(newPhone);
		return result;
	}

	public String getEditId() {
		return id;
	}
}
