package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.CalendarManager;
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
 * serializable edit to undo / redo a human resource calendar change
 *
 */
public class SerialHResourceCalendarEdit implements SerializableEdit
{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null after serialize until deserialize finds the resource again by resourceUniqueId.
	 */
	private HumanResource resource;
	
	private long resourceUniqueId;
	
	private CalendarManager oldCalendar;
	
	private CalendarManager newCalendar;
	
	private long newCalendarUniqueId;
	
	private String id;
	
	/**
	 * SerialHResourceCalendarEdit constructor
	 * @param resource	the edited resource
	 * @param oldCalendar	the old calendar
	 * @param newCalendar	the new calendar
	 * @param id	the id of this edit's presentation name
	 */
	public SerialHResourceCalendarEdit(HumanResource resource, CalendarManager oldCalendar, CalendarManager newCalendar, String id)
	{
		super();
		this.resource = resource;
		this.oldCalendar = oldCalendar;
		this.newCalendar = newCalendar;
		this.id = id;
		
		// get the unique ids
		this.resourceUniqueId = resource.getUniqueId();
		// Long.MIN_VALUE marks a null new calendar, which then stays null when deserialized.
		this.newCalendarUniqueId = newCalendar != null ? newCalendar.getUniqueId() : Long.MIN_VALUE;
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#deserialize(com.raltalin.jpm.core.Company, java.util.HashMap, com.raltalin.jpm.core.UniqueIdContainer, com.raltalin.jpm.common.gwt.User)
	 */
	public void deserialize(Company company, HashMap<Long,UniqueId> deserializedObjects, UniqueIdContainer uniqueIdContainer, User currentUser)
	{
		// get the resource
		this.resource = (HumanResource) deserializedObjects.get(this.resourceUniqueId);
		// Not in the shared map yet, so it is looked up in the company and cached, even as null.
		if (this.resource == null)
		{
			this.resource = company.getHumanResourceForUniqueId(this.resourceUniqueId);
			deserializedObjects.put(this.resourceUniqueId, this.resource);
		}
		
		// get the calendar
		if (this.newCalendarUniqueId != Long.MIN_VALUE)
		{
			this.newCalendar = (CalendarManager) deserializedObjects.get(this.newCalendarUniqueId);
			// Calendars share the map with other objects, keyed by unique id.
			if (this.newCalendar == null)
			{
				this.newCalendar = company.getCalendarForUniqueId(this.newCalendarUniqueId);
				deserializedObjects.put(this.newCalendarUniqueId, this.newCalendar);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#execute(com.raltalin.jpm.common.gwt.User)
	 */
	public List<FailedSerializableEdit> execute(User currentUser)
	{
		// set the new calendar of the current resource
		if (this.resource != null)
		{
			// newCalendar may be null when the edit was built with no calendar.
			this.resource.setOwnCalendar(this.newCalendar);
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#serialize()
	 */
	public void serialize()
	{
		// release memory
		this.resource = null;
		this.oldCalendar = null;
		this.newCalendar = null;
	}
}
