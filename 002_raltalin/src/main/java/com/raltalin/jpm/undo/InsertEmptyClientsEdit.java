/*
 * Undoable record of empty clients being added to a company: undo removes the company's empty
 * clients and keeps them, and redo adds those same clients back.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class InsertEmptyClientsEdit extends AbstractUndoableEdit
{
    private static final int MAX_ID = 1;

    private Company company;

    /**
     * Set only by undo, so redo relies on an earlier undo having filled it.
     */
    private List<Client> emptyClients;

    public InsertEmptyClientsEdit(Company company, int id)
    {
        this.company = company;
        LOGGER.log("Action: " + id + " - empty clients inserted");
    }

    public void undo() throws CannotUndoException
    {
        // The superclass check throws CannotUndoException if the edit cannot be undone.
        super.undo();
        emptyClients = company.removeEmptyClients();
    }

    public void redo() throws CannotRedoException
    {
        super.redo();
        for (Client client : emptyClients) {
            company.addClient(client);
        }
    }
}
