package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/**
 * Serializable Calendar Week Pattern Edit
 *
 */
public class SerialCalendarWeekPatternEdit implements SerializableEdit {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The Calendar ( set in constructor, nulled in serialization )
	 */
	private CalendarManager calendar;

	/**
	 * The Calendar Unique Id
	 */
	private long uniqueId;

	/**
	 * The Old Pattern ( set in constructor, nulled in serialization )
	 */
	private DayWorkingPattern oldPattern;

	/**
	 * The New Pattern
	 */
	private DayWorkingPattern newPattern;

	/**
	 * The Day Of Week
	 */
	private int dayOfWeek;

	/**
	 * The Edit id
	 */
	private String id;

	/**
	 * Constructor.
	 *
	 * @param cal The Calendar
	 * @param oldPat The Old Day Working Pattern
	 * @param newPat The New Day Working Pattern
	 * @param day The Day Of week
	 * @param id The Edit id
	 */
	public SerialCalendarWeekPatternEdit( CalendarManager cal, DayWorkingPattern oldPat, DayWorkingPattern newPat, int day, String id ) {
		this.calendar = cal;
		this.uniqueId = cal.getUniqueId();
		this.newPattern = newPat;
		this.oldPattern = oldPat;
		this.dayOfWeek = day;
		this.id = id;
	}

	/**
	 * Deserialize
	 *
	 * @param company The Company
	 * @param uniqueIdMap Map of Unique Id, Elements
	 * @param container Container to put new Elements in
	 * @param user the User
	 */
	@Override
	public void deserialize( Company company, HashMap<Long,UniqueId> uniqueIdMap, UniqueIdContainer container, User user ) {
		// The unique id map is shared across a batch of edits, so a calendar already resolved by an
		// earlier edit is reused rather than looked up again.
		calendar = (CalendarManager)uniqueIdMap.get( Long.valueOf( uniqueId ) );
		if ( calendar == null ) {
			calendar = company.getCalendarForUniqueId( uniqueId );
			// The lookup result is cached even when null, so later edits on the same id skip the
			// company lookup.
			uniqueIdMap.put( Long.valueOf( uniqueId ), calendar );
		}
	}

	/**
	 * Serialize
	 */
	@Override
	public void serialize() {
		// Live model references are dropped before the edit is written out; only the unique id
		// survives, and deserialize rebinds the calendar from it.
		calendar = null;
		oldPattern = null;
		// The new pattern is the only object state carried across, so a clone is kept to stop
		// later changes to the live pattern altering the recorded edit.
		newPattern = (DayWorkingPattern)newPattern.clone();
	}

	/**
	 * Execute the Serializable Edit
	 *
	 * @param user the User
	 *
	 * @return List of Failed Serializable Edits
	 */
	@Override
	public List<FailedSerializableEdit> execute( User user ) {
		// Calendar is null if deserialize could not find it; the edit is then silently skipped and
		// no failure is reported.
		if ( calendar != null ) {
			// The pattern change is wrapped in a begin/end transaction pair, so both calls must
			// stay together around setDayPattern.
			calendar.beginTransaction();
			calendar.setDayPattern( dayOfWeek, newPattern );
			calendar.endTransaction();
		}

		return null;
	}
}
