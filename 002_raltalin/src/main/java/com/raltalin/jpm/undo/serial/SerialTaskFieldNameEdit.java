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
 * edit of task field name
 */
public class SerialTaskFieldNameEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	private String oldName;
	private String newName;
	private int index;
	private String id;
	private transient Company company;

	public SerialTaskFieldNameEdit (int index, String oldName, String newName, String id) {
		this.oldName = oldName;
		this.newName = newName;
		this.index = index;
		this.id = id;
	}



	/**
	 * The edit holds no task references, only an index and names; only the company is kept.
	 */
	public void deserialize ( Company company, HashMap<Long, UniqueId> idHashMap, UniqueIdContainer uniqueIdContainer, User currentUser) {
		this.company = company;
	}

	public void serialize () {
		//nothing to do
	}

	/**
	 * Sets the field name at the given index through the company's FieldManager; it never
	 * reports a failure.
	 */
	public List<FailedSerializableEdit> execute (User currentUser) {
		company.getFieldManager().setTaskFieldNameAt(index,newName);
		return null;
	}
}
