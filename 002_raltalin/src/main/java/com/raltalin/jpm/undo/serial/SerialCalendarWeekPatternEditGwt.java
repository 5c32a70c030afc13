package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.PeriodInDay;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/**
 * Calendar week pattern deserial edit for GWT.
 */
public class SerialCalendarWeekPatternEditGwt implements SerializableEdit
{
	/**
	 * Edits carry only ids and plain values; the calendar reference is resolved again in
	 * deserialize, so serialize has nothing to drop.
	 */
	private static final long serialVersionUID = 1L;
	protected int minorVersionId = 1;
	private CalendarManager calendarManager;
	private DayWorkingPattern dayPattern;
	private Long calendarUniqueId;
	private List<Long> startingPeriods;
	private List<Long> endingPeriods;
	private Integer dayOfWeek;
	private String id;
	
	
	
	/**
	 * Serial calendar week pattern edit gwt.
	 *
	 * @param calendarUniqueId the calendar unique id
	 * @param dayOfWeek the day of week
	 * @param startingPeriods the starting periods
	 * @param endingPeriods the ending periods
	 * @param id the id
	 */
	public SerialCalendarWeekPatternEditGwt(Long calendarUniqueId, Integer dayOfWeek
			, List<Long> startingPeriods, List<Long> endingPeriods, String id)
	{
		this.calendarUniqueId = calendarUniqueId;
		this.dayOfWeek = dayOfWeek;
		this.startingPeriods = startingPeriods;
		this.endingPeriods = endingPeriods;
		this.id = id;
	} // Constructor.



	/**
	 * Serialize.
	 */
	@Override
	public void serialize()
	{
		// Nothing to do.
	} // serialize()



	/**
	 * Deserialize execute.
	 *
	 * @param company the company
	 * @param uniqueIdMap the unique id map
	 * @param newObjectsContainer the new objects container
	 * @param user the user
	 * @return the edit result
	 */
	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> uniqueIdMap
			, UniqueIdContainer newObjectsContainer, User user)
	{
		deserialize(company, uniqueIdMap, newObjectsContainer, user);
		return execute(user);
	} // deserializeExecute(..)



	/**
	 * Deserialize.
	 *
	 * @param company the company
	 * @param uniqueIdMap the unique id map
	 * @param newObjectsContainer the new objects container
	 * @param user the user
	 */
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap
			, UniqueIdContainer newObjectsContainer, User user)
	{
		// The unique id map is consulted first so that several edits replayed in one operation
		// share the same calendar instance.
		calendarManager = (CalendarManager) uniqueIdMap.get(calendarUniqueId);
		if (calendarManager == null)
			calendarManager = company.getCalendarForUniqueId(calendarUniqueId);
		// A calendar found in the company is cached in the map for later edits of the same
		// operation; an unknown id leaves calendarManager null and execute then fails.
		if (calendarManager != null)
			uniqueIdMap.put(calendarUniqueId, calendarManager);
	} // deserialize(..)
	
	
	
	/**
	 * Execute.
	 *
	 * @param user the user
	 * @return the edit result
	 */
	public EditResult execute(User user)
	{
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		if (calendarManager == null)
		{
			result.setSuccess(false);
			return result;
		}
		boolean canDoIt = Right.canChangeCalendars(user);
		if (canDoIt == false)
		{
			result.setSuccess(false);
			return result;
		}
		
		calendarManager.beginTransaction();
		// A null start list means a non-working day, an empty list means the default working
		// pattern, and anything else builds a custom pattern.
		if (startingPeriods == null)
			calendarManager.setDayPattern(dayOfWeek, calendarManager.getNonWorkingPattern());
		else if (startingPeriods.isEmpty() == true)
			calendarManager.setDayPattern(dayOfWeek, calendarManager.getWorkingPattern());
		else
		{
			// The pattern is attached to the calendar before its periods are added, inside the
			// same transaction.
			dayPattern = new DayWorkingPattern();
			PeriodInDay newPeriodInDay = null;
			PeriodInDay[] newPeriods = new PeriodInDay[startingPeriods.size()];
			for (int i = 0; i < startingPeriods.size(); i++)
			{
				Long start = startingPeriods.get(i);
				// endingPeriods must be at least as long as startingPeriods; each start pairs with
				// the end at the same position.
				Long end = endingPeriods.get(i);
				try {
					newPeriodInDay = new PeriodInDay(true, start, end);
				}
				catch (InvalidOperationException e) {
					e.printStackTrace();
					calendarManager.endTransaction();
					result.setSuccess(false);
					return result;
				}
				newPeriods[i] = newPeriodInDay;
			}
			calendarManager.setDayPattern(dayOfWeek, dayPattern);
			for (PeriodInDay period : newPeriods)
				dayPattern.addAlternance(period);
			// The gaps between the added working periods are filled as non-working time.
			dayPattern.fillWithNonWorking();
		}
		calendarManager.endTransaction();
		
		return result;		
	} // execute()
	
	
	/**
	 * Gets the edit id.
	 *
	 * @return the edit id
	 */
	@Override
	public String getEditId()
	{
		return id;
	} // getEditId()

	
} // Class SerialCalendarWeekPatternEditGwt.
