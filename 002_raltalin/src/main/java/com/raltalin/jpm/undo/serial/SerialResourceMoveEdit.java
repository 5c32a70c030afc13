/*
 * Stores and replays moving a resource to a new position in the company's resource list. The
 * constructor records the company, the resource, both positions and the resource's unique id, and
 * logs the move. serialize drops the company and resource, deserialize takes the replaying company
 * and finds the resource again by id, and execute asks the company to move it to newIndex.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

	public class SerialResourceMoveEdit implements SerializableEdit
	{
		private static final long serialVersionUID = 1L;
		private long resourceId;
		private Company company;
		private Resource resource;
		private int oldIndex, newIndex;
		private String id;

		public SerialResourceMoveEdit(Company company, Resource resource, int oldIndex, int newIndex, String id)
		{
			this.company = company;
			this.resource = resource;
			this.oldIndex = oldIndex;
			this.newIndex = newIndex;
			this.id = id;
			this.resourceId=resource.getUniqueId();
			// The log line carries the action id and resource name so the move can be traced.
			LOGGER.log("Action: "+id+" - resource moved - resource: "+resource.getName());
		}

		@Override
		@SuppressWarnings({"rawtypes", "unchecked"})
		public void deserialize(Company company, HashMap<Long,UniqueId> uniqueIds, UniqueIdContainer newElementContainer, User user)
		{
			this.company = company;
			// Looked up in the uniqueIds cache first, then in the company; the company's answer is
			// not cached here.
			this.resource = (Resource) uniqueIds.get(resourceId);
			if(resource==null)
			{
				this.resource = company.getResourceForUniqueId(resourceId);
			}
		}

		@Override
		public List<FailedSerializableEdit> execute(User user)
		{
			// No permission check is made, and an unresolved resource is skipped, so execute
			// always returns null.
			if(resource!=null)
			{
				company.moveResource(resource, newIndex);
			}
			return(null);
		}

		@Override
		public void serialize()
		{
			this.company = null;
			this.resource = null;
		}
	}
