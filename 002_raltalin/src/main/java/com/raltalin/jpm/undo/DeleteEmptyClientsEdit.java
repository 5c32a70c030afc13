/*
 * Undoes and redoes the removal of empty clients from a company: the list given at construction is
 * taken as already removed, undo adds each client back, and redo removes empty clients again.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class DeleteEmptyClientsEdit extends AbstractUndoableEdit {

	private static final long serialVersionUID = 1L;

	private List<Client> emptyClients;
	private Company company;


	public DeleteEmptyClientsEdit(Company company, List<Client> clients, String id) {
		super();
		this.company = company;
		emptyClients = clients;

		/* DEBUG LOG */
		LOGGER.log("Action: " + id + " - empty clients deleted");
	}
	public void undo() throws CannotUndoException {
		super.undo();
		for (Client client: emptyClients)
			company.addClient(client);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		// Re-running the removal and keeping its result means the next undo restores exactly the
		// clients this redo removed.
		emptyClients = company.removeEmptyClients();
	}
}
