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
 * serializable edit to undo / redo a dependency type change
 *
 */
public class SerialDependencyTypeEdit implements SerializableEdit
{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null after serialize until deserialize finds the dependency again by uniqueId.
	 */
	private Dependency dependency;
	
	private long uniqueId;
	
	private int oldType;
	
	private int newType;
	
	private String id;
	
	/**
	 * SerialDependencyTypeEdit constructor
	 * @param dependency	the dependency being edited
	 * @param oldType	the old type
	 * @param newType	the new type
	 */
	public SerialDependencyTypeEdit(Dependency dependency, int oldType, int newType, String id)
	{
		super();
		this.dependency = dependency;
		
		// get the unique id
		this.uniqueId = dependency.getUniqueId();
		
		// set the old and new values
		this.oldType = oldType;
		this.newType = newType;
		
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
		// set the type
		if (this.dependency != null)
		{
			// A missing dependency is skipped and reports no failure.
			this.dependency.setType(this.newType);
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
