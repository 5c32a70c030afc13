/*
 * Mirrors the add edit for a deleted contact. Undo re-adds the stored contact to its client, and
 * redo removes it again. Each runs only if the base class call returns without throwing. The
 * serial form gets the same client, contact and id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.undo.serial.SerialClientContactDeleteEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ClientContactDeleteEdit extends BaseEdit implements SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	private Client client;
	private Contact contact;
	
	/**
	 * Only logs the removal; it does not call removeContact, so the caller must already have
	 * removed the contact.
	 */
	public ClientContactDeleteEdit(Client client,Contact contact,String id) {
		super(id);
		this.client = client;
		this.contact = contact;
		LOGGER.log("Action: "+getId()+" - contact removed - client: "+client.getName()+
				" - contact: "+contact.getName());
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialClientContactDeleteEdit(client,contact,getId());
	}

    public void undo() throws CannotUndoException {
    	super.undo();
    	client.addContact(contact);
    }

	/**
	 * The base call comes first, so a CannotRedoException leaves the contact attached to the
	 * client.
	 */
	public void redo() throws CannotRedoException {
    	super.redo();
      	client.removeContact(contact);
	}
	
}
