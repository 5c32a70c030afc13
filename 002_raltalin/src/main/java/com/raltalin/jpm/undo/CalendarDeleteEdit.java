/*
 * Records that a calendar was deleted from a company. Undo adds the calendar back to the company,
 * and redo removes it again. For replay, serialize drops the company and calendar references and
 * keeps the calendar's unique id. deserialize takes the company passed in and resolves the
 * calendar through the shared map or the company, caching the result. execute removes it only when
 * it was found and the user has the right to change calendars, and returns null in every case.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialCalendarDeleteEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CalendarDeleteEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private long uniqueId;

	private Company company;

	private CalendarManager calendar;

	private String id;

	public CalendarDeleteEdit(Company company, CalendarManager calendar,
			String id) {
		this.company = company;
		this.calendar = calendar;
		this.id = id;
		uniqueId = calendar.getUniqueId();
		LOGGER.log("Action: " + id + " - calendar deleted - "
				+ calendar.getName());
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialCalendarDeleteEdit(company, calendar, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		company.addCalendarManager(calendar);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();

		company.removeCalendarManager(calendar);
	}

	public void deserialize(Company comp, HashMap<Long, UniqueId> map,
			UniqueIdContainer idMapping, User user) {
		// The receiving company replaces the one captured at construction, so the removal in
		// execute acts on it.
		company = comp;
		calendar = (CalendarManager) map.get(uniqueId);

		if (calendar == null) {
			calendar = company.getCalendarForUniqueId(uniqueId);
			map.put(uniqueId, calendar);
		}
	}

	public void serialize() {
		calendar = null;
		company = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (calendar != null) {
			if (!Right.canChangeCalendars(user)) {
				return null;
			}
			company.removeCalendarManager(calendar);
		}
		return null;
	}
}
