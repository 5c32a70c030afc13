package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/**
 * serializable edit to undo / redo a human resource email edit
 */
public class SerialHResourceEmailEdit implements SerializableEdit
{

	private static final long serialVersionUID = 1L;

	/**
	 * Null after serialize until deserialize finds the resource again by uniqueId.
	 */
	private HumanResource resource;

	private long uniqueId;

	/**
	 * the old resource email
	 */
	private String oldEmail;

	/**
	 * the new resource email
	 */
	private String newEmail;

	/**
	 * the id of this edit's presentation name
	 */
	private String id;

	/**
	 * constructor
	 * @param resource
	 * @param oldEmail
	 * @param newEmail
	 * @param id
	 */
	public SerialHResourceEmailEdit(HumanResource resource, String oldEmail, String newEmail, String id)
	{
		super();
		this.resource = resource;

		// get the unique id
		this.uniqueId = resource.getUniqueId();

		// set the old and new values
		this.oldEmail = oldEmail;
		this.newEmail = newEmail;

		// set the action id
		this.id = id;
	}

	/*
	 * (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#deserialize(com.raltalin.jpm.core.Company, java.util.HashMap, com.raltalin.jpm.core.UniqueIdContainer, com.raltalin.jpm.common.gwt.User)
	 */
	public void deserialize(Company company, HashMap<Long, UniqueId> deserializedObjects, UniqueIdContainer uniqueIdContainer, User currentUser)
	{
		// get the resource
		this.resource = (HumanResource) deserializedObjects.get(this.uniqueId);
		// Not in the shared map yet, so it is looked up in the company and cached, even as null.
		if (this.resource == null)
		{
			this.resource = company.getHumanResourceForUniqueId(this.uniqueId);
			deserializedObjects.put(this.uniqueId, this.resource);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#serialize()
	 */
	public void serialize()
	{
		this.resource = null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#execute(com.raltalin.jpm.common.gwt.User)
	 */
	public List<FailedSerializableEdit> execute(User currentUser)
	{
		if (this.resource != null)
		{
			// A missing resource is skipped and reports no failure.
			this.resource.setEmail(this.newEmail);
		}

		return null;
	}
}
