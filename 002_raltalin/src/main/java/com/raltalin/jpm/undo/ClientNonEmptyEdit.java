/*
 * Undo step for a client that became non-empty: undo reverts it to empty, and redo returns it to
 * its owner's list.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Client;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ClientNonEmptyEdit extends AbstractUndoableEdit {
	
	private static final long serialVersionUID = 1L;
	private Client client;
	private int index;
	
	public ClientNonEmptyEdit(Client client, String id) {
		this.client = client;
		index = client.getOwner().getClientIndex(client);
		LOGGER.log("Action: " + id + " - client non empty - " + client.getName());
	}
	
	public void undo() throws CannotUndoException {
		super.undo();
		// Re-reads the position at undo time so that redo reinserts the client where it last
		// stood.
		index = client.getOwner().getClientIndex(client);
		client.revertToEmpty();
	}
	
	public void redo() throws CannotRedoException {
		super.redo();
		// -1 means the owner no longer lists the client; otherwise redo leaves the list alone.
		if (client.getOwner().getClientIndex(client) == -1) {
			client.getOwner().addClient(index, client);
		}
	}
}
