/*
 * Stores and replays the deletion of a resource from a company. The constructor records the
 * company, the resource, its unique id and a snapshot of its assignments, and serialize drops all
 * three object references. deserialize takes the replaying company and finds the resource by id,
 * and execute removes it when the user holds the delete right for its kind.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

	public class SerialResourceDeleteEdit implements SerializableEdit
	{
		private static final long serialVersionUID = 1L;
		private long resourceId;
		private Company company;
		private Resource resource;
		private Assignment[] assignments;
		private int index;
		private String id;

		public SerialResourceDeleteEdit(Company company, Resource resource, int index, String id)
		{
			this.company = company;
			this.resource = resource;
			this.index = index;
			this.id = id;
			this.resourceId=resource.getUniqueId();
			// The assignments are copied into an array when the edit is created, so later changes
			// to the resource's list don't alter the snapshot.
			assignments=(Assignment[]) resource.getAssignments().toArray(new Assignment[0]);
		}

		@Override
		@SuppressWarnings({"rawtypes", "unchecked"})
		public void deserialize(Company company, HashMap<Long,UniqueId> uniqueIds, UniqueIdContainer newElementContainer, User user)
		{
			this.company = company;
			// Resolved from the uniqueIds cache or else the company; the company's answer is not
			// put back into the cache here.
			this.resource=(Resource) uniqueIds.get(resourceId);
			if(resource==null)
			{
				this.resource = company.getResourceForUniqueId(resourceId);
			}
		}

		@Override
		public List<FailedSerializableEdit> execute(User user)
		{
			if(resource != null)
			{
				// The delete right checked depends on the kind; a resource of any other kind is
				// removed without a check.
				if(resource instanceof HumanResource)
				{
					if(!Right.canDeleteHumanResources(user))
					{
						return(null);
					}
				}
				else if(resource instanceof MaterialResource)
					if(!Right.canDeleteMaterialResources(user))
					{
						return(null);
					}
				company.removeResource(resource);
			}
			// Refusals and a missing resource all return null, so execute never returns a failure
			// entry.
			return(null);
		}

		@Override
		public void serialize()
		{
			this.company = null;
			this.resource = null;
			this.assignments = null;
		}
	}
