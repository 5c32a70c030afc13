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
	
	/**
	 * Reestablish the links to the model objects, then perform the action.
	 */
	public default EditResult deserializeExecute(Company company, HashMap<Long,UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user){
		// deserialize must run first, because execute works on the references it restores.
		deserialize(company, uniqueIdMap, idContainer, user);
		EditResult result = new EditResult();
		List<FailedSerializableEdit> failedEdits = execute(user);
		if(failedEdits != null){
			result.addFailedEdits(failedEdits);
		}
		// Success means no failures were collected, so a null and an empty list from execute both
		// count as success.
		result.setSuccess(result.isEmpty());
		return result;
	}
	
	/**
	 * The id the edit was made with, or null for an edit that keeps none.
	 */
	public default String getEditId(){
		return null;
	}
	
}
