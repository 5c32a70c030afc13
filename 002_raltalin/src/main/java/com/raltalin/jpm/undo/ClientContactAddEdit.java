/*
 * Makes adding a contact to a client undoable. Undo removes that same contact object from the
 * client, and redo adds it back. Each runs after the base class call. The serial form carries the
 * client, the contact and the id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.undo.serial.SerialClientContactAddEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ClientContactAddEdit extends BaseEdit implements SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	private Client client;
	private Contact contact;
	
	/**
	 * Logs the client and contact names, so neither may be null. The contact is not added here.
	 */
	public ClientContactAddEdit(Client client,Contact contact,String id) {
		super(id);
		this.client = client;
		this.contact = contact;
		LOGGER.log("Action: "+getId()+" - contact added - client: "+client.getName()+
				" - contact: "+contact.getName());	
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialClientContactAddEdit(client,contact,getId());
	}

    public void undo() throws CannotUndoException {
    	super.undo();
    	client.removeContact(contact);
    }

	public void redo() throws CannotRedoException {
    	super.redo();
        client.addContact(contact);
	}
	
}
