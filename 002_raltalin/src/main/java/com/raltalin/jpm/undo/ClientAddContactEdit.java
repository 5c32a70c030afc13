/*
 * Records adding a contact to a client's contact list, undoable locally and replayable after
 * transfer. undo and redo remove or re-add the same Contact object. serialize() drops both
 * references and keeps their uniqueIds. deserialize() resolves the client and builds a fresh
 * Contact with the stored id, which execute() then adds. createSerializableEdit() reads the live
 * references, which serialize() clears.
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
import com.raltalin.jpm.undo.serial.SerialClientAddContactEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Operation which represents adding contact into list of contacts for given client.
 */
public class ClientAddContactEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private long clientUniqueId;

	private long contactUniqueId;
	/**
	 * Holds the contact's name, not the constructor's actionId argument; it is used only as the
	 * label in a failure report.
	 */
	private String actionId;

	private Client client;

	private String id;

	private Contact contact;

	public ClientAddContactEdit(Client client, Contact contact, String actionId) {
		this.client = client;
		this.clientUniqueId = client.getUniqueId();
		this.contactUniqueId = contact.getUniqueId();
		this.actionId = contact.getName();
		this.contact = contact;
		this.id = actionId;
		LOGGER.log("Action: " + actionId + " - contact added - client: " + client.getName() + " - contact: "
				+ contact.getName());
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialClientAddContactEdit(client, contact, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		client.removeContact(contact);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		client.addContact(contact);
	}

	@Override
	public void serialize() {
		client = null;
		contact = null;
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> objectIds,
			UniqueIdContainer firstTimeAddedObjects, User user) {
		client = (Client) objectIds.get(clientUniqueId);
		if (client == null) {
			client = company.getClientForUniqueId(clientUniqueId);
			objectIds.put(clientUniqueId, client);
		}
		// The contact is new to the receiving side, so it is created from its id, registered in
		// objectIds and marked in firstTimeAddedObjects rather than looked up.
		contact = new Contact(contactUniqueId);
		objectIds.put(contactUniqueId, contact);
		firstTimeAddedObjects.newElement(contact);
	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		if (client != null) {
			// Lacking the right returns null just as success does, so nothing is added and nothing
			// is reported.
			if (!Right.canAddClients(user)) {
				return null;
			}
			client.addContact(contact);
		} else {
			List<FailedSerializableEdit> failedActions = new Vector<FailedSerializableEdit>();
			failedActions.add(new FailedSerializableEdit("client add contact edit", actionId,
					"Client no longer exists."));
			return failedActions;
		}

		return null;
	}
}
