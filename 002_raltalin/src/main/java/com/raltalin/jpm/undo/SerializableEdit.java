package com.raltalin.jpm.undo;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * An undoable edit which can be serialized so that it can modify another instance of the model.
 */
public interface SerializableEdit extends Serializable{
	
	/**
	 * Clean up any non-serializable objects before serialization.
	 */
	public void serialize();
	
	/**
	 * Reestablish the links to the model objects after deserialization.
	 */
	public void deserialize(Company company, HashMap<Long,UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user);

	/**
	 * Perform the action, return list of any objects which could not be found.
	 * If the result is null or empty, then no error occurred.
	 */
	public List<FailedSerializableEdit> execute(User user);
	
}
