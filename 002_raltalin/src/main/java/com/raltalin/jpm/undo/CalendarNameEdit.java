/*
 * Records a rename of a calendar: undo restores the old name and redo applies the new one. For
 * transfer, serialize drops the calendar reference and keeps only its unique id. Deserialize
 * resolves the calendar again, from allObjects first and then from the company. Execute then
 * applies the new name on the receiving side.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialCalendarNameEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CalendarNameEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private String oldName;
	private String newName;
	private CalendarManager calendar;
	/**
	 * Kept because serialize clears the calendar, and deserialize needs this id to find it again.
	 */
	private long uniqueId;
	private String id;
	/**
	 * Set to the new name and used only to label the failure that execute reports.
	 */
	private String actionId;

	public CalendarNameEdit(CalendarManager calendar, String oldName, String newName, String localId) {
		super();
		this.calendar = calendar;
		uniqueId = calendar.getUniqueId();
		this.oldName = oldName;
		this.newName = newName;
		id = localId;
		actionId = newName;
		LOGGER.log("Action: " + localId + " - calendar name changed" + " - old: " + oldName + " new: " + newName);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialCalendarNameEdit(calendar, oldName, newName, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		calendar.setName(oldName);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		calendar.setName(newName);
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> allObjects, UniqueIdContainer container, User usr) {
		// Checks the shared cache first. On a miss the company is asked, and its answer is cached
		// under the id so later edits for the same calendar reuse it.
		calendar = (CalendarManager) allObjects.get(uniqueId);
		if(calendar == null) {
			calendar = company.getCalendarForUniqueId(uniqueId);
			allObjects.put(uniqueId, calendar);
		}
	}

	@Override
	public void serialize() {
		calendar = null;
	}

	@Override
	public List<FailedSerializableEdit> execute(User usr) {
		// A null calendar means deserialize could not resolve the id, and that case returns a
		// one-element failure list. A missing right instead returns null and leaves the name
		// unchanged.
		if(calendar != null) {
			if(!Right.canChangeCalendars(usr)) {
				return null;
			}
			calendar.setName(newName);
		} else {
			Vector<FailedSerializableEdit> v = new Vector<FailedSerializableEdit>();
			v.add(new FailedSerializableEdit("calendar name edit", actionId, "Calendar no longer exists."));
			return v;
		}
		return null;
	}

}
