package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * DiscardableEdit for undoable human resource type change
 */
public class SerialHResourceTypeEdit implements SerializableEdit 
{
	/** For serialization  - never changing part of version */
	private static final long serialVersionUID = 1L;
	/** For serialization  - variable part of version */
	protected int minorVersionId = 1;
	
	/**
	 * The unique ID is what survives serialization; the resource pointer below is rebuilt from it.
	 */
	private long     resourceUniqueId;
	/**
	 * Live pointer: null after serialize() until deserialize() restores it, and null if the
	 * resource cannot be found.
	 */
	private HumanResource resource;
	private char newResType;
    
    /** Unique ID created when this edit was first created */
 	private String id;
 	
    /**
     * Constructor. 
     * 
     * @param resource  pointer to a human resource to change its type   
     * @param newResourceType new type
     * @param id ID of the edit 
     */
    public SerialHResourceTypeEdit(HumanResource resource, char newResourceType, String id)
    {
    	// The pointer is set before init so the edit can run at once without a deserialize step.
    	this.resource = resource;
    	init(resource.getUniqueId(), newResourceType, id);
        // Logged only for edits built from a live resource; the ID-only constructor logs nothing.
        LOGGER.log("Action: " + id + " - human resource type changed - resource: " + resource.getName() + " new value: " + newResourceType);
    }
    public SerialHResourceTypeEdit(long    resourceUniqueId, char newResourceType, String id)
    {
    	init(resourceUniqueId, newResourceType, id);
    }
    private void init(long resourceUniqueId, char newResourceType, String id)
    {
    	this.resourceUniqueId = resourceUniqueId;
    	this.newResType = newResourceType;
        this.id = id;
    }

	/**
     * Pointer to resource is restored from its unique identifier   
     */
	public void deserialize(Company company, HashMap<Long, UniqueId> deserializedUniqueIds, UniqueIdContainer result, User user) 
	{
		// The batch map is checked before the company so edits replayed together resolve to one
		// shared instance.
		resource = (HumanResource)deserializedUniqueIds.get(resourceUniqueId);

        if (resource == null)
        {
        	resource = company.getHumanResourceForUniqueId(resourceUniqueId);
        }
		
		// Only found resources are cached, so a lookup miss does not hide the resource from later
		// edits.
		if (resource != null)
			deserializedUniqueIds.put(resourceUniqueId, resource);
	}

    /**
     * Sets new type for resource 
     */
    public EditResult execute(User whoMadeEdit)
    {
    	EditResult result = new EditResult();
    	result.setFailedEdits(null);
    	result.setSuccess(true);
    	
    	// The target resource may have been removed before replay; the edit fails with no
    	// failed-edit details.
    	if (resource == null)
        {
        	result.setSuccess(false);
        	return result;
        }
    	
 		if (!Permission.canChangeHumanResourcesOtherData(whoMadeEdit, resource))
 		{
 			result.setSuccess(false);
        	return result;
 		}
        
 		resource.setType(newResType);
 		
 		return result;
    }

    /**
     * returns edit ID
     */
    @Override
    public String getEditId()
    {
    	return id;
    }
	/**
	 * Resource pointer is dropped, only resource unique ID is kept
	 */
	@Override
	public void serialize() 
	{
		resource = null;
	}

	/**
	 * Deserializes and executes the edits
	 */
	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> deserializedUniqueIds, UniqueIdContainer result, User user) 
	{
		deserialize(company, deserializedUniqueIds, result, user);
		return execute(user);
	}
}
