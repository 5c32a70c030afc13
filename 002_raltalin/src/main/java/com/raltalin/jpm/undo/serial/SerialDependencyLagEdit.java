package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/**
 * serializable edit to undo / redo a dependency lag change
 *
 */
public class SerialDependencyLagEdit implements SerializableEdit
{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null after serialize until deserialize finds the dependency again by uniqueId.
	 */
	private Dependency dependency;
	
	private long uniqueId;
	
	private long oldLag;
	
	private long newLag;
	
	private String id;
	
	/**
	 * SerialDependencyLagEdit constructor
	 * @param dependency	the dependency being edited
	 * @param oldLag	the old lag
	 * @param newLag	the new lag
	 */
	public SerialDependencyLagEdit(Dependency dependency, long oldLag, long newLag, String id)
	{
		super();
		this.dependency = dependency;
		
		// get the unique id
		this.uniqueId = dependency.getUniqueId();
		
		// set the old and new values
		this.oldLag = oldLag;
		this.newLag = newLag;
		
		// set the action id
		this.id = id;
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#deserialize(com.raltalin.jpm.core.Company, java.util.HashMap, com.raltalin.jpm.core.UniqueIdContainer, com.raltalin.jpm.common.gwt.User)
	 */
	public void deserialize(Company company, HashMap<Long,UniqueId> deserializedObjects, UniqueIdContainer uniqueIdContainer, User currentUser)
	{
		// get the dependency
		this.dependency = (Dependency) deserializedObjects.get(this.uniqueId);
		// Not in the shared map yet, so it is looked up in the company and cached, even as null.
		if (this.dependency == null)
		{
			this.dependency = company.getDependencyForUniqueId(this.uniqueId);
			deserializedObjects.put(this.uniqueId, this.dependency);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#execute(com.raltalin.jpm.common.gwt.User)
	 */
	public List<FailedSerializableEdit> execute(User currentUser)
	{
		// set the lag
		if (this.dependency != null)
		{
			// The lag is applied as the task delay; a missing dependency is skipped and reports no
			// failure.
			this.dependency.setTaskDelay(this.newLag);
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#serialize()
	 */
	public void serialize()
	{
		// clear memory
		this.dependency = null;
	}
}
