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
 * Client contact add deserial edit.
 */
public class SerialClientContactAddEdit implements SerializableEdit
{
	/**
	 * Both references are dropped in serialize and only the two unique ids are kept for replay.
	 */
	private static final long serialVersionUID = 1L;
	protected int minorVersionId = 1;
	/** The client. */
	private Client client;
	
	/** The contact. */
	private Contact contact;
	
	/** The unique id of the client. */
	private long clientUniqueId;
	
	/** The unique id of the contact. */
	private long contactUniqueId;
	
	/** The id. */
	private String id;



	/**
	 * Serial client contact add edit.
	 *
	 * @param client the client
	 * @param contact the contact
	 * @param id the id
	 */
	public SerialClientContactAddEdit(Client client, Contact contact, String id)
	{
		this.client = client;
		this.clientUniqueId = client.getUniqueId();
		this.contactUniqueId = contact.getUniqueId();
		this.contact = contact;
		this.id = id;
	} // Constructor.



	/**
	 * Serialize.
	 */
	@Override
	public void serialize()
	{
		this.client = null;
		this.contact = null;
	} // serialize()



	/**
	 * Deserialize execute.
	 *
	 * @param company the company
	 * @param uniqueIdMap the unique id map
	 * @param newObjectsContainer the new objects container
	 * @param user the user
	 * @return the edit result
	 */
	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> uniqueIdMap
			, UniqueIdContainer newObjectsContainer, User user)
	{
		deserialize(company, uniqueIdMap, newObjectsContainer, user);
		return execute(user);
	} // deserializeExecute(..)



	/**
	 * Deserialize.
	 *
	 * @param company the company
	 * @param uniqueIdMap the unique id map
	 * @param newObjectsContainer the new objects container
	 * @param user the user
	 */
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap
			, UniqueIdContainer newObjectsContainer, User user)
	{
		// The parent client is resolved from the unique id map first, then from the company.
		this.client = (Client) uniqueIdMap.get(this.clientUniqueId);
		if (this.client == null)
			this.client = company.getClientForUniqueId(this.clientUniqueId);
		if (this.client != null)
			uniqueIdMap.put(this.clientUniqueId, this.client);
		
		// A fresh contact is built with the original id so that a replay recreates the same
		// identity rather than looking up an existing one.
		this.contact = new Contact(this.contactUniqueId);
		// The new contact is registered under its id only when the user may add clients, so later
		// edits in the operation can find it.
		if (Right.canAddClients(user))
			newObjectsContainer.addClientIdElement(this.contact, uniqueIdMap);

	} // deserialize(..)

	
	
	/**
	 * Execute.
	 *
	 * @param user the user
	 * @return the edit result
	 */
	public EditResult execute(User user)
	{
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		
		// The parent client has been deleted.
		if (this.client == null)
		{
			result.setSuccess(false);
			return result;
		}
		boolean canDoIt = Right.canAddClients(user);
		if (canDoIt == false)
		{
			result.setSuccess(false);
			return result;
		}
		// Registration in deserialize depends on the same right, so a contact is only added after
		// it was registered.
		this.client.addContact(this.contact);
		
		return result;
	} // execute()
	
	
	

	/**
	 * Gets the edit id.
	 *
	 * @return the edit id
	 */
	@Override
	public String getEditId()
	{
		return id;
	} // getEditId()

	
} // Class SerialClientContactAddEdit.
