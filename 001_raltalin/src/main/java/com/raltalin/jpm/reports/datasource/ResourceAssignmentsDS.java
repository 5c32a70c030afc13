/*
 * Feeds a JasperReports report with one record per assignment of a given resource. Header fields
 * such as the logo, report date and resource are answered before any assignment is read. Every
 * other field reads the assignment at the current index, which next() advances through the list
 * captured in the constructor.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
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

public class ResourceAssignmentsDS implements JRRewindableDataSource {

	/**
	 * Starts at -1, so the first next() moves to 0, the first assignment; the header fields above
	 * are answered first.
	 */
	private int index = -1;
	private DateFormat dateFormat;
	private Task project;
	private Resource resource;
	private List<Assignment> assignments;
	
	
	public ResourceAssignmentsDS (Task project, Resource resource) {
		this.project = project;
		this.resource = resource;
		this.dateFormat = new SimpleDateFormat(Common.getDateFormat());
		// Fetched once, so next() and getFieldValue index into the same list for the whole fill.
		this.assignments = resource.getAssignments();
	}

	
	public Object getFieldValue(JRField jrField) throws JRException {

		String fieldName = jrField.getName();
		CompletionFormat formatter = new CompletionFormat();
		if (fieldName.equals("LOGO")) {
			return Utils.loadLogo();
		}
		else  if (fieldName.equals("REPORT_DATE")) {
			return dateFormat.format(new Date());
		}
		else if (fieldName.equals("RESOURCE")) {
			return this.resource;
		}
		else if (fieldName.equals("APP_SEO_NAME")) {
			return Constants.getApplicationSeoName();
		}
		else if (fieldName.equals("APP_WEBSITE")) {
			return Constants.getApplicationWebsite();
		}

		// Row fields need next() to have returned true first; at index -1, List.get throws
		// IndexOutOfBoundsException under the List contract.
		Assignment assignment = assignments.get(index);
		if (fieldName.equals("ID")) {
			return assignment.getTask().getId();
		} 
		else if (fieldName.equals("TASK_NAME")) {
			return assignment.getTask().getName();
		}
		else if (fieldName.equals("START_DATE")) {
			if (assignment.getTask().getStartDate() != null) {
				return dateFormat.format(assignment.getTask().getStartDate());
			} else {
				// A missing date gives null here, so the template decides how to show it.
				return null;
			}
		}
		else if (fieldName.equals("END_DATE")) {
			if (assignment.getTask().getEndDate() != null) {
				return dateFormat.format(assignment.getTask().getEndDate());
			} else {
				return null;
			}
		}
		else if (fieldName.equals("WORK")) {
			// Work is formatted against the project passed to the constructor, not the task's own
			// project.
			return TaskWorkDurationFormat.formatWork(this.project, assignment.getWork());
		}
		else if (fieldName.equals("%COMPLETE")) {
			// Percent complete is actual work × 100 / work; for example, 6 of 8 gives 75. Zero
			// work returns "", avoiding an infinite or NaN ratio.
			if (assignment.getWork() != 0) {
				double complete = assignment.getActualWork() * 100.0 / assignment.getWork();
				return formatter.format(complete);
			}
			return "";
		}
		else if (fieldName.equals("DEADLINE_DATE")) {
			if (assignment.getTask().getDeadlineDate() != null) {
				return dateFormat.format(assignment.getTask().getDeadlineDate());
			} else {
				return null;
			}
		}
		else if (fieldName.equals("UNITS")) {
			// Units are returned raw and unformatted.
			return assignment.getUnits();
		}
		else if (fieldName.equals("PROJECT")) {
			// Returns the project task of the assignment's task, which may differ from
			// this.project.
			return assignment.getTask().getProjectTask();
		}
		return null;
	}

	
	public void moveFirst() throws JRException {
		
	}

	
	public boolean next() throws JRException {
		index = index + 1;
		// With an empty list, the first call returns false (index 0 is not below 0).
		return (index < assignments.size());
	}
}
