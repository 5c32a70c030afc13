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
 * serializable edit to undo / redo a contact email edit
 *
 */
public class SerialContactEmailEdit implements SerializableEdit
{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null after serialize until deserialize finds the contact again by uniqueId.
	 */
	private Contact contact;
	
	private long uniqueId;
	
	// the new contact email
	private String newEmail;
	
	// the old contact email
	private String oldEmail;
	
	// the change description id
	private String id;
	
	// the change action id
	private String actionId;
	
	/**
	 * SerialContactEmailEdit constructor
	 * @param contact	the contact
	 * @param oldEmail the old contact email
	 * @param newEmail	the new contact email
	 * @param id	the edit id
	 */
	public SerialContactEmailEdit(Contact contact, String oldEmail, String newEmail, String id)
	{
		super();
		this.contact = contact;
		
		// get the unique id
		this.uniqueId = contact.getUniqueId();
		
		// the new email is used as action id
		this.actionId = newEmail;
		
		// set the old and new values
		this.oldEmail = oldEmail;
		this.newEmail = newEmail;
		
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
			// set the email of the contact
			this.contact.setEmail(this.newEmail);
		}
		else
		{
			// build the failed edit list
			List<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
			// actionId holds the new email, so the failure names the value that could not be
			// applied.
			failedEdits.add(new FailedSerializableEdit("contact email edit", this.actionId, "Contact no longer exists."));
			return failedEdits;
		}
		
		return null;
	}
}
