package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * serializable edit to undo / redo a contact name edit
 *
 */
public class SerialContactNameEdit implements SerializableEdit
{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null after serialize until deserialize finds the contact again by uniqueId.
	 */
	private Contact contact;
	
	private long uniqueId;
	
	// the new contact name
	private String newName;
	
	// the old contact name
	private String oldName;
	
	// the change description id
	private String id;
	
	// the change action id
	private String actionId;
	
	/**
	 * SerialContactNameEdit constructor
	 * @param contact	the contact
	 * @param oldName the old contact name
	 * @param newName	the new contact name
	 * @param id	the edit id
	 */
	public SerialContactNameEdit(Contact contact, String oldName, String newName, String id)
	{
		super();
		this.contact = contact;
		
		// get the unique id
		this.uniqueId = contact.getUniqueId();
		
		// the new name is used as action id
		this.actionId = newName;
		
		// set the old and new values
		this.oldName = oldName;
		this.newName = newName;
		
		// set the description id
		this.id = id;
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#deserialize(com.raltalin.jpm.core.Company, java.util.HashMap, com.raltalin.jpm.core.UniqueIdContainer, com.raltalin.jpm.common.gwt.User)
	 */
	public void deserialize(Company company, HashMap<Long,UniqueId> deserializedObjects, UniqueIdContainer uniqueIdContainer, User currentUser)
	{
		// get the contact
		this.contact = (Contact) deserializedObjects.get(this.uniqueId);
		// Not in the shared map yet, so it is looked up in the company and cached, even as null.
		if (this.contact == null)
		{
			this.contact = company.getContactForUniqueId(this.uniqueId);
			// A null result is cached too, so later edits skip the lookup and fail the same way.
			deserializedObjects.put(this.uniqueId, this.contact);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#serialize()
	 */
	public void serialize()
	{
		// release memory
		this.contact = null;
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#execute(com.raltalin.jpm.common.gwt.User)
	 */
	public List<FailedSerializableEdit> execute(User currentUser)
	{
		// A null contact means it was not found in the company when deserialized.
		if (this.contact != null)
		{
			// set the name of the contact
			this.contact.setName(this.newName);
		}
		else
		{
			// build the failed edit list
			List<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
			// actionId holds the new name, so the failure names the value that could not be
			// applied.
			failedEdits.add(new FailedSerializableEdit("contact name edit", this.actionId, "Contact no longer exists."));
			return failedEdits;
		}
		
		return null;
	}
}
