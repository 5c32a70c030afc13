/*
 * Records a change to a human resource's own calendar for undo, redo and replay. Either calendar
 * may be null, and a null new calendar is stored as the id Long.MIN_VALUE. serialize clears the
 * resource and both calendars; deserialize restores the resource and, when an id was recorded, the
 * new calendar, each through the shared map first and the company second.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialHResourceCalendarEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class HResourceCalendarEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private HumanResource resource;
	private long resourceUniqueId;
	/**
	 * Holds Long.MIN_VALUE when the new calendar was null, so deserialize leaves it null and
	 * execute then clears the resource's own calendar.
	 */
	private long newCalendarUniqueId;
	private CalendarManager oldCalendar;
	private CalendarManager newCalendar;
	private String id;

	public HResourceCalendarEdit(HumanResource resource,
			CalendarManager oldCalendar, CalendarManager newCalendar, String id) {
		super();
		this.resource = resource;
		this.oldCalendar = oldCalendar;
		this.newCalendar = newCalendar;
		this.id = id;
		resourceUniqueId = resource.getUniqueId();
		newCalendarUniqueId = newCalendar != null ? newCalendar.getUniqueId() : Long.MIN_VALUE;
		/* DEBUG LOG */
		LOGGER.log("Action: " + id + " - human resource calendar changed - resource: " + resource.getName() + " - old: " + (oldCalendar != null ? oldCalendar.getName() : null) + " new value: " + (newCalendar != null ? newCalendar.getName() : null));
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialHResourceCalendarEdit(resource, oldCalendar, newCalendar, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		// The old calendar may be null, in which case undo sets the resource's own calendar to
		// null.
		resource.setOwnCalendar(oldCalendar);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		resource.setOwnCalendar(newCalendar);
	}

	public void deserialize(Company company,
			HashMap<Long, UniqueId> deserialized,
			UniqueIdContainer companyContainer, User user) {
		resource = (HumanResource) deserialized.get(resourceUniqueId);
		if (resource == null) {
			resource = company.getHumanResourceForUniqueId(resourceUniqueId);
			deserialized.put(resourceUniqueId, resource);
		}
		// Only the new calendar is resolved here; the old one stays null after serialize.
		if (newCalendarUniqueId != Long.MIN_VALUE) {
			newCalendar = (CalendarManager) deserialized.get(newCalendarUniqueId);
			if (newCalendar == null) {
				newCalendar = company.getCalendarForUniqueId(newCalendarUniqueId);
				deserialized.put(newCalendarUniqueId, newCalendar);
			}
		}
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (resource != null) {
			// A user lacking calendar rights on this resource and a resource that was not found
			// both return null with no failure entry.
			if (!Permission.canChangeHumanResourcesCalendar(user, resource))
				return null;
			resource.setOwnCalendar(newCalendar);
		}
		return null;
	}

	public void serialize() {
		resource = null;
		oldCalendar = null;
		newCalendar = null;
	}
}
