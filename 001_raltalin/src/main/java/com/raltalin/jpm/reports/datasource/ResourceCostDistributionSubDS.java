/*
 * Supplies the cell grid of a cost distribution subreport to JasperReports. Each resource gets one
 * summary row followed by one row per assignment, and each row gets one column per bottom-tier
 * date interval. next counts cells up to rows times intervals. getFieldValue serves the fields of
 * the current cell and, only when VALUE is read, moves the shared cursor (resourceIndex,
 * taskIndex, bottomTierIndex, topTierIndex) to the next cell, so fields read after VALUE in a
 * record describe the following cell. The cost shown depends on costType and on whether the
 * resource is a HumanResource.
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

public class ResourceCostDistributionSubDS extends TimeDistributionSubDS{
	private List<Resource> resourceList;
	/**
	 * Position of the current resource in resourceList; it is incremented only after the last
	 * interval of that resource's last row has been served.
	 */
	private int resourceIndex;
	/**
	 * Total row count used by next; it is fixed in the constructor, so assignments added or
	 * removed afterwards do not change it.
	 */
	private int rows;
	
	private String costType;
	private boolean showProjectColumn;

	public ResourceCostDistributionSubDS(Task project, List<Resource> resourceList, List<Date> topDates, List<Date> bottomDates, TextFormatter topFormatter, TextFormatter bottomFormatter, String costType){
		super(project, topDates, bottomDates, topFormatter, bottomFormatter);
		// -1 selects the resource's own summary row; values from 0 select the resource's
		// assignments in order.
		taskIndex = -1;
		resourceIndex = 0;
		this.resourceList = resourceList;
		rows = 0;

		this.costType = costType;
		
		// one row per resource plus one row per assignment
		for(Resource r : this.resourceList){
			rows++;
			rows += r.getAssignmentNumber(false);
		}
	}

	public Object getFieldValue(JRField jrField) throws JRException{
		String fieldName = jrField.getName();
		Resource resource = resourceList.get(resourceIndex);
		Assignment assignment = null;
		Task task = null;
		// On an assignment row the task comes from the assignment at taskIndex; on a summary row
		// assignment and task stay null, which the branches below use to tell the two row kinds
		// apart.
		if(taskIndex != -1){
			assignment = resource.getAssignmentAt(taskIndex, false);
			task = assignment.getTask();
		}
		
		if(fieldName.equals("TASK_NAME")){
			if(task == null)
				return resource.getName();
			else{
				// Assignment rows are indented by five spaces under their resource; the project
				// task is appended only after setShowProjectColumn(true).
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
			// Appending resourceIndex keeps the ids of one task distinct when it is assigned to
			// several resources.
			if(task == null)
				return resource.getId();
			else
				return task.getId() + "-" + resourceIndex;
		}else if(fieldName.equals("TASK_CURRENCY")){
			// Summary rows take the currency from the root task of the resource's owner and fall
			// back to an empty string for an empty resource; assignment rows use the root task of
			// the task's company.
			if(task == null)
				if(!resource.isEmpty())
					return resource.getOwner().getRootTask().getCurrencyUnit();
				else
					return "";
			else
				return task.getCompany().getRootTask().getCurrencyUnit();
		}else if(fieldName.equals("VALUE")){
			Date startDate = bottomDates.get(bottomTierIndex);
			Date finishDate = bottomDates.get(bottomTierIndex + 1);
			// Stays null for an empty resource or for a costType matched by none of the checks
			// below.
			Double value = null;

			if(task == null){
				if(!resource.isEmpty()){
					if(resource instanceof HumanResource){
						HumanResource humanResource = (HumanResource)resource;
						// Work is computed for this interval before any cost getter reads it.
						humanResource.computeWork(startDate, finishDate);

						if(costType.equals(TimesheetChartDataType.TOTAL.getName())){
							Double overtimeCost = humanResource.getOvertimeCost(startDate, finishDate, false);
							Double standardCost = humanResource.getStandardCost(startDate, finishDate, false);
							Double cost = null;
							
							// TOTAL adds standard and overtime cost while skipping a missing part:
							// 100.0 and null give 100.0, null and 25.0 give 25.0, and only two
							// nulls leave the total null.
							if(standardCost != null)
								cost = standardCost;
							
							if(overtimeCost != null){
								if(cost != null){
									cost += overtimeCost;
								}else{
									cost = overtimeCost;
								}
							}
							
							value = cost;
						}else if(costType.equals(TimesheetChartDataType.ACTUAL.getName())){
							value = (humanResource).getActualCost(startDate, finishDate, false);
						}

						// REMAINING and OVERTIME are tested as separate ifs after the TOTAL/ACTUAL
						// pair; for a human resource, OVERTIME is the overtime cost alone, whereas
						// TOTAL adds it to the standard cost.
						if(costType.equals(TimesheetChartDataType.REMAINING.getName())){
							value = (humanResource).getRemainingCost(startDate, finishDate, false);
						}
						
						if(costType.equals(TimesheetChartDataType.OVERTIME.getName())){
							value = (humanResource).getOvertimeCost(startDate, finishDate, false);
						}
					}else{
						if(costType.equals(TimesheetChartDataType.TOTAL.getName())){
							value = resource.getCost(startDate, finishDate, false);
						}else if(costType.equals(TimesheetChartDataType.ACTUAL.getName())){
							value = resource.getActualCost(startDate, finishDate, false);
						}
						if(costType.equals(TimesheetChartDataType.REMAINING.getName())){
							value = resource.getRemainingCost(startDate, finishDate, false);
						}
						if(costType.equals(TimesheetChartDataType.OVERTIME.getName())){
							// Resources that are not a HumanResource get no overtime figure, so
							// OVERTIME yields null for them.
							value = null;
						}
					}
				}
			}else{
				if(resource instanceof HumanResource){
					HumanResource humanResource = (HumanResource)resource;
					// Interval work for the assignment is computed first, passing the task's
					// completion date, before the per-assignment cost getters read it.
					assignment.computeIntervalWork(startDate,
							finishDate,
							assignment.getTask().getCompletionDate());

					if(costType.equals(TimesheetChartDataType.TOTAL.getName())){
						Double overtimeCost = humanResource.getOvertimeCost(assignment, startDate, finishDate);
						Double standardCost = humanResource.getStandardCost(assignment, startDate, finishDate);
						Double cost = null;
						
						if(standardCost != null)
							cost = standardCost;
						
						if(overtimeCost != null){
							if(cost != null){
								cost += overtimeCost;
							}else{
								cost = overtimeCost;
							}
						}
						
						value = cost;
					}else if(costType.equals(TimesheetChartDataType.ACTUAL.getName())){
						value = (humanResource).getActualCost(assignment, startDate, finishDate);
					}
					if(costType.equals(TimesheetChartDataType.REMAINING.getName())){
						value = (humanResource).getRemainingCost(assignment, startDate, finishDate);
					}
					if(costType.equals(TimesheetChartDataType.OVERTIME.getName())){
						value = (humanResource).getOvertimeCost(assignment, startDate, finishDate);
					}
				}else{
					if(costType.equals(TimesheetChartDataType.TOTAL.getName())){
						value = resource.getCost(assignment, startDate, finishDate);
					}else if(costType.equals(TimesheetChartDataType.ACTUAL.getName())){
						value = resource.getActualCost(assignment, startDate, finishDate);
					}
					if(costType.equals(TimesheetChartDataType.REMAINING.getName())){
						value = resource.getRemainingCost(assignment, startDate, finishDate);
					}
					if(costType.equals(TimesheetChartDataType.OVERTIME.getName())){
						value = null;
					}
				}
			}

			// move to the next cell; after the last bottom tier continue with the next row
			if(bottomTierIndex == (bottomDates.size() - 2)){
				// The last interval is index size-2 because interval i spans dates i and i+1. A
				// resource with 2 assignments passes taskIndex -1, 0 and 1, then moves on. A
				// resource with none compares -1 with -1 and moves on straight after its summary
				// row.
				if(taskIndex == (resource.getAssignmentNumber(false) - 1)){
					taskIndex = -1;
					resourceIndex++;
				}else{
					taskIndex++;
				}
				bottomTierIndex = 0;
				topTierIndex = 0;
			}else{
				// The top tier advances once its next start date is not after the end of the
				// current bottom interval. With top dates Jan 1 and Feb 1, the bottom interval
				// ending Feb 1 triggers the step, so the following cell is labelled with February.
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
		// Each row has bottomDates.size()-1 intervals; 4 rows over 5 bottom dates give 16 cells,
		// one per read of VALUE.
		return (index < rows * (bottomDates.size() - 1));
	}

	/**
	 * Only changes the TASK_NAME text of assignment rows.
	 */
	public void setShowProjectColumn(boolean showProjectColumn){
		this.showProjectColumn = showProjectColumn;
	}
}
