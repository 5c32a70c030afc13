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
 * Client contact deletion deserial edit.
 */
public class SerialClientContactDeleteEdit implements SerializableEdit
{
	/**
	 * References are dropped in serialize; the two unique ids are used to find both objects again
	 * on replay.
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
	 * Serial client contact delete edit.
	 *
	 * @param client the client
	 * @param contact the contact
	 * @param id the id
	 */
	public SerialClientContactDeleteEdit(Client client, Contact contact, String id)
	{
		this.client = client;
		this.clientUniqueId = client.getUniqueId();
		this.contact = contact;
		this.id = id;
		this.contactUniqueId = contact.getUniqueId();
	} // Constructor.



	/**
	 * Serialize.
	 */
	@Override
	public void serialize()
	{
		this.contact = null;
		this.client = null;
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
		this.client = (Client) uniqueIdMap.get(this.clientUniqueId);
		if (this.client == null)
			this.client = company.getClientForUniqueId(this.clientUniqueId);
		// The contact is looked up only when the client exists; otherwise contact stays null.
		if (this.client != null)
		{
			uniqueIdMap.put(this.clientUniqueId, this.client);
			this.contact = (Contact) uniqueIdMap.get(this.contactUniqueId);
			if (this.contact == null)
				this.contact = company.getContactForUniqueId(this.contactUniqueId);
			if (this.contact != null)
				uniqueIdMap.put(this.contactUniqueId, this.contact);
		}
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
		
		// A missing client counts as success, since there is nothing left to delete.
		if (this.client != null)
		{
			boolean canDoIt = Right.canChangeClients(user);
			if (canDoIt == false)
			{
				result.setSuccess(false);
				return result;
			}
			// The contact may still be null here when its id could not be resolved; that null is
			// passed to removeContact.
			this.client.removeContact(this.contact);
		}
		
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

	
} // Class SerialClientContactDeleteEdit.
