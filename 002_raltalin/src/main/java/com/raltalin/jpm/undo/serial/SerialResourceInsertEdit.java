/*
 * Stores and replays the insertion of a resource into a company. The constructor records the
 * resource's id, name and kind, and serialize keeps either only those values or, for a paste, a
 * clone of the resource. The insertion happens in deserialize, which checks the user's right,
 * rebuilds or reuses the resource, clamps the index and adds it. execute only reports whether
 * deserialize left a resource behind.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

	public class SerialResourceInsertEdit implements SerializableEdit
	{
		private static final long serialVersionUID = 1L;
		protected long resourceId;
		protected Company company;
		protected Resource resource;
		protected int index;
		/**
		 * The type flags are taken with instanceof when the edit is created, so the kind can be
		 * rebuilt after serialize drops the resource.
		 */
		protected boolean humanType;
		protected boolean materialType;
		protected boolean costType;
		protected boolean fromPaste;
		/**
		 * Stays null when the human resource has no own calendar, and for edits built from plain
		 * values.
		 */
		protected Long calendarId;
		protected String resourceName;
		private String id;

		public SerialResourceInsertEdit(Company company, Resource resource, int index, boolean fromPaste, String id)
		{
			this.company = company;
			this.resource = resource;
			this.resourceId=resource.getUniqueId();
			this.humanType=(resource instanceof HumanResource);
			this.materialType=(resource instanceof MaterialResource);
			this.costType=(resource instanceof CostResource);
			this.resourceName=resource.getName();
			// a pasted human resource is linked again to its own calendar by this id
			if(humanType && ((HumanResource)resource).getOwnCalendar() != null)
			{
				this.calendarId=((HumanResource)resource).getOwnCalendar().getUniqueId();
			}
			this.index = index;
			this.fromPaste=fromPaste;
			this.id = id;
		}

		public SerialResourceInsertEdit(Resource resource, int index, boolean fromPaste, String id)
		{
			// The company is taken from the resource's owner.
			this(resource.getOwner(), resource, index, fromPaste, id);
		}

		public SerialResourceInsertEdit(long resourceId, String resourceName, boolean humanType, boolean materialType,
				boolean costType, boolean fromPaste, int index, String id)
		{
			// Built from plain values only: resource and company stay null until deserialize runs.
			this.resourceId=resourceId;
			this.resourceName=resourceName;
			this.humanType=humanType;
			this.materialType=materialType;
			this.costType=costType;
			this.fromPaste=fromPaste;
			this.index = index;
			this.id = id;
		}

		@Override
		@SuppressWarnings({"rawtypes", "unchecked"})
		public void deserialize(Company company, HashMap<Long,UniqueId> uniqueIds, UniqueIdContainer newElementContainer, User user)
		{
			this.company = company;
			// A plain insert recreates an empty resource under its recorded id; a paste reuses the
			// clone that serialize kept, so its data survives.
			if(!fromPaste)
			{
				// Only humanType is tested, so every other kind takes the material branch and its
				// right.
				if(humanType)
				{
					if(!Right.canAddHumanResources(user))
					{
						// A missing right leaves resource null, which execute reports as failure.
						resource=null;
						return;
					}
					resource=new HumanResource(resourceId);
					// Out-of-range indexes are clamped to the end of that kind's list: with 4
					// human resources, index 9 or -1 both become 4.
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
					// Material resources are clamped against their own count, e.g. index 5 with 2
					// material resources becomes 2.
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
					// A pasted resource is clamped the same way; with 3 human resources, index -2
					// becomes 3.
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
			// Reached only when the user had the right: the resource is tied to this company,
			// cached under its id for later edits, and announced to newElementContainer.
			this.resource.setOwner(company);
			uniqueIds.put(resourceId, resource);
			newElementContainer.newElement(resource);
		}

		@Override
		public EditResult execute(User user)
		{
			// deserialize inserts the resource, and leaves it null when the user may not add it
			EditResult result = new EditResult();
			result.setSuccess(resource != null);
			return(result);
		}

		@Override
		public void serialize()
		{
			company=null;
			// A plain insert keeps only ids and flags, because deserialize can rebuild an empty
			// resource; only a paste needs the data.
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
