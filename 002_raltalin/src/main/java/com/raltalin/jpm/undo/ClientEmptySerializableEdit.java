/*
 * Replaces a client with a new, empty client at the same list position, doing its work while being
 * deserialized rather than in execute. The constructor records both clients' uniqueIds and the old
 * client's index, and serialize() drops the objects. deserialize() checks the add-clients right,
 * resolves the old client and creates a Client with the new id. It then registers the new client,
 * inserts it at the recorded index and removes the old one. execute() returns null.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialClientEmptySerializableEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Operation which replaces a client with a new empty client at the same position.
 */
public class ClientEmptySerializableEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private Client oldClient;
	private long oldClientUniqueId;
	private Client newClient;
	private long newClientUniqueId;
	/**
	 * Index of the old client in its owner's list when the edit was made.
	 */
	private int oldIndex;

	private Company company;

	private String id;

	public ClientEmptySerializableEdit(Client oldClient, Client newClient, String id) {
		this.oldClientUniqueId = oldClient.getUniqueId();
		this.newClientUniqueId = newClient.getUniqueId();
		this.oldClient = oldClient;
		this.newClient = newClient;
		this.id = id;
		this.oldIndex = oldClient.getOwner().getClientIndex(oldClient);
		LOGGER.log("Action: " + id + " - client empty serializable edit - " + oldClient.getName());
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialClientEmptySerializableEdit(oldClient, newClient, id);
	}

	// undo and redo intentionally do nothing
	@Override
	public void undo() throws CannotUndoException {}

	@Override
	public void redo() throws CannotRedoException {}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> objectIds,
			UniqueIdContainer firstTimeAddedObjects, User user) {
		// Without the right, deserialize returns before anything is resolved or changed, so the
		// edit has no effect.
		if (!Right.canAddClients(user)) {
			return;
		}
		this.company = company;
		oldClient = (Client) objectIds.get(oldClientUniqueId);
		if (oldClient == null) {
			oldClient = company.getClientForUniqueId(oldClientUniqueId);
			objectIds.put(oldClientUniqueId, oldClient);
		}
		// The new client is always built from its id and registered as first-time added, as it
		// does not yet exist on the receiving side.
		newClient = new Client(newClientUniqueId);
		firstTimeAddedObjects.newElement(newClient);
		objectIds.put(newClientUniqueId, newClient);

		// Clamps the index to the list length so the client is appended when the list has shrunk:
		// oldIndex 5 with 3 clients becomes 3.
		if (company.getClientsNumber() < oldIndex) {
			oldIndex = company.getClientsNumber();
		}
		// Inserting before removing keeps the position. With [A, B, C] and C as the old client at
		// 2, adding N gives [A, B, N, C], and removing C leaves N at 2.
		company.addClient(oldIndex, newClient);
		// Covers an old client that neither objectIds nor the company could find; the new one is
		// still added.
		if (oldClient != null) {
			company.removeClient(oldClient);
		}
	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		return null;
	}

	@Override
	public void serialize() {
		oldClient = null;
		newClient = null;
		company = null;
	}
}
