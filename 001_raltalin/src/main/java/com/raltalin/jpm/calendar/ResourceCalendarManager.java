/*
 * Gives one human resource its own calendar view. Name, id, working periods, weekly patterns and
 * weekday patterns are all read from the resource's actual calendar, while a separate list holds
 * per-date overrides for this resource only. A date lookup checks those overrides first, then the
 * actual calendar's special days, then the weekday pattern. Each change to the overrides rebuilds
 * a sorted merged list of break days and, unless the resource is empty, fires a data-change event.
 */
package com.raltalin.jpm.calendar;

import com.raltalin.jpm.core.HumanResource;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ResourceCalendarManager extends CalendarManager
{
	private static final long serialVersionUID = 1L;
	private HumanResource resource;
	private List<SpecialDay> resourcePatternList;
	/**
	 * Merged, sorted cache of override days and actual-calendar special days; it stays null until
	 * specialDaysChanged or getAllPatternBreakDays first builds it.
	 */
	private List<SpecialDay> allSpecialDays = null;

	public ResourceCalendarManager(HumanResource resource)
	{
		super(Long.MIN_VALUE);
		this.resource = resource;
		owner = resource.getOwner();
		resourcePatternList = new LinkedList<>();
	}

	@Override
	public String getName()
	{
		CalendarManager cm = resource.getActualCalendar();
		return cm.getName();
	}

	@Override
	public Long getId()
	{
		CalendarManager cm = resource.getActualCalendar();
		return cm.getId();
	}

	@Override
	public PeriodInDay[] getWorkingPeriods()
	{
		CalendarManager cm = resource.getActualCalendar();
		return cm.getWorkingPeriods();
	}

	@Override
	public DayWorkingPattern getWorkingPattern()
	{
		CalendarManager cm = resource.getActualCalendar();
		return cm.getWorkingPattern();
	}

	@Override
	public DayWorkingPattern getNonWorkingPattern()
	{
		CalendarManager cm = resource.getActualCalendar();
		return cm.getNonWorkingPattern();
	}

	/**
	 * Dates match on year and day-of-year only, so time of day is ignored. When both lists hold an
	 * entry for the same day, the resource's entry is returned and the actual calendar's entry is
	 * never reached.
	 */
	public DayWorkingPattern getUsedDayPattern(Calendar date)
	{
		for (SpecialDay day : resourcePatternList)
			if (day.getDate().get(Calendar.YEAR) == date.get(Calendar.YEAR)
					&& day.getDate().get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
				return day.getDayPattern();
		List<SpecialDay> specialPatterns = resource.getActualCalendar().specialPatternList;
		for (SpecialDay day : specialPatterns)
			if (day.getDate().get(Calendar.YEAR) == date.get(Calendar.YEAR)
					&& day.getDate().get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
				return day.getDayPattern();
		// Falls back to the weekday pattern, with DAY_OF_WEEK running from Calendar.SUNDAY (1) to
		// Calendar.SATURDAY (7).
		return getDayPattern(date.get(Calendar.DAY_OF_WEEK));
	}

	public void setDayPattern(int day, DayWorkingPattern dayPattern)
	{
		CalendarManager cm = resource.getActualCalendar();

		cm.setDayPattern(day, dayPattern);
	}

	@Override
	public void removeDayPattern(Calendar date)
	{
		CalendarManager cm = resource.getActualCalendar();

		cm.removeDayPattern(date);
	}

	@Override
	public DayWorkingPattern getSpecialDayPattern(Calendar date)
	{
		CalendarManager cm = resource.getActualCalendar();

		return cm.getSpecialDayPattern(date);
	}

	@Override
	public DayWorkingPattern getDayPattern(int day)
	{
		CalendarManager cm = resource.getActualCalendar();

		return cm.getDayPattern(day);
	}

	/**
	 * Unlike getUsedDayPattern, this looks only at the resource overrides and returns null when
	 * the day has none.
	 */
	public DayWorkingPattern getResourceDayPattern(Calendar date)
	{
		for (SpecialDay day : resourcePatternList)
			if (day.getDate().get(Calendar.YEAR) == date.get(Calendar.YEAR)
					&& day.getDate().get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
				return day.getDayPattern();
		return null;
	}

	/**
	 * Returns the live list; edits made through it skip specialDaysChanged, so the merged cache
	 * stays stale until the next rebuild.
	 */
	public List<SpecialDay> getResourcePatternList()
	{
		return resourcePatternList;
	}

	/**
	 * An existing entry for the same day is updated in place. Otherwise a new entry stores a clone
	 * of the date, so later changes to the caller's Calendar cannot move it, and the pattern's
	 * owner is set to this manager.
	 */
	public void setResourceDayPattern(Calendar date, DayWorkingPattern dayPattern)
	{
		for (SpecialDay day : resourcePatternList)
			if (day.getDate().get(Calendar.YEAR) == date.get(Calendar.YEAR)
					&& day.getDate().get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
			{
				day.setDayPattern(dayPattern);
				specialDaysChanged();
				if (!resource.isEmpty())
					resource.fireDataChanged();
				return;
			}
		SpecialDay newSpecialDay = new SpecialDay();
		newSpecialDay.setDate((Calendar) date.clone());
		newSpecialDay.setDayPattern(dayPattern);
		resourcePatternList.add(newSpecialDay);
		dayPattern.setOwner(this);
		specialDaysChanged();
		if (!resource.isEmpty())
			resource.fireDataChanged();
	}

	public void removeResourceDayPattern(Calendar date)
	{
		// Iterates over a copy so that removing from the list does not disturb the loop; every
		// matching entry is removed, with one rebuild and one event per match.
		SpecialDay[] list = resourcePatternList.toArray(new SpecialDay[0]);
		for (int i = 0; i < list.length; i++)
		{
			SpecialDay day = list[i];
			if (day.getDate().get(Calendar.YEAR) == date.get(Calendar.YEAR)
					&& day.getDate().get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
			{
				resourcePatternList.remove(day);
				specialDaysChanged();
				if (!resource.isEmpty())
					resource.fireDataChanged();
			}
		}
	}

	public void setResource(HumanResource resource)
	{
		this.resource = resource;
	}

	public HumanResource getResource()
	{
		return resource;
	}

	public void setResourcePatternList(List<SpecialDay> resourcePatternList)
	{
		this.resourcePatternList = resourcePatternList;
		specialDaysChanged();
	}

	@Override
	protected void specialDaysChanged()
	{
		// Overrides go in first, then each actual-calendar special day that the override list does
		// not already contain (by equals); the result is sorted by SpecialDay's natural ordering.
		List<SpecialDay> specialPatterns = resource.getActualCalendar().specialPatternList;
		if (allSpecialDays == null)
			allSpecialDays = new LinkedList<>();
		allSpecialDays.clear();
		allSpecialDays.addAll(resourcePatternList);
		for (SpecialDay day : specialPatterns)
			if (!resourcePatternList.contains(day))
				allSpecialDays.add(day);
		Collections.sort(allSpecialDays);
	}

	@Override
	protected long getWeeklyWorkingTime()
	{
		return resource.getActualCalendar().getWeeklyWorkingTime();
	}

	@Override
	protected List<SpecialDay> getAllPatternBreakDays()
	{
		if (allSpecialDays == null)
		{
			allSpecialDays = new LinkedList<>();
			specialDaysChanged();
		}
		return allSpecialDays;
	}
}
