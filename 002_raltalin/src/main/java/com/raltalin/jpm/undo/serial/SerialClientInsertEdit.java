package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/**
 * SerialClientInsertEdit Class
 */
public class SerialClientInsertEdit implements SerializableEdit {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * the Owning Company
	 */
	private Company company;

	/**
	 * the Client ( from clone if fromPaste is set )
	 */
	private Client client;

	/**
	 * Flag to indicate this is from a paste, if so, the client wont be nulled
	 */
	private boolean fromPaste;

	/**
	 * The Client Unique Id
	 */
	private long uniqueId;

	/**
	 * The index of the Client
	 */
	private int index;

	/**
	 * The Inserted Client id
	 */
	private String id;

	/**
	 * Constructor.
	 *
	 * @param company the Company
	 * @param client the Client
	 * @param index The index of the client in the company
	 * @param fromPaste true if this a From Paste operation
	 * @param id The Client id
	 */
	public SerialClientInsertEdit( Company company, Client client, int index, boolean fromPaste, String id ) {
		this.company = company;
		this.client = client;
		this.uniqueId = client.getUniqueId();
		this.fromPaste = fromPaste;
		this.index = index;
		this.id = id;
	}

	/**
	 * Serialize
	 */
	@Override
	public void serialize() {
		company = null;
		// A normal insert keeps only the id and rebuilds an empty client later; a paste must keep
		// the whole client, so a clone is serialized instead.
		if ( !fromPaste ) {
			client = null;
		} else {
			// The clone must happen before company is used again and while the client still has an
			// owner, since the owner supplies the id generator.
			client = (Client) client.clone( client.getOwner().getIdGenerator(), false );
		}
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
		// Without the add-clients right, deserialize returns before any insert and leaves company
		// null.
		if ( !Right.canAddClients( user ) ) return;
		this.company = company;
		// For a paste, the cloned client from serialize is reused, together with its contacts.
		if ( !fromPaste ) client = new Client( uniqueId );

		uniqueIdMap.put( Long.valueOf( uniqueId ), client );
		container.newElement( client );

		// Every contact of the client is registered as well, so later edits in the batch can
		// resolve them by id.
		for ( Contact con : client.getContacts() ) {
			uniqueIdMap.put( Long.valueOf( con.getUniqueId() ), con );
			container.newElement( con );
		}

		// An index past the end is clamped to the client count, so the insert appends instead of
		// going out of range.
		if ( index > company.getClientsNumber() ) index = company.getClientsNumber();
		company.addClient( index, client );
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
		return null;
	}
}
