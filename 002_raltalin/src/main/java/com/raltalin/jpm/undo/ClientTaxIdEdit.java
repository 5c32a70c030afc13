/*
 * Records a client tax ID change as an undoable edit and logs it on construction; undo restores
 * the old ID on the client, and redo sets the new one.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.undo.serial.SerialClientTaxIdEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ClientTaxIdEdit extends BaseEdit implements SerializableEditCreator {

    private static final long serialVersionUID = 1L;

    private Client client;

    private String oldTaxId;
    private String newTaxId;

    public ClientTaxIdEdit(Client client, String oldTaxId, String newTaxId, String id) {
        super(id);
        this.client = client;
        this.oldTaxId = oldTaxId;
        this.newTaxId = newTaxId;
        // The client's name is read for this log line, so a null client fails here with a
        // NullPointerException.
        LOGGER.log("Action: " + getId() + " - client tax ID edit"
                + " - client: " + client.getName()
                + " - old value: " + oldTaxId + " new value: " + newTaxId);
    }
    
	@Override
	public SerializableEdit createSerializableEdit() {
		// Only the client, the new ID and the edit ID go into the serializable form; the old ID is
		// not passed on.
		return new SerialClientTaxIdEdit(client, newTaxId, getId());
	}

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        client.setTaxId(oldTaxId);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        client.setTaxId(newTaxId);
    }

}
