/*
 * Supplies JasperReports with a single status record for one project task. The constructor counts
 * the resources that have at least one assignment inside the project, by kind and by
 * overallocation. It then walks the task tree from the project down, counting tasks by completion,
 * and finally takes the project task back out of those counts. getFieldValue returns project
 * dates, durations, work and costs formatted as strings, and the counters as plain integers. next
 * returns true only once.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.util.TaskDurationFormat;
import com.raltalin.jpm.util.CompletionFormat;
import com.raltalin.jpm.util.TaskWorkDurationFormat;
import com.raltalin.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectStatusDS implements JRRewindableDataSource {

	/**
	 * -1 before the first next(), which returns true at 0 and false afterwards, giving one record.
	 */
	private int index = -1;
	private DateFormat dateFormat;
	private Task project;
	private int humanResources = 0;
	private int overallocatedResources = 0;
	private int materialResources = 0;
	private int costResources = 0;
	private int totalResources= 0;
	private int notStartedTasks = 0;
	private int inProgressTasks = 0;
	private int completedTasks = 0;
	private int totalTasks = 0;
	
	
	public ProjectStatusDS (Task project) {
		this.project = project;
		this.dateFormat = new SimpleDateFormat(Common.getDateFormat());
		this.resourcesStatus();
		// The walk starts at the project itself, so the project task is counted once in totalTasks
		// and once in one status bucket; the next lines remove it.
		this.tasksStatus(this.project);
		// Subtract virtual container task
		if (this.project.getCompletion() == 0) {
			this.notStartedTasks--;
		} else if (this.project.getCompletion() == 100) {
			this.completedTasks--;
		} else {
			this.inProgressTasks--;
		}
		this.totalTasks--;
	}

	
	public Object getFieldValue(JRField jrField) throws JRException {

		String fieldName = jrField.getName();
		// A new formatter is created on each call; only the two percent-complete fields use it.
		CompletionFormat formatter = new CompletionFormat();

		if (fieldName.equals("LOGO")) {
			return Utils.loadLogo();
		}
		else  if (fieldName.equals("REPORT_DATE")) {
			return dateFormat.format(new Date());
		}
		else if (fieldName.equals("PROJECT_NAME")) {
			return this.project.getName();
		} 
		else if (fieldName.equals("START_DATE")) {
			if (this.project.getStartDate() != null) {
				return dateFormat.format(this.project.getStartDate());
			} else {
				return "";
			}
		}
		else if (fieldName.equals("FINISH_DATE")) {
			if (this.project.getEndDate() != null) {
				return dateFormat.format(this.project.getEndDate());
			} else {
				return "";
			}
		}
		else if (fieldName.equals("ACTUAL_START_DATE")) {
			if (this.project.getActualStartDate() != null) {
				return dateFormat.format(this.project.getActualStartDate());
			} else {
				return "";
			}
		}
		else if (fieldName.equals("ACTUAL_FINISH_DATE")) {
			if (this.project.getActualEndDate() != null) {
				return dateFormat.format(this.project.getActualEndDate());
			} else {
				return "";
			}
		}
		else if (fieldName.equals("SCHEDULED_DURATION")) {
			// Durations are formatted with the project passed in as context, alongside the raw
			// value from the project.
			return TaskDurationFormat.formatDuration(this.project, this.project.getDuration());
		}
		else if (fieldName.equals("REMAINING_DURATION")) {
			return TaskDurationFormat.formatDuration(this.project, this.project.getRemainingWorkingDuration());
		}
		else if (fieldName.equals("ACTUAL_DURATION")) {
			return TaskDurationFormat.formatDuration(this.project, this.project.getActualWorkingDuration());
		}
		else if (fieldName.equals("PERCENT_COMPLETE_DURATION")) {
			return formatter.format(this.project.getCompletion());
		}
		else if (fieldName.equals("SCHEDULED_WORK")) {
			// Work values go through TaskWorkDurationFormat rather than the duration formatter
			// used above.
			return TaskWorkDurationFormat.formatWork(this.project, this.project.getWork());
		}
		else if (fieldName.equals("REMAINING_WORK")) {
			return TaskWorkDurationFormat.formatWork(this.project, this.project.getRemainingWork());
		}
		else if (fieldName.equals("ACTUAL_WORK")) {
			return TaskWorkDurationFormat.formatWork(this.project, this.project.getActualWork());
		}
		else if (fieldName.equals("PERCENT_COMPLETE_WORK")) {
			return formatter.format(this.project.getWorkCompletion());
		}
		else if (fieldName.equals("TOTAL_COST")) {
			// All cost fields use the project's currency unit and return formatted strings.
			return Utils.formatCost(this.project.getCost(), this.project.getCurrencyUnit());
		}
		else if (fieldName.equals("REMAINING_COST")) {
			return Utils.formatCost(this.project.getRemainingCost(), this.project.getCurrencyUnit());
		}
		else if (fieldName.equals("ACTUAL_COST")) {
			return Utils.formatCost(this.project.getActualCost(), this.project.getCurrencyUnit());
		} 
		else if (fieldName.equals("FIXED_COST")) {
			return Utils.formatCost(this.project.getFixedCost(), this.project.getCurrencyUnit());
		} 
		else if (fieldName.equals("BUDGET")) {
			return Utils.formatCost(this.project.getCostBudget(), this.project.getCurrencyUnit());
		}
		else if (fieldName.equals("BUDGET_VARIANCE")) {
			return Utils.formatCost(this.project.getBudgetVariance(), this.project.getCurrencyUnit());
		}
		else if (fieldName.equals("TASKS_NOT_STARTED")) {
			// The counters are autoboxed to Integer, unlike the string values above, so the
			// matching template fields must accept a number.
			return notStartedTasks;
		}
		else if (fieldName.equals("TASKS_IN_PROGRESS")) {
			return inProgressTasks;
		}
		else if (fieldName.equals("TASKS_COMPLETED")) {
			return completedTasks;
		}
		else if (fieldName.equals("TOTAL_TASKS")) {
			return totalTasks;
		}
		else if (fieldName.equals("HUMAN_RESOURCES")) {
			return humanResources;
		}
		else if (fieldName.equals("OVERALLOCATED_RESOURCES")) {
			return overallocatedResources;
		}
		else if (fieldName.equals("MATERIAL_RESOURCES")) {
			return materialResources;
		}
		else if (fieldName.equals("COST_RESOURCES")) {
			return costResources;
		}
		else if (fieldName.equals("TOTAL_RESOURCES")) {
			return totalResources;
		}
		else if (fieldName.equals("APP_SEO_NAME")) {
			return Constants.getApplicationSeoName();
		}
		else if (fieldName.equals("APP_WEBSITE")) {
			return Constants.getApplicationWebsite();
		}
		else return null;
	}


	public boolean next() throws JRException {
		index = index + 1;
		return (index < 1);
	}


	public void moveFirst() throws JRException {

	}	
	
	
	/**
	 * Recursive pre-order walk over getChildList. Each task adds one to totalTasks. Completion 0
	 * counts as not started, below 100 as in progress, and exactly 100 as completed, so a value
	 * above 100 is counted in the total but in no bucket.
	 */
	private void tasksStatus(Task task) {
		this.totalTasks++;
		if (task.getCompletion() == 0) {
			this.notStartedTasks++;
		} else if (task.getCompletion() < 100) {
			this.inProgressTasks++;
		} else if (task.getCompletion() == 100) {
			this.completedTasks++;
		}
		List<Task> tasks = task.getChildList();
		for (Task tsk : tasks) {
			tasksStatus(tsk);
		}
	}
	
	
	/**
	 * Walks every resource of the company and looks for its first assignment whose task
	 * isDescendent of the project. totalResources counts every such resource of any kind, while
	 * the per-kind counters only cover the three known kinds.
	 */
	private void resourcesStatus() {
		Company company = this.project.getCompany();
		List<Resource> resources=company.getResources();
		for (Resource r : resources) {
			List<Assignment> assignments = r.getAssignments();
			for (Assignment a : assignments) {
				if (a.getTask().isDescendent(project)) {
					totalResources++;
					if (r instanceof HumanResource) {
						humanResources++;
						HumanResource hr = (HumanResource) r;
						// Overallocation is checked only for human resources.
						if (hr.isOverallocated()) {
							overallocatedResources++;
						}
					} else if (r instanceof MaterialResource) {
						materialResources++;
					} else if (r instanceof CostResource) {
						costResources++;
					}
					// Stops at the first matching assignment, so a resource with several
					// assignments in the project is counted once.
					break;
				}
			}
		}
	}

}
