/*
 * Predefined filter, registered as FilterContainer.FilterId.LATE, that compares a task's
 * completion date with a reference time worked out from the task's calendar. It first marks
 * projects and decides non-leaf tasks that are not split through isLeaf(true). It then returns
 * true for tasks that are finished or not yet started. For any other task it returns whether the
 * completion date is at or after the reference time. Each outcome is also stored on the task with
 * setFilter.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="task-late-filter")
public class TaskLateFilter extends PredefinedFilter
{
	public TaskLateFilter()
	{
		this.name = I18nTexts.I18N_RP.getString("filter.task.late");
		this.id = FilterContainer.FilterId.LATE;
	}
	
	public boolean filter(Object object)
	{
		Task task = (Task)object;
		
		if(task.isProject()) {
			task.setProjectFilter(true);
		}
		
		if(!task.isLeaf() && !task.isSplitted()) {
			if (!task.isLeaf(true)) {
				task.setFilter(false);
				return false;
			}
			
			task.setFilter(true);
			return true;
		}
		
		CalendarManager cm = task.getUsedCalendar();
		// Now and the day bounds below are all taken in the company's time zone.
		Calendar calendar = Calendar.getInstance(task.getCompany().getTimeZone());
		
		Date now = calendar.getTime();
		
		// Tasks that are 100% complete or start after now return true before any calendar work is
		// done.
		if(task.getCompletion() == 100
				|| task.getStartDate().after( now )) {
			task.setFilter(true);
			return true;
		}
		
		Long dayStart = CalendarManager.getDayStartTime(calendar);
		Long dayEnd = CalendarManager.getDayEndTime(calendar);
		
		// This first calendar probe is compared with dayEnd to choose the reference point: the
		// search restarts from the end of today if the probe lands at or past dayEnd, and
		// otherwise from one millisecond before today's start.
		cm.getFirstTime(calendar, true, true, Long.valueOf(new Date(dayEnd).getTime() + 1));
		Date date;
		if(calendar.getTimeInMillis() >= dayEnd) {
			calendar.setTimeInMillis(dayEnd);
			cm.getFirstTime(calendar, true, false, Long.valueOf(Long.MIN_VALUE));
			date = calendar.getTime();
		} else {
			calendar.setTimeInMillis(dayStart - 1);
			cm.getFirstTime(calendar, true, false, Long.valueOf(Long.MIN_VALUE));
			date = calendar.getTime();
		}
		
		// Uses >= 0, so a completion date exactly equal to the reference time also gives true.
		boolean result = task.getCompletionDate().compareTo(date)>=0; 

		task.setFilter(result);
		return result;
	}
	
	public String toString()
	{
		return I18nTexts.I18N_RP.getString("filter.task.late");
	}

	public Filter.FilterType getType()
	{
		return Filter.FilterType.TASK;
	}
}
