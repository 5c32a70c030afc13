/*
 * Builds a time-phased work and cost breakdown for one task from the working periods of its
 * calendar between its start and end dates. Each working period becomes a unit holding its span,
 * work and cost. Non-leaf tasks get a second array of units that leaves out child tasks. Fixed
 * cost and assignment costs accrued at start or end are then moved out of the first or last unit
 * into separate totals.
 */
package com.raltalin.jpm.core.earnedValue;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.Period;
import com.raltalin.jpm.common.gwt.core.earnedValue.TaskCostAndWorkDistribution;
import com.raltalin.jpm.common.gwt.core.earnedValue.TimePhasedTaskUnit;
import com.raltalin.jpm.core.Accrual;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Task;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class EarnedValueManager {
	
	private static final long serialVersionUID = 1L;

	private EarnedValueManager () {
		
	}

    /**
     * Create a work and cost distribution for a task
     * 
     * @param task
     */
    public static TaskCostAndWorkDistribution createWorkAndCostDistribution (Task task) {
		
    	// Empty tasks get no distribution, so callers must handle null.
    	if (task.isEmpty())
    		return null;
    	
		CalendarManager cm = task.getSpecialCalendar();
		List<Period> taskPeriods = cm.getPeriods(task.getStartDate(), task.getEndDate(), 0L, true);
		
		// The array is sized to every period, but only working periods fill slots, so trailing
		// entries stay null when non-working periods occur.
		TimePhasedTaskUnit[] totalTaskUnits = new TimePhasedTaskUnit[taskPeriods.size()];
		TimePhasedTaskUnit[] localTaskUnits = null;
		if (!task.isLeaf()) {
			localTaskUnits = new TimePhasedTaskUnit[taskPeriods.size()];
		}
		int index = 0;
		long workDuration = 0L;
		long work = 0;
		
		Iterator<Period> iterator = taskPeriods.iterator();
		while (iterator.hasNext()) {
			Period period = iterator.next();
			// Only periods whose getType is true become units and advance index.
			if (period.getType()) {
				TimePhasedTaskUnit unit = new TimePhasedTaskUnit();
				unit.startDate = period.getStartPeriod();
				// The unit ends at the earlier of the period end and the task end. A period from
				// 08:00 to 12:00 with a task ending at 10:00 gives a unit from 08:00 to 10:00, a
				// duration of two hours in milliseconds.
				unit.endDate = task.getEndDate().getTime() > period.getEndPeriod() ? period.getEndPeriod() : task.getEndDate().getTime();
				unit.duration = unit.endDate - unit.startDate;
				workDuration += unit.duration;
				
				unit.work = task.getWork(new Date(unit.startDate), new Date(unit.endDate));
				work += unit.work;
				unit.cost = task.getCost(new Date(unit.startDate), new Date(unit.endDate));
				totalTaskUnits[index] = unit;
				
				if (!task.isLeaf()) {
					TimePhasedTaskUnit localUnit = new TimePhasedTaskUnit();
					localUnit.startDate = period.getStartPeriod();
					localUnit.endDate = task.getEndDate().getTime() > period.getEndPeriod() ? period.getEndPeriod() : task.getEndDate().getTime();
					localUnit.duration = localUnit.endDate - localUnit.startDate;
					localUnit.work = task.getWorkExceptChildren(new Date(localUnit.startDate), new Date(localUnit.endDate));
					localUnit.cost = task.getCostExceptChildren(new Date(localUnit.startDate), new Date(localUnit.endDate));
					localTaskUnits[index] = localUnit;
				}
				index++;
			}
		}

		TaskCostAndWorkDistribution taskCostDistribution = new TaskCostAndWorkDistribution(task.getStartDate(), task.getEndDate());
		taskCostDistribution.setWork(work);
		taskCostDistribution.setDuration(workDuration);
		taskCostDistribution.setTotalTaskUnits(totalTaskUnits);
		taskCostDistribution.setLocalTaskUnits(localTaskUnits);

		// With no working period no unit exists, so the accrual shifts below, which touch slot 0
		// and slot index - 1, are skipped.
		if (index == 0)
			return taskCostDistribution;
		
		// Only the first "index" slots hold units; the last filled one is at index - 1
		switch (Task.START.equals(task.getAccrual()) ? Accrual.START : Task.END.equals(task.getAccrual()) ? Accrual.END : Accrual.PRORATED) {
			case START:
				totalTaskUnits[0].cost -= task.getFixedCost();
				if (!task.isLeaf()) 
					localTaskUnits[0].cost -= task.getFixedCost();
				taskCostDistribution.setCostAtStart(taskCostDistribution.getCostAtStart() + task.getFixedCost());
				break;
			case END:
				totalTaskUnits[index - 1].cost -= task.getFixedCost();
				if (!task.isLeaf())
					localTaskUnits[index - 1].cost -= task.getFixedCost();
				taskCostDistribution.setCostAtEnd(taskCostDistribution.getCostAtEnd() + task.getFixedCost());
				break;
		}
			
		for (Assignment assignment : task.getAssignments()) {
			// For each assignment accruing at start or end, its resource cost over the whole task
			// span is taken out of the first or last unit and added to the matching total; other
			// accrual values leave the cost in the units.
			switch (assignment.getAccrual()) {
				case START:
					double cost = assignment.getResource().getCost(assignment, task.getStartDate(), task.getEndDate());
					totalTaskUnits[0].cost -= cost;
					if (!task.isLeaf()) 
						localTaskUnits[0].cost -= cost;
					taskCostDistribution.setCostAtStart(taskCostDistribution.getCostAtStart() + cost);
					break;
				case END:
					cost = assignment.getResource().getCost(assignment, task.getStartDate(), task.getEndDate());
					totalTaskUnits[index - 1].cost -= cost;
					if (!task.isLeaf())
						localTaskUnits[index - 1].cost -= cost;
					taskCostDistribution.setCostAtEnd(taskCostDistribution.getCostAtEnd() + cost);
					break;
			}				
		}
		
		return taskCostDistribution;
    }

}
