/*
 * Records that a calendar was added to a company, so the addition can be undone, redone and sent
 * as a serializable edit. Undo removes the calendar from the company and redo adds it back.
 * Serialize swaps the calendar for a clone and drops the company. Deserialize then attaches that
 * clone to the receiving company and registers it under the saved unique id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialCalendarInsertEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CalendarInsertEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	protected Company company;
	protected CalendarManager calendar;
	/**
	 * Taken from the calendar at construction, so that deserialize can register the clone in
	 * allObjects under the same id.
	 */
	private long uniqueId;
	protected String id;

	public CalendarInsertEdit(Company company, CalendarManager calendar, String localId) {
		super();
		this.company = company;
		this.calendar = calendar;
		this.id = localId;
		uniqueId = calendar.getUniqueId();
		LOGGER.log("Action: " + localId + " - calendar created - " + calendar.getName());
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialCalendarInsertEdit(company, calendar, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		company.removeCalendarManager(calendar);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		company.addCalendarManager(calendar);
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> allObjects, UniqueIdContainer container, User usr) {
		this.company = company;
		// The company is stored first. Without the right to change calendars, the calendar is then
		// neither added to it nor registered.
		if(!Right.canChangeCalendars(usr)) {
			return;
		}
		company.addCalendarManager(calendar);
		container.newElement(calendar);
		allObjects.put(uniqueId, calendar);
	}

	@Override
	public void serialize() {
		// The clone is made with null and false arguments. The company is cleared so the edit no
		// longer holds the live company.
		calendar = (CalendarManager) calendar.clone(null, false);
		company = null;
	}

	@Override
	public List<FailedSerializableEdit> execute(User usr) {
		return null;
	}

}
