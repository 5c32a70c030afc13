/*
 * Tests a task against a date window set through the two setters, and records the outcome on the
 * task with setFilter as well as returning it. Until both dates are set, every call returns false
 * and leaves the task untouched. Non-leaf tasks that are not split are decided by isLeaf(true)
 * rather than by dates.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import java.util.Date;

public class TaskDateRangeFilter extends TaskFilter {
	private Date startDate;
	private Date finishDate;
	
	public TaskDateRangeFilter() {

	}
	
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}
	
	public boolean filter(Object object) {
		if(startDate == null || finishDate == null) {
			return false;
		}
		
		Task task = (Task)object;
		
		// Projects are flagged before any other test, so the flag is set even when a later branch
		// returns early.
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

		// True only when the task lies wholly outside the window: with a window of days 1 to 10, a
		// task starting on day 12 gives true, while a task overlapping any part of days 1 to 10
		// gives false.
		boolean result = task.getStartDate().after(finishDate) || task.getEndDate().before(startDate);
		task.setFilter(result);
		return result;
	}
	
	public String toString() {
		return I18nTexts.I18N_RP.getString("filter.task.dateRange") + "...";
	}
}
