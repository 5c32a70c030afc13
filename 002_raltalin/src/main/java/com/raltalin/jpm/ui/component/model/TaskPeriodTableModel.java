/*
 * Holds a list of day working patterns for one task, handing the task's special calendar to the
 * shared period model and keeping the task for callers.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.core.Task;

import java.util.LinkedList;
import java.util.List;

public class TaskPeriodTableModel extends AbstractPeriodTableModel {
	 
    private static final long serialVersionUID = 1L;
	private Task task;

    public Task getTask() {
        return task;
    }

    public TaskPeriodTableModel() {
        // Starts with an empty day list and no task.
        this(new LinkedList(), null);
    }

    public TaskPeriodTableModel(List<DayWorkingPattern> dayList, Task task) {
        // A null task passes a null calendar up instead of throwing.
        super(dayList, (task != null ? task.getSpecialCalendar() : null));
        this.task = task;
    }

}
