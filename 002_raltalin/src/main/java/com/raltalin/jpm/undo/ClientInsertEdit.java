/*
 * Records inserting a client into the company at an index, either as a new client or as one pasted
 * from elsewhere. undo removes and redo reinserts the same Client object. On transfer, serialize()
 * keeps a clone of a pasted client, or nothing for a plain insert. deserialize() checks the
 * add-clients right, rebuilds or reuses the client, registers it and its contacts, and inserts it.
 * execute() does no further work.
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
import com.raltalin.jpm.undo.serial.SerialClientInsertEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Operation for adding new client into company. Also client can be created as
 * clone of another client.
 */
public class ClientInsertEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private long uniqueId;

	private Company company;
	/**
	 * Protected, together with index and id, so subclasses can read them.
	 */
	protected Client client;
	protected int index;

	private boolean fromPaste;

	protected String id;

	public ClientInsertEdit(Company company, Client client, int index, boolean fromPaste, String id) {
		this.company = company;
		this.client = client;
		this.uniqueId = client.getUniqueId();
		this.fromPaste = fromPaste;
		this.index = index;
		this.id = id;
		LOGGER.log("Action: " + id + " - client inserted - client: " + client.getName() + " - index: "
				+ index + " from paste: " + fromPaste);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialClientInsertEdit(client, index, fromPaste, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		company.removeClient(client);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		company.addClient(index, client);
	}

	@Override
	public void serialize() {
		company = null;
		if (!fromPaste) {
			client = null;
		} else {
			// A pasted client carries its own data, so a clone made with the owner's id generator
			// is kept. A plain insert needs only the uniqueId, from which deserialize builds a new
			// Client.
			client = (Client) client.clone(client.getOwner().getIdGenerator(), false);
		}
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> objectIds,
			UniqueIdContainer firstTimeAddedObjects, User user) {
		// Without the right, nothing is inserted and company stays null.
		if (!Right.canAddClients(user)) {
			return;
		}
		this.company = company;
		if (!fromPaste) {
			client = new Client(uniqueId);
		}
		objectIds.put(uniqueId, client);
		firstTimeAddedObjects.newElement(client);
		// Each contact of the client is registered as well, so later edits in the batch find it by
		// id instead of querying the company.
		for (Contact contact : client.getContacts()) {
			objectIds.put(contact.getUniqueId(), contact);
			firstTimeAddedObjects.newElement(contact);
		}
		// An index past the end is clamped: index 7 with 4 clients inserts at 4, the end of the
		// list.
		if (index > company.getClientsNumber()) {
			index = company.getClientsNumber();
		}
		company.addClient(index, client);
	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		return null;
	}
}
