/*
 * Wraps the calendar a task uses and adds day overrides kept only for that task. Most getters and
 * setters forward to task.getUsedCalendar(), so weekly or special pattern edits made here land on
 * that shared calendar. getUsedDayPattern checks the task's overrides first, then the calendar's
 * special days, and finally the weekday pattern. specialDaysChanged keeps a sorted merge of both
 * special-day lists, which getAllPatternBreakDays builds on demand.
 */
package com.raltalin.jpm.calendar;

import com.raltalin.jpm.core.Task;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TaskCalendarManager extends CalendarManager {
	private static final long serialVersionUID = 1L;
	/**
	 * Queried for its used calendar on every call, so setTask retargets all forwarding methods.
	 */
	private Task task;
	/**
	 * Task-only overrides, held at one entry per date by setTaskDayPattern.
	 */
	private List<SpecialDay> taskPatternList;
	/**
	 * Merged, sorted cache of task and calendar special days; null until first built.
	 */
	private List<SpecialDay> allSpecialDays = null;
	public TaskCalendarManager(Task task) {
		// The id handed to the superclass is not what getId returns; getId forwards to the used
		// calendar.
		super(Long.MIN_VALUE);
		this.task = task;
		// The owner is the task's company, not the task itself.
		this.owner = task.getCompany();
		taskPatternList = new LinkedList<CalendarManager.SpecialDay>();
	}
	
	public String getName() {
		CalendarManager cm = task.getUsedCalendar();
		return cm.getName();
	}
	
	public Long getId() {
		CalendarManager cm = task.getUsedCalendar();
		return cm.getId();
	}
	
	public PeriodInDay[] getWorkingPeriods() {
		CalendarManager cm = task.getUsedCalendar();
		return cm.getWorkingPeriods();
	}
	
	public DayWorkingPattern getWorkingPattern() {
		CalendarManager cm = task.getUsedCalendar();
		return cm.getWorkingPattern();
	}
	
	public DayWorkingPattern getNonWorkingPattern() {
		CalendarManager cm = task.getUsedCalendar();
		return cm.getNonWorkingPattern();
	}
	
	public static long quick = 0l;
	public static long slow = 0l;
	public DayWorkingPattern getUsedDayPattern(Calendar date) {		
		//check if task has special pattern from list of special patterns
		for (SpecialDay day:taskPatternList) {
			// Only year and day of year are compared, so any time on the same date matches; a task
			// override hides the calendar's entry for that date.
			if (day.getDate().get(Calendar.YEAR) == date.get(Calendar.YEAR) && day.getDate().get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) 
				return day.getDayPattern();
			
		}
		
		//if not then use the special patterns of the task's calendar

		List<SpecialDay> specialPatterns = task.getUsedCalendar().specialPatternList;
		for (SpecialDay day:specialPatterns) {
			if (day.getDate().get(Calendar.YEAR) == date.get(Calendar.YEAR) && day.getDate().get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) 
				return day.getDayPattern();	
		}
		// Falls back to the used calendar's pattern for the weekday, from 1 (Sunday) to 7
		// (Saturday) as Calendar numbers them.
		return getDayPattern(date.get(Calendar.DAY_OF_WEEK));
	}

	public void setDayPattern(int day, DayWorkingPattern dayPattern) {
		CalendarManager cm = task.getUsedCalendar();
		cm.setDayPattern( day, dayPattern);
	}
	
	public void removeDayPattern(Calendar date) {
		CalendarManager cm = task.getUsedCalendar();
		cm.removeDayPattern(date);		
	}
 
	public DayWorkingPattern getSpecialDayPattern(Calendar date) {
		CalendarManager cm = task.getUsedCalendar();
		return cm.getSpecialDayPattern(date);
	}
	public DayWorkingPattern getDayPattern(int day) { //calendar day
		CalendarManager cm = task.getUsedCalendar();
		return cm.getDayPattern(day);
	}
	
	//following methods are for dealing only with task specific days
	public DayWorkingPattern getTaskDayPattern(Calendar date) {
		Calendar tempDate;
		for (SpecialDay day:taskPatternList) {
			tempDate = day.getDate();
				if (tempDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) && tempDate.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) 
					return day.getDayPattern();			
		}
		return null;
	}
	public List<SpecialDay> getTaskPatternList() {
		return taskPatternList;
	}
	/**
	 * Replacing the pattern of an existing entry returns early, so the merge is not rebuilt and
	 * listeners are not notified. New entries keep a cloned date, isolated from later changes to
	 * the caller's Calendar.
	 */
	public void setTaskDayPattern(Calendar date, DayWorkingPattern dayPattern) {
		
		Calendar tempDate;
		for (SpecialDay day:taskPatternList) {
			tempDate = day.getDate();
			if (tempDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) && tempDate.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
				day.setDayPattern(dayPattern);	
				return;
			}
		}
		
		SpecialDay newSpecialDay = new SpecialDay();
		newSpecialDay.setDate((Calendar) date.clone());
		newSpecialDay.setDayPattern(dayPattern);
		taskPatternList.add(newSpecialDay);
		dayPattern.setOwner(this);		
		specialDaysChanged();
		// Notification is skipped for an empty task.
		if (!task.isEmpty())
			task.fireDataChanged();
	}
	
	public void removeTaskDayPattern(Calendar date) {
		Calendar tempDate;
		// Looping over an array copy lets entries be removed from the live list; each matching
		// entry is removed, and each removal triggers a rebuild and notification.
		SpecialDay[] list = taskPatternList.toArray(new SpecialDay[0]);
		for (int i=0; i<list.length ; i++){
			SpecialDay day = list[i];
			tempDate = day.getDate();
			if (tempDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) && tempDate.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {										
				taskPatternList.remove(day);
				specialDaysChanged();
				if (!task.isEmpty())
					task.fireDataChanged();
			}

		}
	}
	
	
	public void setTask(Task task) {
		this.task = task;
	}
	public Task getTask() {
		return task;
	}
	/**
	 * Keeps the caller's list itself, so edits the caller makes afterwards are merged only at the
	 * next rebuild.
	 */
	public void setTaskPatternList(List<SpecialDay> taskPatternList) {
		this.taskPatternList = taskPatternList;
		specialDaysChanged();
	}


	/**
	 * Task overrides are added first, then each calendar special day the task list does not
	 * contain, then everything is sorted by SpecialDay's natural order. A new list is created only
	 * on the first call; later calls clear and refill it in place.
	 */
	protected void specialDaysChanged() {
		List<SpecialDay> specialPatterns = task.getUsedCalendar().specialPatternList;
        if (allSpecialDays == null)
            allSpecialDays = new LinkedList<SpecialDay>();
        else
            allSpecialDays.clear();
        allSpecialDays.addAll(taskPatternList);
        for (SpecialDay day : specialPatterns) {
        	if (!taskPatternList.contains(day)) {
        		allSpecialDays.add(day);
        	}
        }
        
        Collections.sort(allSpecialDays);
	}
	@Override
    protected long getWeeklyWorkingTime() {
        return task.getUsedCalendar().getWeeklyWorkingTime();
    }
	
	protected List<SpecialDay> getAllPatternBreakDays() {
		// specialDaysChanged creates the list when it is null, so the first call always returns a
		// filled cache.
		if(allSpecialDays == null)
			specialDaysChanged();
		return allSpecialDays;
	}

}
