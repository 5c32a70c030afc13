/*
 * Switches a company's calendar manager with undo and redo, and lets the switch be replayed. undo
 * restores oldCalendar and redo applies newCalendar; either may be null, as the log line allows.
 * serialize clears all three references. deserialize reattaches the company and resolves the new
 * calendar only when one existed, and execute applies it if the user may change calendars.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialCompanyCalendarEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CompanyCalendarEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	private Company company;
	private CalendarManager oldCalendar;
	private CalendarManager newCalendar;
	/**
	 * Lets deserialize find the new calendar again after serialize nulls it.
	 */
	private long newCalendarUniqueId;
	private String id;
	
	public CompanyCalendarEdit(Company company, CalendarManager oldCalendar, CalendarManager newCalendar, String id) {
		this.company = company;
		this.oldCalendar = oldCalendar;
		this.newCalendar = newCalendar;
		this.id = id;
		// Long.MIN_VALUE marks "no new calendar"
		newCalendarUniqueId = newCalendar != null ? newCalendar.getUniqueId() : Long.MIN_VALUE;
		LOGGER.log("Action: " + id + " - company calendar edit - old: " + (oldCalendar != null ? oldCalendar.getName() : null) + " new: " + (newCalendar != null ? newCalendar.getName() : null));
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialCompanyCalendarEdit(company, oldCalendar, newCalendar, id);
	}
	
	public void undo() throws CannotUndoException {
		super.undo();
		company.setCalendarManager(oldCalendar);
	}
	
	public void redo() throws CannotRedoException {
		super.redo();
		company.setCalendarManager(newCalendar);
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIds, UniqueIdContainer uniqueIdCont, User user) {
		// With no new calendar, company stays null after serialize, so execute skips the change
		// entirely.
		if (newCalendarUniqueId != Long.MIN_VALUE) {
			this.company = company;
			// The shared map means several edits naming the same calendar need only one company
			// lookup.
			newCalendar = (CalendarManager)uniqueIds.get(newCalendarUniqueId);
			if (newCalendar == null) {
				newCalendar = company.getCalendarForUniqueId(newCalendarUniqueId);
				uniqueIds.put(newCalendarUniqueId, newCalendar);
			}
		}
	}
	
	/**
	 * Every path returns null: no failure list is ever built, and a missing company or right
	 * simply skips the change.
	 */
	public List<FailedSerializableEdit> execute(User user) {
		if (company != null) {
			if (!Right.canChangeCalendars(user)) {
				return null;
			}
			company.setCalendarManager(newCalendar);
		}
		return null;
	}
	
	public void serialize() {
		oldCalendar = null;
		newCalendar = null;
		company = null;
	}
}
