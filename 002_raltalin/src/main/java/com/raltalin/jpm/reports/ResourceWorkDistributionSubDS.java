/*
 * Feeds a JasperReports subreport one cell per row and bottom-tier time slot. The rows are each
 * human resource followed by one row per assignment. next() only counts cells against the
 * precomputed total. getFieldValue works out the current resource and assignment from
 * resourceIndex and taskIndex, formats the two tier labels, and computes the work amount chosen by
 * workType. The cursors move forward only inside the VALUE branch, so any field read after VALUE
 * in the same record sees the next cell.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.reports.datasource.TimeDistributionSubDS;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRenderer;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.TextFormatter;

import java.util.Date;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Data source for resource work distribution report subreport.
 */
public class ResourceWorkDistributionSubDS extends TimeDistributionSubDS {
	private List<HumanResource> resourceList;
	private int resourceIndex;
	private int rows;
	private String workType;
	private boolean showProjectColumn;
	
	/**
	 * rows counts one summary row per resource plus one per assignment, so two resources with 3
	 * and 0 assignments give 5 rows. A taskIndex of -1 marks the resource's own summary row.
	 */
	public ResourceWorkDistributionSubDS(Task project, List<HumanResource> resources, TimeScaleRenderer topTier, TimeScaleRenderer bottomTier, String workType) {
		super(project, topTier, bottomTier);
		taskIndex = -1;
		resourceIndex = 0;
		resourceList = resources;
		rows = 0;
		this.workType = workType;
		for(Resource r : resourceList) {
			rows++;
			rows = rows + r.getAssignmentNumber(false);
		}
	}
	
	public void setShowProjectColumn(boolean showProjectColumn) {
		this.showProjectColumn = showProjectColumn;
	}
	
	@Override
	public Object getFieldValue(JRField jrField) throws JRException {
		String fieldName = jrField.getName();
		Resource resource = resourceList.get(resourceIndex);
		Assignment assignment = null;
		Task task = null;
		// Any other taskIndex picks an assignment of the current resource, and that row shows its
		// task.
		if (taskIndex != -1) {
			assignment = resource.getAssignmentAt(taskIndex, false);
			task = assignment.getTask();
		}
		
		if (fieldName.equals("TASK_NAME")) {
			if (task == null) {
				return resource.getName();
			} else {
				if (showProjectColumn) {
					// The five leading spaces indent assignment rows under their resource row.
					return "     " + task.getName() + "; " + task.getProjectTask();
				} else {
					return "     " + task.getName();
				}
			}
		} else if (fieldName.equals("TOP_TIER")) {
			TextFormatter textFormatter = topTier.getTextFormatter();
			String text = textFormatter.getText(topDates[topTierIndex]);
			return text;
		} else if (fieldName.equals("BOTTOM_TIER")) {
			TextFormatter textFormatter = bottomTier.getTextFormatter();
			String text = textFormatter.getText(bottomDates[bottomTierIndex]);
			return text;
		} else if (fieldName.equals("TASK_ID")) {
			if (task == null) {
				return resource.getId();
			} else {
				// Appending resourceIndex keeps the IDs distinct when one task appears under
				// several resources.
				return task.getId() + "-" + resourceIndex;
			}
		} else if (fieldName.equals("VALUE")) {
			Date start = bottomDates[bottomTierIndex];
			// Each cell runs from its bottom date to the next one, so bottomDates holds one more
			// boundary than there are slots.
			Date end = bottomDates[bottomTierIndex + 1];
			Long value = new Long(0);
			
			if (task == null) {
				// A resource with no work leaves the value at zero.
				if (!resource.isEmpty()) {
					HumanResource hr =  (HumanResource) resource;
					hr.computeWork(start, end);
					
					if (workType.equals(ResourceWorkDistribution.ASSIGNED_WORK)) {
						long standardWork  = hr.getStandardWork(start, end, false);
						long overtimeWork = hr.getOvertimeWork(start, end, false);
						value = standardWork + overtimeWork;
					} else if (workType.equals(ResourceWorkDistribution.ACTUAL_WORK)) {
						value = hr.getActualWork(start, end, false);
					} else if (workType.equals(ResourceWorkDistribution.REMAINING_WORK)) {
						value = hr.getRemainingWork(start, end, false);
					} else if (workType.equals(ResourceWorkDistribution.OVERTIME_WORK)) {
						value = hr.getOvertimeWork(start, end, false);
					}					
				}
			} else {
				HumanResource hr =  (HumanResource) resource;
				assignment.computeIntervalWork(start, end, assignment.getTask().getCompletionDate());
				
				if (workType.equals(ResourceWorkDistribution.ASSIGNED_WORK)) {					
					long standardWork = hr.getIntervalStandardWork(assignment);
					long overtimeWork = hr.getIntervalOvertimeWork(assignment);
					value = standardWork + overtimeWork;
				} else if (workType.equals(ResourceWorkDistribution.ACTUAL_WORK)) {					
					value = hr.getIntervalActualWork(assignment);					
				} else if (workType.equals(ResourceWorkDistribution.REMAINING_WORK)) {
					value = hr.getIntervalRemainingWork(assignment);					
				} else if (workType.equals(ResourceWorkDistribution.OVERTIME_WORK)) {
					value = hr.getIntervalOvertimeWork(assignment);					
				}	
			}
			
			// Index length - 2 is the last slot of the row, so with 5 bottom dates, slot 3 ends
			// the row. The cursor then moves to the next assignment, or after the last one to the
			// next resource's summary row, and both tiers restart at slot 0.
			if (bottomTierIndex == bottomDates.length - 2) {
				if(taskIndex == resource.getAssignmentNumber(false) - 1) {
					taskIndex = -1;
					resourceIndex++;
				} else {
					taskIndex ++;
				}
				bottomTierIndex = 0;
				topTierIndex = 0;
			} else {
				// The top tier moves forward once its next boundary is not after the end of the
				// current bottom slot.
				if((topTierIndex < topDates.length - 1) && (!topDates[topTierIndex + 1].after(bottomDates[bottomTierIndex + 1]))) {
					topTierIndex++;
				} 		    				
				bottomTierIndex++;
			}
			
			return value;
		}
		return null;
	}
	
	@Override
	public boolean next() throws JRException {
		index++;		
		// The total number of records is rows times slots, so 5 rows with 5 bottom dates give 20
		// cells.
		return (index < rows * (bottomDates.length - 1));
	}
}
