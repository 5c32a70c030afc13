/*
 * Wraps the calendar a human resource actually uses and adds day overrides kept only for that
 * resource. Most getters and setters forward to resource.getActualCalendar(), so editing weekly or
 * special patterns here changes the shared calendar. getUsedDayPattern resolves a date in three
 * steps: the resource's own overrides, then the calendar's special days, then the weekday pattern.
 * specialDaysChanged rebuilds a sorted merge of both special-day lists, which
 * getAllPatternBreakDays serves lazily.
 */
package com.raltalin.jpm.calendar;

import com.raltalin.jpm.core.HumanResource;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ResourceCalendarManager extends CalendarManager {
	private static final long serialVersionUID = 1L;
	/**
	 * Asked for its actual calendar on every call, so setResource redirects all forwarding methods
	 * at once.
	 */
	private HumanResource resource;
	/**
	 * Resource-only overrides, kept at one entry per date by setResourceDayPattern.
	 */
	private List<SpecialDay> resourcePatternList;
	/**
	 * Merged cache built by specialDaysChanged; null until first needed.
	 */
	private List<SpecialDay> allSpecialDays = null;
	public ResourceCalendarManager(HumanResource resource) {
		// The id passed up is not what getId reports; getId returns the wrapped calendar's id.
		super(Long.MIN_VALUE);
		this.resource = resource;
		this.owner = resource.getOwner();
		resourcePatternList = new LinkedList<CalendarManager.SpecialDay>();
	}
	
	public String getName() {
		CalendarManager cm = resource.getActualCalendar();
		return cm.getName();
	}
	
	public Long getId() {
		CalendarManager cm = resource.getActualCalendar();
		return cm.getId();
	}
	
	public PeriodInDay[] getWorkingPeriods() {
		CalendarManager cm = resource.getActualCalendar();
		return cm.getWorkingPeriods();
	}
	
	public DayWorkingPattern getWorkingPattern() {
		CalendarManager cm = resource.getActualCalendar();
		return cm.getWorkingPattern();
	}
	
	public DayWorkingPattern getNonWorkingPattern() {
		CalendarManager cm = resource.getActualCalendar();
		return cm.getNonWorkingPattern();
	}
	
	public DayWorkingPattern getUsedDayPattern(Calendar date) {		
		
		//check if resource has special pattern from list of special patterns
		Calendar tempDate;
		for (SpecialDay day:resourcePatternList) {
			tempDate = day.getDate();
				// Dates match on year and day of year only, so 10 March 09:00 matches 10 March
				// 17:00; a resource override wins over the calendar's special day for the same
				// date.
				if (tempDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) && tempDate.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) 
					return day.getDayPattern();			
		}
		
		//if not then use the special patterns of the resource's calendar
		List<SpecialDay> specialPatterns = resource.getActualCalendar().specialPatternList;
		for (SpecialDay day:specialPatterns) {
			tempDate = day.getDate();
				if (tempDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) && tempDate.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) 
					return day.getDayPattern();			
		}
		// No special day matched, so the weekday pattern is taken from the wrapped calendar via
		// getDayPattern.
		return getDayPattern(date.get(Calendar.DAY_OF_WEEK));
	}

	public void setDayPattern(int day, DayWorkingPattern dayPattern) {
		CalendarManager cm = resource.getActualCalendar();
		cm.setDayPattern( day, dayPattern);
	}
	
	public void removeDayPattern(Calendar date) {
		CalendarManager cm = resource.getActualCalendar();
		cm.removeDayPattern(date);		
	}
 
	public DayWorkingPattern getSpecialDayPattern(Calendar date) {
		CalendarManager cm = resource.getActualCalendar();
		return cm.getSpecialDayPattern(date);
	}
	public DayWorkingPattern getDayPattern(int day) { //calendar day
		CalendarManager cm = resource.getActualCalendar();
		return cm.getDayPattern(day);
	}
	
	//following methods are for dealing only with resource specific days
	public DayWorkingPattern getResourceDayPattern(Calendar date) {
		Calendar tempDate;
		for (SpecialDay day:resourcePatternList) {
			tempDate = day.getDate();
				if (tempDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) && tempDate.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) 
					return day.getDayPattern();			
		}
		return null;
	}
	public List<SpecialDay> getResourcePatternList() {
		return resourcePatternList;
	}
	/**
	 * An existing override for the date only has its pattern swapped, without rebuilding the merge
	 * or notifying listeners. A new entry stores a clone of the date, so later changes to the
	 * caller's Calendar don't move it.
	 */
	public void setResourceDayPattern(Calendar date, DayWorkingPattern dayPattern) {
		
		Calendar tempDate;
		for (SpecialDay day:resourcePatternList) {
			tempDate = day.getDate();
			if (tempDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) && tempDate.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
				day.setDayPattern(dayPattern);	
				return;
			}							
		}
		
		SpecialDay newSpecialDay = new SpecialDay();
		newSpecialDay.setDate((Calendar) date.clone());
		newSpecialDay.setDayPattern(dayPattern);
		resourcePatternList.add(newSpecialDay);
		dayPattern.setOwner(this);		
		specialDaysChanged();
		// Listeners are told of the change only when the resource is not empty.
		if (!resource.isEmpty())
			resource.fireDataChanged();
	}
	
	public void removeResourceDayPattern(Calendar date) {
		Calendar tempDate;
		// Iterating over a copy allows removal during the loop; every entry on that date is
		// removed, and each removal rebuilds the merge.
		SpecialDay[] list = resourcePatternList.toArray(new SpecialDay[0]);
		for (int i=0; i<list.length ; i++){
			SpecialDay day = list[i];
			tempDate = day.getDate();
			if (tempDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) && tempDate.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {										
				resourcePatternList.remove(day);
				specialDaysChanged();
				if (!resource.isEmpty())
					resource.fireDataChanged();
			}
		}
	}
	
	
	public void setResource(HumanResource resource) {
		this.resource = resource;
	}
	public HumanResource getResource() {
		return resource;
	}
	/**
	 * The list is stored as given, so later outside edits to it reach the merge only at the next
	 * rebuild.
	 */
	public void setResourcePatternList(List<SpecialDay> resourcePatternList) {
		this.resourcePatternList = resourcePatternList;
		specialDaysChanged();
	}


	/**
	 * Resource overrides come first, then each calendar special day that the resource list does
	 * not contain, and the result is sorted by SpecialDay's natural order. The calendar's list is
	 * read at rebuild time, so its later edits show up only after another rebuild.
	 */
	protected void specialDaysChanged() {
		List<SpecialDay> specialPatterns = resource.getActualCalendar().specialPatternList;
        if (allSpecialDays == null)
            allSpecialDays = new LinkedList<SpecialDay>();
        else
            allSpecialDays.clear();
        allSpecialDays.addAll(resourcePatternList);
        for (SpecialDay day : specialPatterns) {
        	if (!resourcePatternList.contains(day)) {
        		allSpecialDays.add(day);
        	}
        }
        
        Collections.sort(allSpecialDays);
	}
	@Override
    protected long getWeeklyWorkingTime() {
        return resource.getActualCalendar().getWeeklyWorkingTime();
    }
	
	protected List<SpecialDay> getAllPatternBreakDays() {
		// Built on first use; specialDaysChanged clears the fresh list and fills it.
		if (allSpecialDays == null) {
			allSpecialDays = new LinkedList<SpecialDay>();
			specialDaysChanged();
		}
		return allSpecialDays;
	}
	
	

}
