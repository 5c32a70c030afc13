/*
 * Supplies the cell grid of the work distribution subreport to JasperReports: one summary row per
 * resource followed by one row per assignment, with one column per bottom-tier interval. next
 * counts rows times intervals, and reading VALUE moves the shared cursor to the next cell, so the
 * other fields of a record must be read before VALUE. Every non-empty summary row and every
 * assignment row casts its resource to HumanResource to reach the work getters.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.common.gwt.time.TextFormatter;
import com.raltalin.jpm.common.gwt.time.TimesheetChartDataType;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;

import java.util.Date;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ResourceWorkDistributionSubDS extends TimeDistributionSubDS{
	private List<Resource> resourceList;
	/**
	 * Index of the current resource; together with taskIndex it selects the row, with taskIndex -1
	 * meaning the resource's summary row.
	 */
	private int resourceIndex;
	private int rows;
	
	private String workType;
	private boolean showProjectColumn;

	public ResourceWorkDistributionSubDS(Task project, List<Resource> resourceList, List<Date> topDates, List<Date> bottomDates, TextFormatter topFormatter, TextFormatter bottomFormatter, String workType){
		super(project, topDates, bottomDates, topFormatter, bottomFormatter);
		// Start on the first resource's summary row.
		taskIndex = -1;
		resourceIndex = 0;
		this.resourceList = resourceList;
		rows = 0;

		this.workType = workType;
		
		// one row per resource plus one row per assignment
		for(Resource resource : this.resourceList){
			rows++;
			rows += resource.getAssignmentNumber(false);
		}
	}

	public Object getFieldValue(JRField jrField) throws JRException{
		String fieldName = jrField.getName();
		Resource resource = resourceList.get(resourceIndex);
		Assignment assignment = null;
		Task task = null;
		if(taskIndex != -1){
			assignment = resource.getAssignmentAt(taskIndex, false);
			task = assignment.getTask();
		}

		if(fieldName.equals("TASK_NAME")){
			if(task == null)
				return resource.getName();
			else{
				if(showProjectColumn)
					return "     " + task.getName() + "; " + task.getProjectTask();
				else
					return "     " + task.getName();
			}
		}else if(fieldName.equals("TOP_TIER")){
			String dateString = topFormatter.getText(topDates.get(topTierIndex));
			return dateString;
		}else if(fieldName.equals("BOTTOM_TIER")){
			String dateString = bottomFormatter.getText(bottomDates.get(bottomTierIndex));
			return dateString;
		}else if(fieldName.equals("TASK_ID")){
			// The resourceIndex suffix separates rows of one task assigned to several resources.
			if(task == null)
				return resource.getId();
			else
				return task.getId() + "-" + resourceIndex;
		}else if(fieldName.equals("VALUE")){
			Date startDate = bottomDates.get(bottomTierIndex);
			Date finishDate = bottomDates.get(bottomTierIndex + 1);
			// Starts at zero, so an empty resource or an unmatched workType yields 0 rather than
			// null.
			Long value = new Long(0);

			if(task == null){
				if(!resource.isEmpty()){
					HumanResource humanResource = (HumanResource)resource;
					humanResource.computeWork(startDate, finishDate);

					// ASSIGNED is standard plus overtime work; for example, 28800 standard and
					// 3600 overtime give 32400.
					if(workType.equals(TimesheetChartDataType.ASSIGNED.getName())){
						value = humanResource.getStandardWork(startDate, finishDate, false);
						long overtimeWork = humanResource.getOvertimeWork(startDate, finishDate, false);
						value += overtimeWork;
					}else if(workType.equals(TimesheetChartDataType.ACTUAL.getName())){
						value = (humanResource).getActualWork(startDate, finishDate, false);
					}else if(workType.equals(TimesheetChartDataType.REMAINING.getName())){
						value = (humanResource).getRemainingWork(startDate, finishDate, false);
					}else if(workType.equals(TimesheetChartDataType.OVERTIME.getName())){
						value = (humanResource).getOvertimeWork(startDate, finishDate, false);
					}
				}
			}else{
				HumanResource humanResource = (HumanResource)resource;
				// Interval figures are computed first, bounded by the task's completion date, and
				// the interval getters below then read them back from the assignment alone.
				assignment.computeIntervalWork(startDate,
						finishDate,
						assignment.getTask().getCompletionDate());

				if(workType.equals(TimesheetChartDataType.ASSIGNED.getName())){
					value = (humanResource).getIntervalStandardWork(assignment);
					long overtimeWork = (humanResource).getIntervalOvertimeWork(assignment);
					value += overtimeWork;
				}else if(workType.equals(TimesheetChartDataType.ACTUAL.getName())){
					value = (humanResource).getIntervalActualWork(assignment);
				}else if(workType.equals(TimesheetChartDataType.REMAINING.getName())){
					value = (humanResource).getIntervalRemainingWork(assignment);
				}else if(workType.equals(TimesheetChartDataType.OVERTIME.getName())){
					value = (humanResource).getIntervalOvertimeWork(assignment);
				}
			}

			// move to the next cell; after the last bottom tier continue with the next row
			if(bottomTierIndex == (bottomDates.size() - 2)){
				// A resource without assignments compares -1 with -1 here and moves on right after
				// its summary row.
				if(taskIndex == (resource.getAssignmentNumber(false) - 1)){
					taskIndex = -1;
					resourceIndex++;
				}else{
					taskIndex++;
				}
				bottomTierIndex = 0;
				topTierIndex = 0;
			}else{
				// The top-tier label steps forward as soon as the next top date is not after the
				// end of the current bottom interval.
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
		// Each row has bottomDates.size()-1 intervals; 6 rows over 5 dates give 24 cells.
		return (index < rows * (bottomDates.size() - 1));
	}

	/**
	 * Only changes TASK_NAME on assignment rows, which then show the project task after a
	 * semicolon.
	 */
	public void setShowProjectColumn(boolean showProjectColumn){
		this.showProjectColumn = showProjectColumn;
	}
}
