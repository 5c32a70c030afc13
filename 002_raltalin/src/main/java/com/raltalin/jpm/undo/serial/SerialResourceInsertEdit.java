package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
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

	public class SerialResourceInsertEdit implements SerializableEdit
	{
		private static final long serialVersionUID = 1L;
		private long resourceId;
		private Company company;
		private Resource resource;
		private int index;
		private boolean humanType;
		private boolean fromPaste;
		private String id;

		public SerialResourceInsertEdit(Company company, Resource resource, int index, boolean fromPaste, String id)
		{
			this.company = company;
			this.resource = resource;
			this.resourceId=resource.getUniqueId();
			this.humanType=(resource instanceof HumanResource);
			this.index = index;
			this.fromPaste=fromPaste;
			this.id = id;
		}

		@Override
		@SuppressWarnings({"rawtypes", "unchecked"})
		public void deserialize(Company company, HashMap<Long,UniqueId> uniqueIds, UniqueIdContainer newElementContainer, User user)
		{
			this.company = company;
			if(!fromPaste)
			{
				if(humanType)
				{
					if(!Right.canAddHumanResources(user))
					{
						resource=null;
						return;
					}
					resource=new HumanResource(resourceId);
					if(company.getHumanResourcesNumber() < index|| index < 0)
					{
						index = company.getHumanResourcesNumber();
					}
				}
				else
				{
					if(!Right.canAddMaterialResources(user))
					{
						resource=null;
						return;
					}
					resource=new MaterialResource(resourceId);
					if(company.getMaterialResourcesNumber() < index|| index < 0)
					{
						index = company.getMaterialResourcesNumber();
					}
				}
				company.addResource(index, resource);
			}
			else
			{
				if(humanType)
				{
					if(!Right.canAddHumanResources(user))
					{
						resource=null;
						return;
					}
					if(company.getHumanResourcesNumber() < index|| index < 0)
					{
						index = company.getHumanResourcesNumber();
					}
				}
				else
				{
					if(!Right.canAddMaterialResources(user))
					{
						resource=null;
						return;
					}
					if(company.getMaterialResourcesNumber() < index|| index < 0)
					{
						index = company.getMaterialResourcesNumber();
					}
				}
				company.addResource(index, resource);
			}
			this.resource.setOwner(company);
			uniqueIds.put(resourceId, resource);
			newElementContainer.newElement(resource);
		}

		@Override
		public List<FailedSerializableEdit> execute(User user)
		{
			return(null);
		}

		@Override
		public void serialize()
		{
			company=null;
			if(!fromPaste)
			{
				resource=null;
			}
			else
			{
				// clone the resource so later changes to the original one don't affect it
				resource=(Resource) resource.clone(resource.getOwner().getIdGenerator(),false);
			}
		}

	}
