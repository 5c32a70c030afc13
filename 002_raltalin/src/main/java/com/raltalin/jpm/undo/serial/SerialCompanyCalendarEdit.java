package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/**
 * serializable edit to undo / redo a company calendar change
 *
 */
public class SerialCompanyCalendarEdit implements SerializableEdit
{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set again by deserialize and cleared by serialize, so it is only usable between those two
	 * calls.
	 */
	private Company company;
	
	private CalendarManager oldCalendar;
	
	private CalendarManager newCalendar;
	
	/**
	 * Long.MIN_VALUE marks a null new calendar, so deserialize then leaves newCalendar unresolved.
	 */
	private long newCalendarUniqueId;
	
	private String id;
	
	/**
	 * SerialCompanyCalendarEdit constructor
	 * @param company 	the edited company	
	 * @param oldCalendar	the old calendar
	 * @param newCalendar	the new calendar
	 * @param id	the id of this edit's presentation name
	 */
	public SerialCompanyCalendarEdit(Company company, CalendarManager oldCalendar, CalendarManager newCalendar, String id)
	{
		super();
		this.company = company;
		this.oldCalendar = oldCalendar;
		this.newCalendar = newCalendar;
		this.id = id;
		
		// get the unique ids
		this.newCalendarUniqueId = newCalendar != null ? newCalendar.getUniqueId() : Long.MIN_VALUE;
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#deserialize(com.raltalin.jpm.core.Company, java.util.HashMap, com.raltalin.jpm.core.UniqueIdContainer, com.raltalin.jpm.common.gwt.User)
	 */
	public void deserialize(Company company, HashMap<Long,UniqueId> deserializedObjects, UniqueIdContainer uniqueIdContainer, User currentUser)
	{
		// get the company
		if (this.newCalendarUniqueId != Long.MIN_VALUE)
		{
			// The calendar is looked up in the given company, because serialize drops the live
			// references.
			this.company = company;
			
			// get the calendar object
			this.newCalendar = (CalendarManager) deserializedObjects.get(this.newCalendarUniqueId);
			// Looked up once per unique id; later edits sharing the map reuse the same instance.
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
		// set the new calendar of the current company
		if (this.company != null)
		{
			if (!Right.canChangeCalendars(currentUser))
			{
				return null;
			}
			// newCalendar may be null when the edit was built with no calendar.
			this.company.setCalendarManager(this.newCalendar);
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#serialize()
	 */
	public void serialize()
	{
		// release memory
		this.oldCalendar = null;
		// Live objects are dropped so that only ids and values are stored; deserialize must run
		// before execute.
		this.newCalendar = null;
		this.company = null;
	}
}
