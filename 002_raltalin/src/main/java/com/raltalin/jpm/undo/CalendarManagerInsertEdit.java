/*
 * Records that a calendar manager was added to a company, as an undoable edit. Undo removes it
 * from the company and redo adds it back. serialize detaches the edit by swapping in a clone that
 * carries the saved id and dropping the company reference. deserialize then reattaches it: it
 * re-adds the clone to the new company, registers it with the container and maps the saved id to
 * it.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CalendarManagerInsertEdit extends AbstractUndoableEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	private long uniqueId;
	private Company company;
	private CalendarManager calendar;
	
	public CalendarManagerInsertEdit(Company company, CalendarManager calendar, String uniqueId) {
		super();
		this.company = company;
		this.calendar = calendar;
		// The stored id comes from the calendar itself; the uniqueId parameter is used only in the
		// log line.
		this.uniqueId = calendar.getUniqueId();
		LOGGER.log("Action: " + uniqueId + " - calendar created - " + calendar.getName());
	}
	
	public void undo() throws CannotUndoException {
		super.undo();
		company.removeCalendarManager(calendar);
	}
	
	public void redo() throws CannotRedoException {
		super.redo();
		company.addCalendarManager(calendar);
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> map, 
			UniqueIdContainer container, User user) {
		this.company = company;
		company.addCalendarManager(calendar);
		container.newElement(calendar);
		map.put(uniqueId, calendar);
	}

	public void serialize() {
		calendar = (CalendarManager) calendar.clone(null, false);
		// The clone gets the saved id back, so deserialize can key the map by the same id that
		// other edits refer to.
		calendar.setUniqueId(uniqueId);
		company = null;
	}
	
	public List<FailedSerializableEdit> execute(User user) {
		return null;
	}
}
