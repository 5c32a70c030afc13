package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Serializable Client Additional Field Edit class
 */
public class SerialClientAdditionalFieldEdit implements SerializableEdit {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * the Client ( set in Constructor, nulled in serialisation )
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
	 * The Old Field
	 */
	private String oldField;

	/**
	 * The New Field
	 */
	private String newField;

	/**
	 * The Field index
	 */
	private int index;

	/**
	 * The Edit id
	 */
	private String id;

	/**
	 * Constructor
	 *
	 * @param cl the Client
	 * @param oldField the Old Field
	 * @param newField The new Field
	 * @param index The field index
	 * @param id The edit id
	 */
	public SerialClientAdditionalFieldEdit( Client cl, String oldField, String newField, int index, String id ) {
		this.client = cl;
		// Only the id is serialized for the client; deserialize resolves it again, first from the
		// shared unique id map, then from the company.
		this.uniqueId = cl.getUniqueId();
		// The new field value doubles as the action id shown in failure reports.
		this.actionId = newField;
		this.oldField = oldField;
		this.newField = newField;
		this.index = index;
		this.id = id;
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
		// Earlier edits in the batch may already have resolved this client, so the shared map is
		// checked before the company lookup.
		client = (Client)uniqueIdMap.get( Long.valueOf( uniqueId ) );
		if ( client == null ) {
			client = company.getClientForUniqueId( uniqueId );
			uniqueIdMap.put( Long.valueOf( uniqueId ), client );
		}
	}

	/**
	 * Serialize
	 */
	@Override
	public void serialize() {
		client = null;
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
		// The new value is written at the same index recorded at construction; the old value is
		// stored but execute never uses it.
		if ( client != null )
			client.setFieldAt( index, newField );
		else {
			Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
			failed.add( new FailedSerializableEdit( "client additional field edit", actionId, "Client no longer exists." ) );
			return failed;
		}
		return null;
	}
}
