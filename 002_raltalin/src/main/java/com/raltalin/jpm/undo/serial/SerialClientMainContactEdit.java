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
 * Serializable Client Main Contact Edit
 */
public class SerialClientMainContactEdit implements SerializableEdit {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The Client ( set in Constructor, nulled in serialisation )
	 */
	private Client client;

	/**
	 * The Client Unique Id
	 */
	private long uniqueId;

	/**
	 * The Action id
	 */
	private String actionId;

	/**
	 * The old Main Contact ( set in Constructor, nulled in serialisation )
	 */
	private Contact oldMainContact;

	/**
	 * The new Main Contact ( set in Constructor, nulled in serialisation )
	 */
	private Contact newMainContact;

	/**
	 * The new Main Contact Unique Id
	 */
	private long newMainContactId;

	/**
	 * The Edit id
	 */
	private String id;

	/**
	 * Constructor
	 *
	 * @param cl the Client
	 * @param oldC the Old Main Contact
	 * @param newC The new Main Contact
	 * @param id The edit id
	 */
	public SerialClientMainContactEdit( Client cl, Contact oldC, Contact newC, String id ) {
		this.client = cl;
		this.uniqueId = cl.getUniqueId();
		// A null new contact means the main contact is being cleared; a fixed label then stands in
		// for the name in failure reports.
		this.actionId = ( newC != null ) ? newC.getName() : "no main contact";
		this.oldMainContact = oldC;
		this.newMainContact = newC;
		this.id = id;
		// Long.MIN_VALUE is the id recorded when there is no new main contact; deserialize then
		// looks up that id.
		this.newMainContactId = ( newMainContact != null ) ? newMainContact.getUniqueId() : Long.MIN_VALUE;
	}

	/**
	 * Deserialize
	 *
	 * @param company Company
	 * @param uniqueIdMap Map of Unique Id, Elements
	 * @param container Element container
	 * @param user the User
	 */
	@Override
	public void deserialize( Company company, HashMap<Long,UniqueId> uniqueIdMap, UniqueIdContainer container, User user ) {
		client = (Client)uniqueIdMap.get( Long.valueOf( uniqueId ) );
		if ( client == null ) {
			client = company.getClientForUniqueId( uniqueId );
			uniqueIdMap.put( Long.valueOf( uniqueId ), client );
		}

		// The contact lookup only runs when the client resolved; otherwise execute reports the
		// failure.
		if ( client != null ) {
			newMainContact = (Contact)uniqueIdMap.get( Long.valueOf( newMainContactId ) );
			if ( newMainContact == null ) {
				newMainContact = company.getContactForUniqueId( newMainContactId );
				// Whatever the lookup returns is cached, null included, so clearing the main
				// contact passes null to setMainContact.
				uniqueIdMap.put( Long.valueOf( newMainContactId ), newMainContact );
			}
		}
	}

	/**
	 * Serialize
	 */
	@Override
	public void serialize() {
		client = null;
		oldMainContact = null;
		newMainContact = null;
	}

	/**
	 * Execute
	 *
	 * @param user the User
	 *
	 * @return List of Failed Serializable Edits
	 */
	@Override
	public List<FailedSerializableEdit> execute( User user ) {
		if ( client != null )
			client.setMainContact( newMainContact );
		else {
			Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
			failed.add( new FailedSerializableEdit( "client main contact edit", actionId, "Client no longer exists." ) );
			return failed;
		}
		return null;
	}
}
