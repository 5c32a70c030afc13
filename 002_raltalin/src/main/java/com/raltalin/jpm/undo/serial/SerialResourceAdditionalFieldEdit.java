/*
 * Stores and replays the setting of one indexed additional field on a resource. serialize keeps
 * only the resource's unique id, and deserialize must run before execute to resolve it again,
 * first from the shared id map and then from the company, caching the result. execute writes the
 * field only after a permission check for the resource's kind.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

	public class SerialResourceAdditionalFieldEdit implements SerializableEdit
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Survives serialize so deserialize can find the resource again once the reference is
		 * cleared.
		 */
		private long uniqueId;
		private Resource resource;
		private int index;
		private String oldField;
		private String newField;
		private String id;

		public SerialResourceAdditionalFieldEdit(Resource resource, String oldField, String newField, int index, String id)
		{
			this.resource = resource;
			this.uniqueId=resource.getUniqueId();
			this.oldField = oldField;
			this.newField = newField;
			this.index=index;
			this.id = id;
		}

		@Override
		@SuppressWarnings({"rawtypes", "unchecked"})
		public void deserialize(Company company, HashMap<Long,UniqueId> uniqueIds, UniqueIdContainer newElementContainer, User user)
		{
			// Checking the shared map first lets edits naming the same id reuse one company
			// lookup.
			this.resource=(Resource) uniqueIds.get(uniqueId);
			if(resource==null)
			{
				this.resource = company.getResourceForUniqueId(uniqueId);
				uniqueIds.put(uniqueId, resource);
			}
		}

		@Override
		public void serialize()
		{
			this.resource=null;
		}

		@Override
		public List<FailedSerializableEdit> execute(User user)
		{
			// A resource still unresolved after serialize makes the edit a silent no-op.
			if(resource!=null)
			{
				if(resource instanceof HumanResource)
				{
					if(!Permission.canChangeHumanResourcesOtherData(user,resource))
					{
						return(null);
					}
				}
				else if(resource instanceof MaterialResource)
					if(!Permission.canChangeMaterialResourcesOtherData(user,resource))
					{
						return(null);
					}
				// Resources that are neither human nor material reach this write with no
				// permission check.
				resource.setFieldAt(index, newField);
				return(null);
			}
			else
			{
				return(null);
			}
		}
	}
