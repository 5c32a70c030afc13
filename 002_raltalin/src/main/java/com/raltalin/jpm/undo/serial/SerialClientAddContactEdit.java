package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Client;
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
 * Serialisable Client Add Contact Edit
 */
public class SerialClientAddContactEdit implements SerializableEdit {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * the Client ( set in constructor, nulled in serialisation )
	 */
	private Client client;

	/**
	 * The Client Unique Id
	 */
	private long clientUniqueId;

	/**
	 * The Contact Unique Id
	 */
	private long contactUniqueId;

	/**
	 * The Action id
	 */
	private String actionId;

	/**
	 * the Contact ( set in constructor, nulled in serialisation )
	 */
	private Contact contact;

	/**
	 * The id
	 */
	private String id;

	/**
	 * Constructor
	 *
	 * @param cl The Client
	 * @param con The Contact being added
	 * @param id The id
	 */
	public SerialClientAddContactEdit( Client cl, Contact con, String id ) {
		this.client = cl;
		// Unique ids are taken at construction because the object references are nulled by
		// serialize and only the ids let deserialize find them again.
		this.clientUniqueId = cl.getUniqueId();
		this.contactUniqueId = con.getUniqueId();
		// The contact name is kept as the action id so a failure report can still name the contact
		// after the references are gone.
		this.actionId = con.getName();
		this.contact = con;
		this.id = id;
	}

	/**
	 * Serialize
	 */
	@Override
	public void serialize() {
		this.client = null;
		this.contact = null;
	}

	/**
	 * Deserialize
	 *
	 * @param company The Company
	 * @param uniqueIdMap Map of Unique Id, Elements
	 * @param container Container to add new elements to
	 * @param user the User
	 */
	@Override
	public void deserialize( Company company, HashMap<Long,UniqueId> uniqueIdMap, UniqueIdContainer container, User user ) {
		client = (Client)uniqueIdMap.get( Long.valueOf( clientUniqueId ) );
		if ( client == null ) {
			client = company.getClientForUniqueId( clientUniqueId );
			uniqueIdMap.put( Long.valueOf( clientUniqueId ), client );
		}

		// The contact is rebuilt from its unique id alone and registered in elements, so later
		// edits in the same batch resolve to this same instance.
		contact = new Contact( contactUniqueId );
		uniqueIdMap.put( Long.valueOf( contactUniqueId ), contact );

		// The container is told about the new contact so it is tracked as a newly created element.
		container.newElement( contact );
	}

	/**
	 * Execute the Edit
	 *
	 * @param user the User
	 *
	 * @return List of failed serializable edits
	 */
	@Override
	public List<FailedSerializableEdit> execute( User user ) {
		// A client missing from both the unique id map and the company turns the edit into a
		// reported failure instead of an exception.
		if ( client != null ) {
			client.addContact( contact );
		} else {
			Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
			failed.add( new FailedSerializableEdit( "client add contact edit", actionId, "Client no longer exists." ) );
			return failed;
		}
		return null;
	}
}
