/*
 * Records a change of a human resource's special day pattern on one date, from an old pattern to a
 * new one. Undo sets the old pattern and redo the new one. Each runs between beginTransaction and
 * endTransaction on the resource's special calendar. Serialize keeps only the resource id, the
 * date and a clone of the new pattern. Deserialize resolves the resource again, and execute
 * applies the new pattern.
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
import com.raltalin.jpm.undo.serial.SerialCalendarResourcePatternEdit;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CalendarResourcePatternEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private HumanResource resource;
	/**
	 * Used only by local undo; serialize sets it to null because execute never reads it.
	 */
	private DayWorkingPattern oldPattern;
	private DayWorkingPattern newPattern;
	private Calendar date;
	private long uniqueId;
	private String id;

	public CalendarResourcePatternEdit(HumanResource resource, DayWorkingPattern oldPattern, DayWorkingPattern newPattern, Calendar date,
			String localId) {
		super();
		this.resource = resource;
		uniqueId = resource.getUniqueId();
		this.newPattern = newPattern;
		this.oldPattern = oldPattern;
		this.date = date;
		id = localId;
		LOGGER.log("Action: " + localId + " - calendar resource special pattern changed" + " - resource: " + resource.getName() + " date: "
				+ date);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialCalendarResourcePatternEdit(resource, oldPattern, newPattern, date, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		resource.getSpecialCalendar().beginTransaction();
		// Undo sets the old pattern back on the date rather than removing the date's entry.
		resource.getSpecialCalendar().setResourceDayPattern(date, oldPattern);
		resource.getSpecialCalendar().endTransaction();
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		resource.getSpecialCalendar().beginTransaction();
		resource.getSpecialCalendar().setResourceDayPattern(date, newPattern);
		resource.getSpecialCalendar().endTransaction();
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> allObjects, UniqueIdContainer container, User usr) {
		// Same lookup as the other edits: allObjects first, then the company. The company's result
		// is cached under the id.
		resource = (HumanResource) allObjects.get(uniqueId);
		if(resource == null) {
			resource = company.getHumanResourceForUniqueId(uniqueId);
			allObjects.put(uniqueId, resource);
		}
	}

	@Override
	public void serialize() {
		resource = null;
		oldPattern = null;
		// Only the new pattern travels, as its clone, because execute applies nothing else.
		newPattern = (DayWorkingPattern) newPattern.clone();
	}

	@Override
	public List<FailedSerializableEdit> execute(User usr) {
		if(resource != null) {
			// Permission is checked against this specific resource. A refusal returns null, the
			// same value as a successful change.
			if(!Permission.canChangeHumanResourcesCalendar(usr, resource)) {
				return null;
			}
			resource.getSpecialCalendar().beginTransaction();
			resource.getSpecialCalendar().setResourceDayPattern(date, newPattern);
			resource.getSpecialCalendar().endTransaction();
		}
		return null;
	}

}
