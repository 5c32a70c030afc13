/*
 * Records a contact's phone change so it can be undone and redone, and replayed later by unique
 * id. serialize clears the contact reference and deserialize finds the contact again, so a replay
 * must call serialize, then deserialize, then execute.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialContactPhoneEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ContactPhoneEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept next to the reference because it survives serialize and is the key used to find the
	 * contact again.
	 */
	private long uniqueId;
	private Contact contact;
	private String actionId;
	private String oldPhone;
	private String newPhone;
	private String id;

	public ContactPhoneEdit(Contact contact, String oldValue,
			String newValue, String id) {
		super();
		this.contact = contact;
		uniqueId = contact.getUniqueId();
		// The new phone value also serves as the label reported if replay finds the contact gone.
		actionId = newValue;
		oldPhone = oldValue;
		newPhone = newValue;
		this.id = id;
		LOGGER.log("Action: " + id + " - contact phone edit" + " - " + "contact: " + contact.getName() + " - old value: " + oldValue + " new value: " + newValue);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialContactPhoneEdit(contact, oldPhone, newPhone, id);
	}

	public void undo() throws CannotUndoException {
		// The superclass call checks and flips the undo state first, and throws before the phone
		// is touched if the edit cannot be undone.
		super.undo();
		contact.setPhone(oldPhone);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		contact.setPhone(newPhone);
	}

	public void deserialize(Company company,
			HashMap<Long, UniqueId> deserialized,
			UniqueIdContainer companyContainer, User user) {
		// The shared map lets several edits naming the same id resolve to one instance; the
		// company is queried only when the map has no entry.
		contact = (Contact) deserialized.get(uniqueId);
		if (contact == null) {
			contact = company.getContactForUniqueId(uniqueId);
			deserialized.put(uniqueId, contact);
		}
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (contact != null) {
			// A user without the right gets null, the same result as success, so the change is
			// skipped rather than reported as failed.
			if (!Right.canChangeClients(user))
				return null;
			contact.setPhone(newPhone);
		} else {
			List<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
			failed.add(new FailedSerializableEdit("contact phone edit", actionId, "Contact no longer exists."));
			return failed;
		}
		return null;
	}

	public void serialize() {
		contact = null;
	}
}
