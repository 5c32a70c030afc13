package com.raltalin.jpm.core.util;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Task;

import java.util.Calendar;
import java.util.Date;

/**
 * Extra methods ( i.e. not directly linked with task behaviour ) used for working 
 * with tasks. 
 * 
 */
public class TasksUtil {

    /**
     * Returns true if an empty-free leaf or split task that is not 100% completed
     * and has already started has a completion date before the first working time
     * used as reference for the current day.
     * 
     * Completed tasks and tasks that have not started yet are never late.
     * 
     * @param task Task
     * @return true if the task is late, false otherwise
     */
    public static boolean isLate(Task task) {
        // Empty tasks and summary tasks that are not split are never late.
        if (task.isEmpty()) {
            return false;
        }
        if (!task.isLeaf() && !task.isSplitted()) {
            return false;
        }

        CalendarManager cm = task.getSpecialCalendar();

        // Day boundaries are computed in the company's time zone.
        Calendar cal = Calendar.getInstance(task.getCompany().getTimeZone());
        Date now = cal.getTime();


        if (task.getCompletion() == 100) {
            // task is completed already, so it is not late
            return false;
        } else if (task.getStartDate().after(now)) {
            // did not start yet
            // so it cannot be late
            return false;
        } else {
            //find 00:00 of current date
            CalendarManager.setToDayStartTime(cal);
            Long startDay = cal.getTimeInMillis();

            //find 24:00 of current date
            cal.add(Calendar.DATE, 1);
            Long endDay = cal.getTimeInMillis();

            //find first working time from 24:00 of current date
            cm.getFirstTime(cal,true,false,Long.valueOf(new Date(endDay.longValue()).getTime()+1));

            
            //we are limiting first time of current working day
            Date firstTimeOfTheDay;
            // If the next working time after today's end falls at or beyond it, the first working
            // time is taken from midnight ending today; otherwise from just before today's start.
            if(cal.getTimeInMillis() >= endDay){
                cal.setTimeInMillis(endDay);
                cm.getFirstTime(cal,true,false,Long.valueOf(Long.MIN_VALUE));
                firstTimeOfTheDay = cal.getTime();
            }else{
                cal.setTimeInMillis(startDay-1);
                cm.getFirstTime(cal,true,false,Long.valueOf(Long.MIN_VALUE));
                firstTimeOfTheDay = cal.getTime();
            }
            // Late only when the completion date is strictly before that reference working time.
            return task.getCompletionDate().before(firstTimeOfTheDay);
        }
    }
    
    /**
     * Returns true if end date (planned or actual) is after the deadline. False 
     * otherwise.
     * 
     * @param task Task
     * @return boolean
     */
    public static boolean isDeadlineHit(final Task task) {
        // Without a deadline, or for an empty task, the deadline is never hit.
        if (task.isEmpty() || task.getDeadlineDate() == null) {
            return false;
        } else {
            return task.getEndDate().after(task.getDeadlineDate());
        }
    }

}
