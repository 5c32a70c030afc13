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
 * Serialisable Client Remove Contact Edit Class
 */
public class SerialClientRemoveContactEdit implements SerializableEdit {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * the client ( set in Constructor, nulled in serialisation )
	 */
	private Client client;

	/**
	 * the contact
	 */
	private Contact contact;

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
	 * The Edit id
	 */
	private String id;

	/**
	 * Constructor
	 *
	 * @param cl the Client
	 * @param con The Contact being removed
	 * @param id The Edit id
	 */
	public SerialClientRemoveContactEdit( Client cl, Contact con, String id ) {
		// The name is captured while the contact is still live, since serialize nulls the
		// reference and failure reports need a label.
		this.actionId = con.getName();
		this.client = cl;
		this.clientUniqueId = cl.getUniqueId();
		this.contact = con;
		this.id = id;
		this.contactUniqueId = con.getUniqueId();
	}

	/**
	 * Deserialize
	 *
	 * @param company Company
	 * @param uniqueIdMap Map of Unique Id, Element
	 * @param container Container to add new element to
	 * @param user the User
	 */
	@Override
	public void deserialize( Company company, HashMap<Long,UniqueId> uniqueIdMap, UniqueIdContainer container, User user ) {
		client = (Client)uniqueIdMap.get( Long.valueOf( clientUniqueId ) );
		if ( client == null ) {
			client = company.getClientForUniqueId( clientUniqueId );
			uniqueIdMap.put( Long.valueOf( clientUniqueId ), client );
		}

		// The contact is only looked up when the client resolved; a missing client is reported by
		// execute.
		if ( client != null ) {
			contact = (Contact)uniqueIdMap.get( Long.valueOf( contactUniqueId ) );
			if ( contact == null ) {
				contact = company.getContactForUniqueId( contactUniqueId );
				// The lookup result is cached even when null; removeContact may then receive null.
				uniqueIdMap.put( Long.valueOf( contactUniqueId ), contact );
			}
		}
	}

	/**
	 * Execute this serializable edit
	 *
	 * @param user the User
	 *
	 * @return List of failed serializable edits
	 */
	@Override
	public List<FailedSerializableEdit> execute( User user ) {
		if ( client != null )
			client.removeContact( contact );
		else {
			Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
			failed.add( new FailedSerializableEdit( "client remove contact edit", actionId, "Client no longer exists." ) );
			return failed;
		}
		return null;
	}

	/**
	 * Serialize
	 */
	@Override
	public void serialize() {
		// Both references are dropped so only the two ids are carried across serialization.
		contact = null;
		client = null;
	}
}
