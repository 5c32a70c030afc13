/*
 * Supplies the cell grid of the task cost distribution subreport to JasperReports: one row per
 * task in the project's task list and one column per bottom-tier interval. next counts tasks times
 * intervals. Each read of VALUE computes the task's cost for the current interval and then moves
 * taskIndex, bottomTierIndex and topTierIndex on to the next cell, so the other fields of a record
 * must be read before VALUE.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.common.gwt.time.TextFormatter;
import com.raltalin.jpm.core.Task;

import java.util.Date;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class TaskCostDistributionSubDS extends TimeDistributionSubDS{
	private List<Task> taskList;

	public TaskCostDistributionSubDS(Task project, List<Date> topDates, List<Date> bottomDates, TextFormatter topFormatter, TextFormatter bottomFormatter){
		super(project, topDates, bottomDates, topFormatter, bottomFormatter);
		taskList = project.getTaskList(false, false, false);
	}

	// indentation derived from the length of the outline number
	private String getSpaces(int no){
		StringBuffer sb = new StringBuffer();
		// Two spaces per character beyond the second: outline number "1.2.3" has length 5 and
		// gives 6 spaces, while "1" or "12" give none.
		for(int i=0; i<no-2; i++)
			sb = sb.append("  ");
		return sb.toString();
	}

	public Object getFieldValue(JRField jrField) throws JRException{
		String fieldName = jrField.getName();
		Task task = taskList.get(taskIndex);

		if(fieldName.equals("TASK_NAME")){
			return getSpaces(task.getOutlineNumber().length()) + "   " + task.getName();
		}else if(fieldName.equals("TOP_TIER")){
			String dateString = topFormatter.getText(topDates.get(topTierIndex));
			return dateString;
		}else if(fieldName.equals("BOTTOM_TIER")){
			String dateString = bottomFormatter.getText(bottomDates.get(bottomTierIndex));
			return dateString;
		}else if(fieldName.equals("TASK_ID")){
			return task.getId();
		}else if(fieldName.equals("TASK_CURRENCY")){
			return task.getCompany().getRootTask().getCurrencyUnit();
		}else if(fieldName.equals("VALUE")){
			Date startDate = bottomDates.get(bottomTierIndex);
			Date finishDate = bottomDates.get(bottomTierIndex + 1);
			Double value = null;

			// Empty and external tasks get null in every interval.
			if(!task.isEmpty() && !task.isExternal()){
				if(task.isMilestone()){
					Date milestoneStart = task.getStartDate();
					// A milestone shows its cost only in the interval whose half-open range
					// [start, finish) contains its start date.
					if(!milestoneStart.before(startDate) && milestoneStart.before(finishDate))
						value = task.getCost(startDate, finishDate);
				}else{
					double cost = task.getCost(startDate, finishDate);
					boolean display = false;
					// A zero cost is still shown when the task has working time in the interval,
					// so 0.0 marks active intervals and null marks idle ones.
					if(cost != 0.0){
						display = true;
					}else{
						if(task.getWorkingDuration(startDate, finishDate) != 0)
							display = true;
					}

					if(display){
						value = cost;
					}
				}
			}

			// move to the next cell; after the last bottom tier continue with the next task
			if(bottomTierIndex == (bottomDates.size() - 2)){
				// Each task has a single row, so wrapping just moves to the next task and back to
				// the first interval.
				taskIndex++;
				bottomTierIndex = 0;
				topTierIndex = 0;
			}else{
				if(topTierIndex < (topDates.size() - 1)){
					if(!topDates.get(topTierIndex + 1).after(bottomDates.get(bottomTierIndex + 1)))
						topTierIndex++;
				}
				bottomTierIndex++;
			}

			return value;
		}

		return null;
	}

	public boolean next() throws JRException{
		index++;
		return (index < taskList.size() * (bottomDates.size() - 1));
	}
}
