package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * Edit action for deleting a calendar
 */
public class SerialCalendarDeleteEdit implements SerializableEdit {

	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	/**
	 * id The action id
	 */
	private String id;
	/**
	 * company The company
	 */
	private Company company;
	/**
	 * calendar The calendar
	 */
	private CalendarManager calendar;

	/**
	 * Unique id of the calendar. It is kept after serialize() clears the object references, so
	 * deserialize() can find the calendar again.
	 */
	private long uniqueId;

	/**
	 * Public constructor
	 * 
	 * @param calendar
	 *            The calendar to delete
	 * @param id
	 *            The action id
	 */
	public SerialCalendarDeleteEdit(CalendarManager calendar, String id) {
		// Takes the id from the calendar, so a null calendar throws here. Use the id-only
		// constructor when no live object exists.
		init(calendar, calendar.getUniqueId(), id);
	}

	/**
	 * Public constructor
	 * 
	 * @param calendarUniqueId
	 *            The unique id of the calendar to delete
	 * @param id
	 *            The action id
	 */
	public SerialCalendarDeleteEdit(long calendarUniqueId, String id) {
		init(null, calendarUniqueId, id);
	}

	/**
	 * Inits
	 * 
	 * @param calendar
	 *            The calendar
	 * @param calendarUniqueId
	 *            The unique id of the calendar
	 * @param id
	 *            The action id
	 */
	private void init(CalendarManager calendar, long calendarUniqueId, String id) {
		this.calendar = calendar;
		this.id = id;
		this.uniqueId = calendarUniqueId;
	}

	@Override
	public void serialize() {
		// Drops the live references so that only the ids and plain values are carried.
		// deserialize() must then run before execute(), or execute() sees a null calendar.
		calendar = null;
		company = null;
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer uniqueIdClientContainer, User user) {
		deserialize(company, uniqueIdMap, uniqueIdClientContainer, user);
		return execute(user);
	}

	/**
	 * Deserializes the undo edit
	 * 
	 * @param company
	 *            The company
	 * @param uniqueIdMap
	 *            The unique id map
	 * @param uniqueIdClientContainer
	 *            The unique id client container
	 * @param user
	 *            The user
	 */
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer uniqueIdClientContainer, User user) {
		// Looks in the shared map first, so edits replayed in one batch use the same instance. The
		// company lookup is only the fallback.
		calendar = (CalendarManager) uniqueIdMap.get(uniqueId);
		if (calendar == null) {
			calendar = company.getCalendarForUniqueId(uniqueId);
		}
		// Only found calendars are cached. A missing one stays null, and execute() then succeeds
		// without changing anything.
		if (calendar != null) {
			uniqueIdMap.put(uniqueId, calendar);
		}
		this.company = company;
	}

	/**
	 * The calendar is removed only when it exists, the user can change calendars, and it is not in
	 * use. Each refusal returns at once with success false and one failed edit.
	 */
	public EditResult execute(User user) {
		EditResult editResult = new EditResult();
		editResult.setFailedEdits(null);
		editResult.setSuccess(true);
		if (calendar != null) {

			LOGGER.log("Action: " + id + " - calendar delete edit - : " + calendar.getUniqueId() + "; " + calendar.getName());

			// check if user can change the calendar
			if (!Right.canChangeCalendars(user)) {
				editResult.setSuccess(false);

				Object[] actionDetailsParams = { "Not enough rights" };

				FailedSerializableEdit failedEdit = new FailedSerializableEdit(this.getClass().getName(), "UnknownAction", "PermisionDenied", actionDetailsParams);

				editResult.addFailedEdit(failedEdit);

				return editResult;
			}

			// checks if the calendar is in use
			if (calendar.isUsed()) {
				editResult.setSuccess(false);

				FailedSerializableEdit failedEdit = new FailedSerializableEdit("Calendar is in use. Replace it with another calendar to be able to delete it.");
				editResult.addFailedEdit(failedEdit);
				return editResult;
			}
			// Needs the company set by deserialize(). An edit built by the constructor alone has a
			// null company here.
			company.removeCalendarManager(calendar);
		}

		return editResult;

	}

	@Override
	public String getEditId() {
		return id;
	}
}
