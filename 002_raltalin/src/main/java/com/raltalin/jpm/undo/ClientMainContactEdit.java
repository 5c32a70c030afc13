/*
 * Records changing which contact is a client's main contact, where either contact may be null.
 * undo and redo set the old or new contact on the live client. serialize() drops all three
 * references, keeping the client's uniqueId and the new contact's id. deserialize() resolves the
 * client and, only if it is found, the new contact, which execute() then sets. A missing client is
 * reported as a failure labelled with the new contact's name.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialClientMainContactEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Operation for changing main contact for client.
 */
public class ClientMainContactEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private long uniqueId;
	/**
	 * Label for failure reports: the new contact's name, or "no main contact" when it is null.
	 */
	private String actionId;

	private Client client;
	private Contact oldMainContact;
	private Contact newMainContact;

	/**
	 * Long.MIN_VALUE stands for no new main contact; deserialize then looks this id up like any
	 * other.
	 */
	private long newMainContactId;

	private String id;

	public ClientMainContactEdit(Client client, Contact oldMainContact, Contact newMainContact, String id) {
		this.client = client;
		this.uniqueId = client.getUniqueId();
		this.actionId = newMainContact != null ? newMainContact.getName() : "no main contact";
		this.oldMainContact = oldMainContact;
		this.newMainContact = newMainContact;
		this.id = id;
		this.newMainContactId = this.newMainContact != null ? this.newMainContact.getUniqueId()
				: Long.MIN_VALUE;
		// Old and new names are logged as null when a contact is absent, so no call is made on a
		// null reference.
		LOGGER.log("Action: " + id + " - client main contact edit - client: " + client.getName()
				+ " - old value: " + (this.oldMainContact != null ? this.oldMainContact.getName() : null)
				+ " new value: " + (this.newMainContact != null ? this.newMainContact.getName() : null));
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialClientMainContactEdit(client, oldMainContact, newMainContact, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		client.setMainContact(oldMainContact);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		client.setMainContact(newMainContact);
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> objectIds,
			UniqueIdContainer firstTimeAddedObjects, User user) {
		client = (Client) objectIds.get(uniqueId);
		if (client == null) {
			client = company.getClientForUniqueId(uniqueId);
			objectIds.put(uniqueId, client);
		}
		if (client != null) {
			// The contact is resolved only when the client was found, since execute uses it only
			// in that case.
			newMainContact = (Contact) objectIds.get(newMainContactId);
			if (newMainContact == null) {
				// Looked up through the company, not the client, and cached in objectIds under its
				// id for later edits.
				newMainContact = company.getContactForUniqueId(newMainContactId);
				objectIds.put(newMainContactId, newMainContact);
			}
		}
	}

	@Override
	public void serialize() {
		client = null;
		oldMainContact = null;
		newMainContact = null;
	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		if (client != null) {
			// With the right missing, the edit is skipped without a change and without a failure
			// entry.
			if (!Right.canChangeClients(user)) {
				return null;
			}
			client.setMainContact(newMainContact);
		} else {
			List<FailedSerializableEdit> failedActions = new Vector<FailedSerializableEdit>();
			failedActions.add(new FailedSerializableEdit("client main contact edit", actionId,
					"Client no longer exists."));
			return failedActions;
		}

		return null;
	}
}
