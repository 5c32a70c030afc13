package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;

import java.util.HashMap;

/**
 * Undoable edit for adding new client to company. Contacts of the client are not stored in separate undoable edit,
 * but are all stored in this undoable edit 
 */
public class SerialImportClientInsertEdit extends SerialClientInsertEdit
{
	/** For serialization  - never changing part of version */
	private static final long serialVersionUID = 1L;
	/** For serialization  - variable part of version */
	@SuppressWarnings("unused")
	protected int minorVersionId = 1;
	
	/**
     * Constructor. 
     * @param client  pointer to a new client
     * @param index   index of a client
     * @param id ID of the edit 
     */
    public SerialImportClientInsertEdit(Client client, int index, String id)
    {
    	// The import flavour always passes true for the inherited flag given to the parent
    	// constructor.
    	super(client, index, true, id);    	
    }
 
    /**
     * Deserializes and executes the edits
     */
    @Override
    public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> deserializedUniqueIds, UniqueIdContainer newObjectsContainer, User user)
    {
          deserialize(company, deserializedUniqueIds, newObjectsContainer, user);
          return execute(user);
		
    }
    
    /**
     * Generates unique Ids for the client and its contacts. Contacts are aggregated and not deserialized separately   
     * Fills the hash map of differences used during paste  
     */
    @Override
    public void deserialize(Company company, HashMap<Long, UniqueId> deserializedUniqueIds, UniqueIdContainer newObjectsContainer, User user)
    { 
    	this.company = company;
    	
    	// A client not coming from paste is rebuilt as a new object from its stored unique ID,
    	// which replaces the serialized instance.
    	if (!fromPaste)
    	{
    		client = new Client(uniqueId);
    	}
    	
   		// Client and contact IDs are registered only for users who may import; execute() rejects
   		// the others.
   		if (Right.canImportProjects(user))
 		{  
   			newObjectsContainer.addClientIdElement(client, deserializedUniqueIds);
   			// Contacts travel inside this edit, so their IDs must be registered here; no separate
   			// edit does it.
   			for (Contact contact : client.getContacts())
   			{
   				newObjectsContainer.addClientIdElement(contact, deserializedUniqueIds);        				
   			}                
 		}
    }
    
	/**
	 * Client is added to a company
	 */
	@Override
	public EditResult execute(User whoMadeEdit)
	{
    	EditResult result = new EditResult();
    	result.setFailedEdits(null);
    	result.setSuccess(true);
    	
 		if (!Right.canImportProjects(whoMadeEdit))
 		{
 			result.setSuccess(false);
 	    	return result;
 		}
        
 		// The index is clamped to the current client count, because clients may have been removed
 		// since the edit was recorded. Example: index 7 with 5 clients inserts at 5.
 		if (index > company.getClientsNumber())
     	{
     		index = company.getClientsNumber();
     	}
       
     	company.addClient(index, client);
     	
     	return result;
	}
}
