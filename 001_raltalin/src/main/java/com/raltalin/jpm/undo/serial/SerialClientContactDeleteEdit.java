package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * Edit action for deleting a client's contact
 */
public class SerialClientContactDeleteEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	/**
	 * client The client
	 */
	private Client client;
	/**
	 * contact The contact
	 */
	private Contact contact;
	/**
	 * id The action id
	 */
	private String id;

	/**
	 * The two ids are kept across serialize(), so both objects can be looked up again.
	 */
	private long clientUniqueId;
	private long contactUniqueId;

	/**
	 * Public constructor
	 * 
	 * @param client
	 *            The client
	 * @param contact
	 *            The contact to delete
	 * @param id
	 *            The action id
	 */
	public SerialClientContactDeleteEdit(Client client, Contact contact, String id) {
		// Reads both ids, so a null client or contact throws here.
		this(client.getUniqueId(), contact.getUniqueId(), id);
		this.client = client;
		this.contact = contact;
	}

	/**
	 * Public constructor
	 * 
	 * @param uniqueId
	 *            The unique id of the client
	 * @param contactUniqueId
	 *            The unique id of the contact
	 * @param id
	 *            The action id
	 */
	public SerialClientContactDeleteEdit(long uniqueId, long contactUniqueId, String id) {
		this.clientUniqueId = uniqueId;
		this.id = id;
		this.contactUniqueId = contactUniqueId;
	}

	@Override
	public void serialize() {
		contact = null;
		client = null;
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer uniqueIdClientContainer, User user) {
		deserialize(company, uniqueIdMap, uniqueIdClientContainer, user);
		return execute(user);
	}
	
	/**
	 * Deserializes the undo edit
	 * 
	 * @param company
	 *            The company
	 * @param uniqueIdMap
	 *            The unique id map
	 * @param uniqueIdClientContainer
	 *            The unique id client container
	 * @param user
	 *            The user
	 */
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer uniqueIdClientContainer, User user) {
        client = (Client) uniqueIdMap.get(clientUniqueId);
        if (client == null) {
        	client = company.getClientForUniqueId(clientUniqueId);
        }
        if (client != null) {
	        uniqueIdMap.put(clientUniqueId, client);
	        // The contact is resolved only when the client was found. Otherwise the contact stays
	        // null.
	        contact = (Contact) uniqueIdMap.get(contactUniqueId);
	        if (contact == null) {
	        	contact = company.getContactForUniqueId(contactUniqueId);
	        }
	        if (contact != null) {
	        	uniqueIdMap.put(contactUniqueId, contact);
	        }
        }

	}

	public EditResult execute(User user) {
		EditResult editResult = new EditResult();
		editResult.setFailedEdits(null);
		editResult.setSuccess(true);

		// A missing client counts as success and changes nothing. If the client exists but the
		// contact was not found, removeContact gets null.
		if (client != null) {
			// checks the rights
			if (!Right.canChangeClients(user)) {
				editResult.setSuccess(false);
				return editResult;
			}
			client.removeContact(contact);
		}

		return editResult;
	}

	@Override
	public String getEditId() {
		return id;
	}
}
