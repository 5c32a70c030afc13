/*
 * Records removal of a human resource's special day pattern for one date. Redo removes the pattern
 * again and undo sets the removed pattern back, both between beginTransaction and endTransaction
 * on the resource's special calendar. Serialize clears both the resource and the pattern, because
 * execute needs only the resource id and the date. Deserialize re-resolves the resource, and
 * execute removes the date's pattern when the resource was found and the user is permitted.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialCalendarResourcePatternRemoveEdit;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CalendarResourcePatternRemoveEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private HumanResource resource;
	/**
	 * The pattern that was removed, held so that undo can put it back.
	 */
	private DayWorkingPattern pattern;
	private Calendar date;
	private long uniqueId;
	private String id;

	public CalendarResourcePatternRemoveEdit(HumanResource resource, DayWorkingPattern pattern, Calendar date, String localId) {
		super();
		this.resource = resource;
		uniqueId = resource.getUniqueId();
		this.pattern = pattern;
		this.date = date;
		id = localId;
		LOGGER.log("Action: " + localId + " - calendar resource special pattern removed" + " - resource: " + resource.getName() + " date: "
				+ date);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialCalendarResourcePatternRemoveEdit(resource, pattern, date, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		resource.getSpecialCalendar().beginTransaction();
		// Undo restores by setting the saved pattern on the date, so it depends on the pattern
		// field that serialize later clears.
		resource.getSpecialCalendar().setResourceDayPattern(date, pattern);
		resource.getSpecialCalendar().endTransaction();
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		resource.getSpecialCalendar().beginTransaction();
		resource.getSpecialCalendar().removeResourceDayPattern(date);
		resource.getSpecialCalendar().endTransaction();
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> allObjects, UniqueIdContainer container, User usr) {
		// allObjects is consulted first. On a miss the company is asked and its answer is stored
		// under the id.
		resource = (HumanResource) allObjects.get(uniqueId);
		if(resource == null) {
			resource = company.getHumanResourceForUniqueId(uniqueId);
			allObjects.put(uniqueId, resource);
		}
	}

	@Override
	public void serialize() {
		resource = null;
		// The pattern is not sent, because execute removes the entry by date alone.
		pattern = null;
	}

	@Override
	public List<FailedSerializableEdit> execute(User usr) {
		// With no resolved resource or no permission for this resource, the date's pattern stays
		// in place and null is returned.
		if(resource != null) {
			if(!Permission.canChangeHumanResourcesCalendar(usr, resource)) {
				return null;
			}
			resource.getSpecialCalendar().beginTransaction();
			resource.getSpecialCalendar().removeResourceDayPattern(date);
			resource.getSpecialCalendar().endTransaction();
		}
		return null;
	}

}
