package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/**
 * Serializable Client Field Name Edit class
 */
public class SerialClientFieldNameEdit implements SerializableEdit {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The Old Name
	 */
	private String oldName;

	/**
	 * The New Name
	 */
	private String newName;

	/**
	 * The Field index
	 */
	private int index;

	/**
	 * The Edit id
	 */
	private String id;

	/**
	 * The Company, whose FieldManager holds the field names
	 */
	private transient Company company;

	/**
	 * Constructor
	 *
	 * @param index The Field index
	 * @param oldName the Old Field Name
	 * @param newName The new Field Name
	 * @param id The edit id
	 */
	public SerialClientFieldNameEdit( int index, String oldName, String newName, String id ) {
		// Only plain values are stored; deserialize only takes the company whose field names
		// change.
		this.oldName = oldName;
		this.newName = newName;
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
		this.company = company;
	}

	/**
	 * Serialize
	 */
	@Override
	public void serialize() {
		// Do nothing
	}

	/**
	 * Execute
	 *
	 * @param user the User
	 *
	 * @return List of Failed Serializable Edits ( none possible with this action )
	 */
	@Override
	public List<FailedSerializableEdit> execute( User user ) {
		// The name is written through the company's FieldManager, so the field is renamed at this
		// index without reference to any client.
		company.getFieldManager().setClientFieldNameAt( index, newName );
		return null;
	}
}
