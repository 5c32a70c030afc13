/*
 * Undoable removal of a contact from a client. undo re-adds the contact and redo removes it again.
 * For replay, both the client and the contact are remembered by unique id. serialize nulls both
 * references, deserialize resolves them through the shared map or the company, and execute removes
 * the contact when the client exists and the user may change clients, returning a failure list
 * otherwise.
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
import com.raltalin.jpm.undo.serial.SerialClientRemoveContactEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ClientRemoveContactEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	private Client client;
	/**
	 * This id and contactUniqueId are what deserialize uses, since serialize clears both object
	 * references.
	 */
	private long clientUniqueId;
	private Contact contact;
	private long contactUniqueId;
	private String actionId;
	private String id;
	
	public ClientRemoveContactEdit(Client client, Contact contact, String id) {
		// The contact's name labels the failure record if the client is gone at replay.
		actionId = contact.getName();
		this.client = client;
		this.clientUniqueId = client.getUniqueId();
		this.contact = contact; 
		this.id = id;
		contactUniqueId = contact.getUniqueId();
		LOGGER.log("Action: " + id + " - contact removed - client: " + client.getName() + " - contact: " + contact.getName());
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialClientRemoveContactEdit(client, contact, id);
	}
	
	public void undo() throws CannotUndoException {
		super.undo();
		client.addContact(contact);
	}
	
	public void redo() throws CannotRedoException {
		super.redo();
		client.removeContact(contact);
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIds, UniqueIdContainer uniqueIdCont, User user) {
		// Each resolved object is cached under its id so that other edits in the same batch skip
		// the company lookup.
		client = (Client)uniqueIds.get(clientUniqueId);
		if (client == null) {
			client = company.getClientForUniqueId(clientUniqueId);
			uniqueIds.put(clientUniqueId, client);
		}
		// The contact is resolved only when the client exists; with no client, execute fails
		// before contact is ever used.
		if (client != null) {
			contact = (Contact)uniqueIds.get(contactUniqueId);
			if (contact == null) {
				contact = company.getContactForUniqueId(contactUniqueId);
				uniqueIds.put(contactUniqueId, contact);
			}
		}
	}
	
	public List<FailedSerializableEdit> execute(User user) {
		if (client != null) {
			if (!Right.canChangeClients(user)) {
				return null;
			}
			// The contact is not checked for null here, so whatever deserialize found is passed to
			// removeContact.
			client.removeContact(contact);
		} else {
			List<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
			failedEdits.add((new FailedSerializableEdit("client remove contact edit", actionId, "Client no longer exists.")));
			return failedEdits;
		}
		return null;
	}
	
	public void serialize() {
		contact = null;
		client = null;
	}
}
