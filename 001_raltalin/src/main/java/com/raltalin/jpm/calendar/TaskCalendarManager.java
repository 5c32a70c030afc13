/*
 * Gives a task its own calendar view. Name, id, working periods, weekly patterns and weekday
 * patterns come from the task's actual calendar, and per-date task overrides sit in a separate
 * list. Looking up a date tries the task overrides, then the actual calendar's special days, then
 * the weekday pattern. Changing the overrides rebuilds a merged, sorted break-day list and, for a
 * non-empty task, fires a data-change event.
 */
package com.raltalin.jpm.calendar;

import com.raltalin.jpm.core.Task;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TaskCalendarManager extends CalendarManager
{
	private static final long serialVersionUID = 1L;
	private Task task;
	private List<SpecialDay> taskPatternList;
	/**
	 * Merged cache read through getAllPatternBreakDays; it is null until the first rebuild.
	 */
	private List<SpecialDay> allSpecialDays = null;

	public TaskCalendarManager(Task task)
	{
		super(Long.MIN_VALUE);
		this.task = task;
		// The owner is the task's company, not the task itself.
		owner = task.getCompany();
		taskPatternList = new LinkedList<>();
	}

	@Override
	public String getName()
	{
		CalendarManager cm = task.getActualCalendar();
		return cm.getName();
	}

	@Override
	public Long getId()
	{
		CalendarManager cm = task.getActualCalendar();
		return cm.getId();
	}

	@Override
	public PeriodInDay[] getWorkingPeriods()
	{
		CalendarManager cm = task.getActualCalendar();
		return cm.getWorkingPeriods();
	}

	@Override
	public DayWorkingPattern getWorkingPattern()
	{
		CalendarManager cm = task.getActualCalendar();
		return cm.getWorkingPattern();
	}

	@Override
	public DayWorkingPattern getNonWorkingPattern()
	{
		CalendarManager cm = task.getActualCalendar();
		return cm.getNonWorkingPattern();
	}

	public static long quick = 0;
	public static long slow = 0;

	/**
	 * Example: when a task override and an actual-calendar special day fall on the same date, the
	 * task override is returned; when neither exists, the weekday pattern for DAY_OF_WEEK (Sunday
	 * is 1) is used.
	 */
	public DayWorkingPattern getUsedDayPattern(Calendar date)
	{
		for (SpecialDay day : taskPatternList)
			if (day.getDate().get(Calendar.YEAR) == date.get(Calendar.YEAR)
					&& day.getDate().get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
				return day.getDayPattern();
		List<SpecialDay> specialPatterns = task.getActualCalendar().specialPatternList;
		for (SpecialDay day : specialPatterns)
			if (day.getDate().get(Calendar.YEAR) == date.get(Calendar.YEAR)
					&& day.getDate().get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
				return day.getDayPattern();
		return getDayPattern(date.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * Changes the actual calendar's weekday pattern, not the task overrides, and does not rebuild
	 * the merged cache.
	 */
	public void setDayPattern(int day, DayWorkingPattern dayPattern)
	{
		CalendarManager cm = task.getActualCalendar();
		cm.setDayPattern(day, dayPattern);
	}

	@Override
	public void removeDayPattern(Calendar date)
	{
		CalendarManager cm = task.getActualCalendar();
		cm.removeDayPattern(date);
	}

	@Override
	public DayWorkingPattern getSpecialDayPattern(Calendar date)
	{
		CalendarManager cm = task.getActualCalendar();
		return cm.getSpecialDayPattern(date);
	}

	@Override
	public DayWorkingPattern getDayPattern(int day)
	{
		return task.getActualCalendar().getDayPattern(day);
	}

	/**
	 * Returns only a task override for the day, or null, with no fallback.
	 */
	public DayWorkingPattern getTaskDayPattern(Calendar date)
	{
		for (SpecialDay day : taskPatternList)
			if (day.getDate().get(Calendar.YEAR) == date.get(Calendar.YEAR)
					&& day.getDate().get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
				return day.getDayPattern();
		return null;
	}

	/**
	 * Live list; direct edits bypass the rebuild and the event that setTaskDayPattern performs.
	 */
	public List<SpecialDay> getTaskPatternList()
	{
		return taskPatternList;
	}

	/**
	 * A new date stores a clone of the Calendar; adding a new date or updating an existing one
	 * triggers a rebuild and an event.
	 */
	public void setTaskDayPattern(Calendar date, DayWorkingPattern dayPattern)
	{
		for (SpecialDay day : taskPatternList)
			if (day.getDate().get(Calendar.YEAR) == date.get(Calendar.YEAR)
					&& day.getDate().get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
			{
				day.setDayPattern(dayPattern);
				specialDaysChanged();
				if (!task.isEmpty())
					task.fireDataChanged();
				return;
			}
		SpecialDay newSpecialDay = new SpecialDay();
		newSpecialDay.setDate((Calendar) date.clone());
		newSpecialDay.setDayPattern(dayPattern);
		taskPatternList.add(newSpecialDay);
		dayPattern.setOwner(this);
		specialDaysChanged();
		if (!task.isEmpty())
			task.fireDataChanged();
	}

	public void removeTaskDayPattern(Calendar date)
	{
		// Works on an array copy so that list removal does not disturb the loop; each matching
		// entry is removed with its own rebuild and event.
		SpecialDay[] list = taskPatternList.toArray(new SpecialDay[0]);
		for (int i = 0; i < list.length; i++)
		{
			SpecialDay day = list[i];
			if (day.getDate().get(Calendar.YEAR) == date.get(Calendar.YEAR)
					&& day.getDate().get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
			{
				taskPatternList.remove(day);
				specialDaysChanged();
				if (!task.isEmpty())
					task.fireDataChanged();
			}
		}
	}

	public void setTask(Task task)
	{
		this.task = task;
	}

	public Task getTask()
	{
		return task;
	}

	/**
	 * The given list is stored as it is and becomes the live override list, then the cache is
	 * rebuilt.
	 */
	public void setTaskPatternList(List<SpecialDay> taskPatternList)
	{
		this.taskPatternList = taskPatternList;
		specialDaysChanged();
	}

	@Override
	protected void specialDaysChanged()
	{
		// Task overrides come first; an actual-calendar day is added only when contains (by
		// equals) finds it absent from the override list, and then all entries are sorted by
		// SpecialDay's natural order.
		List<SpecialDay> specialPatterns = task.getActualCalendar().specialPatternList;
		if (allSpecialDays == null)
			allSpecialDays = new LinkedList<>();
		allSpecialDays.clear();
		allSpecialDays.addAll(taskPatternList);
		for (SpecialDay day : specialPatterns)
			if (!taskPatternList.contains(day))
				allSpecialDays.add(day);
		Collections.sort(allSpecialDays);
	}

	@Override
	protected long getWeeklyWorkingTime()
	{
		return task.getActualCalendar().getWeeklyWorkingTime();
	}

	@Override
	protected List<SpecialDay> getAllPatternBreakDays()
	{
		// The first call builds the cache, since specialDaysChanged creates the list when it is
		// null.
		if (allSpecialDays == null)
			specialDaysChanged();
		return allSpecialDays;
	}
}
