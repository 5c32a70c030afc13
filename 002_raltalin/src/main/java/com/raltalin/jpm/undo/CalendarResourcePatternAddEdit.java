/*
 * Records that a special day pattern was set for a human resource on one date. Undo removes that
 * date's pattern from the resource's special calendar and redo sets it again. Serialize drops the
 * resource, keeping its unique id, and replaces the pattern with its clone. Deserialize resolves
 * the resource through allObjects or the company. Execute reapplies the pattern if the resource
 * was found and the user may change its calendar.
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
import com.raltalin.jpm.undo.serial.SerialCalendarResourcePatternAddEdit;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CalendarResourcePatternAddEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private HumanResource resource;
	private DayWorkingPattern pattern;
	private Calendar date;
	/**
	 * The resource's id, kept so the resource can be found again after serialize clears the
	 * reference.
	 */
	private long uniqueId;
	private String id;

	public CalendarResourcePatternAddEdit(HumanResource resource, DayWorkingPattern pattern, Calendar date, String localId) {
		super();
		this.resource = resource;
		uniqueId = resource.getUniqueId();
		this.pattern = pattern;
		this.date = date;
		id = localId;
		LOGGER.log("Action: " + localId + " - calendar resource special pattern added" + " - resource: " + resource.getName() + " date: "
				+ date);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialCalendarResourcePatternAddEdit(resource, pattern, date, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		// The removal sits between beginTransaction and endTransaction on the same special
		// calendar, so it is made as one bracketed change.
		resource.getSpecialCalendar().beginTransaction();
		resource.getSpecialCalendar().removeResourceDayPattern(date);
		resource.getSpecialCalendar().endTransaction();
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		resource.getSpecialCalendar().beginTransaction();
		resource.getSpecialCalendar().setResourceDayPattern(date, pattern);
		resource.getSpecialCalendar().endTransaction();
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> allObjects, UniqueIdContainer container, User usr) {
		// Cache lookup first. On a miss the company supplies the resource, and that result is
		// stored in allObjects under the id.
		resource = (HumanResource) allObjects.get(uniqueId);
		if(resource == null) {
			resource = company.getHumanResourceForUniqueId(uniqueId);
			allObjects.put(uniqueId, resource);
		}
	}

	@Override
	public void serialize() {
		resource = null;
		// The pattern is replaced by the value its clone method returns before the edit is sent.
		// The date and id are kept as they are.
		pattern = (DayWorkingPattern) pattern.clone();
	}

	@Override
	public List<FailedSerializableEdit> execute(User usr) {
		// If the resource could not be resolved, or the user lacks permission for this particular
		// resource, nothing is applied. Both cases return null, the same value as a successful
		// change.
		if(resource != null) {
			if(!Permission.canChangeHumanResourcesCalendar(usr, resource)) {
				return null;
			}
			resource.getSpecialCalendar().beginTransaction();
			resource.getSpecialCalendar().setResourceDayPattern(date, pattern);
			resource.getSpecialCalendar().endTransaction();
		}
		return null;
	}

}
