package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/**
 *	serializable edit replacing a human resource by a new empty one
 *
 */
public class SerialHResourceEmptySerializableEdit implements SerializableEdit
{
	
	private static final long serialVersionUID = 1L;
	
	private Resource oldResource;
	
	private long oldResourceUniqueId;
	
	private Resource newResource;
	
	private long newResourceUniqueId;
	
	private int oldIndex;
	
	private Company company;
	
	/**
	 * the id of this edit's presentation name
	 */
	private String id;
	
	/**
	 * constructor
	 * @param oldResource
	 * @param newResource
	 * @param id
	 */
	public SerialHResourceEmptySerializableEdit(Resource oldResource, Resource newResource, String id)
	{
		super();
		
		// set resource unique id's
		this.oldResourceUniqueId = oldResource.getUniqueId();
		this.newResourceUniqueId = newResource.getUniqueId();
		
		// set the action id
		this.id = id;
		
		// get old index
		this.oldIndex = oldResource.getOwner().getHumanResourceIndex(oldResource);
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#deserialize(com.raltalin.jpm.core.Company, java.util.HashMap, com.raltalin.jpm.core.UniqueIdContainer, com.raltalin.jpm.common.gwt.User)
	 */
	public void deserialize(Company company, HashMap<Long,UniqueId> deserializedObjects, UniqueIdContainer uniqueIdContainer, User currentUser)
	{
		// get the company
		this.company = company;
		
		// check the user rights
		if (!Right.canAddHumanResources(currentUser))
		{
			// Without the right, nothing is replaced and execute does nothing either.
			return;
		}
		
		// get the old resource
		this.oldResource = (Resource) deserializedObjects.get(this.oldResourceUniqueId);
		if (this.oldResource == null)
		{
			this.oldResource = company.getHumanResourceForUniqueId(this.oldResourceUniqueId);
			deserializedObjects.put(this.oldResourceUniqueId, this.oldResource);
		}
		
		// create and set the new resource
		this.newResource = new HumanResource(this.newResourceUniqueId);
		
		// set the new resource unique id
		uniqueIdContainer.newElement(this.newResource);
		
		// store the new resource in the deserialized object list
		deserializedObjects.put(this.newResourceUniqueId, this.newResource);
		
		// clamp the old index to the resource count
		if (company.getHumanResourcesNumber() < this.oldIndex)
		{
			// Clamped so the insert stays within the list bounds, for example an index of 7
			// becomes 5 with 5 resources.
			this.oldIndex = company.getHumanResourcesNumber();
		}
		
		// insert the new resource in the resource list
		company.addResource(this.oldIndex, this.newResource);
		
		// remove the old resource
		if (this.oldResource != null)
		{
			company.removeResource(this.oldResource);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#execute(com.raltalin.jpm.common.gwt.User)
	 */
	public List<FailedSerializableEdit> execute(User currentUser)
	{
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#serialize()
	 */
	public void serialize()
	{
		// release memory
		this.oldResource = null;
		this.newResource = null;
		this.company = null;
	}
}
