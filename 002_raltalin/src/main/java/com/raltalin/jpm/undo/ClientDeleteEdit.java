/*
 * Records deleting a client from the company. Undo puts it back at its old index and reattaches it
 * to the projects that used it. The constructor collects those projects from the root task's
 * project list, and redo and execute remove the client through the company. serialize() clears the
 * company, client and project list, keeping the uniqueId, and deserialize() restores the company
 * and resolves the client again.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialClientDeleteEdit;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Operation for deleting given client.
 */
public class ClientDeleteEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private Company company;
	private Client client;

	private long uniqueId;
	/**
	 * Position the client held in the company's list; undo reinserts it there.
	 */
	private int index;

	private String id;

	/** The projects that use the client; Company.removeClient clears their client. */
	private List<Task> projects = new LinkedList<Task>();

	public ClientDeleteEdit(Company company, Client client, int index, String id) {
		this.company = company;
		this.client = client;
		this.index = index;
		this.id = id;
		uniqueId = client.getUniqueId();
		// Made before the client is removed, so undo can give it back to its projects.
		for (Task project : company.getRootTask().getProjectTaskList()) {
			if (client.equals(project.getClient())) {
				projects.add(project);
			}
		}
		LOGGER.log("Action: " + id + " - client deleted - client: " + client.getName());
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialClientDeleteEdit(company, client, index, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		// The client is back in the company before its projects point at it again.
		company.addClient(index, client);
		for (Task project : projects) {
			project.setClient(client);
		}
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		company.removeClient(client);
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> objectIds,
			UniqueIdContainer firstTimeAddedObjects, User user) {
		// The company reference is restored here as well, since serialize() cleared it and execute
		// removes the client through it.
		this.company = company;
		client = (Client) objectIds.get(uniqueId);
		if (client == null) {
			client = company.getClientForUniqueId(uniqueId);
			objectIds.put(uniqueId, client);
		}

	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		if (client != null) {
			// Without the delete right, nothing is removed and no failure is reported; an
			// unresolved client is skipped the same way.
			if (!Right.canDeleteClients(user)) {
				return null;
			}
			company.removeClient(client);
		}

		return null;
	}

	@Override
	public void serialize() {
		client = null;
		projects = null;
		company = null;
	}
}
