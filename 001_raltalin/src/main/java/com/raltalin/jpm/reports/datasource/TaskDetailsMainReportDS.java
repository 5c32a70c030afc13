/*
 * Exposes one task's details as a single-record JasperReports data source. next returns true
 * exactly once, when index moves from -1 to 0, and getFieldValue maps each field name to a
 * formatted value of the task, or of the project and application for the header fields. Dates use
 * a SimpleDateFormat built from Common.getDateFormat at construction. Duration goes through
 * TaskDurationFormat, work through TaskWorkDurationFormat with the project, and completion values
 * through CompletionFormat. Unknown field names yield null.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.constraint.ConstraintManager;
import com.raltalin.jpm.core.util.TaskDurationFormat;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.CompletionFormat;
import com.raltalin.jpm.util.TaskWorkDurationFormat;
import com.raltalin.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class TaskDetailsMainReportDS implements JRRewindableDataSource{
	private Task task;
	private Task project;
	/**
	 * -1 before the first call to next, so that call lands on the single record.
	 */
	private int index = -1;
	private DateFormat dateFormat;

	public TaskDetailsMainReportDS(Task project, Task task){
		this.project = project;
		this.task = task;
		
		dateFormat = new SimpleDateFormat(Common.getDateFormat());
	}

	public Object getFieldValue(JRField jrField) throws JRException{
		String fieldName = jrField.getName();
		// A new CompletionFormat is built on every field read, whichever field is requested.
		CompletionFormat cf = new CompletionFormat();

		if(fieldName.equals("LOGO")){
			return Utils.loadLogo();
		}else if(fieldName.equals("REPORT_DATE")){
			return dateFormat.format(new Date());
		}else if(fieldName.equals("PROJECT_NAME")){
			return project.getName();
		}else if(fieldName.equals("TASK_NAME")){
			return task.getName();
		}else if(fieldName.equals("TASK_ID")){
			return task.getId();
		}else if(fieldName.equals("DURATION")){
			return TaskDurationFormat.formatDuration(task, task.getDuration());
		}else if(fieldName.equals("TOTAL_WORK")){
			return TaskWorkDurationFormat.formatWork(project, task.getWork());
		}else if(fieldName.equals("START_DATE")){
			// Unset dates become an empty string rather than null, and the same holds for the end,
			// deadline and constraint dates.
			if(task.getStartDate() != null){
				return dateFormat.format(task.getStartDate());
			}else{
				return "";
			}
		}else if(fieldName.equals("END_DATE")){
			if(task.getEndDate() != null){
				return dateFormat.format(task.getEndDate());
			}else{
				return "";
			}
		}else if(fieldName.equals("CALENDAR")){
			return task.getSpecialCalendar().getName();
		}else if(fieldName.equals("DEADLINE")){
			if(task.getDeadlineDate() != null){
				return dateFormat.format(task.getDeadlineDate());
			}else{
				return "";
			}
		}else if(fieldName.equals("CONSTRAINT_TYPE")){
			return ConstraintManager.getConstraintType(task.getConstraint());
		}else if(fieldName.equals("CONSTRAINT_DATE")){
			if(task.getConstraint().getDate() != null){
				return dateFormat.format(task.getConstraint().getDate());
			}else{
				return "";
			}
		}else if(fieldName.equals("%COMPLETE")){
			// Completion values are boxed to Double before formatting.
			return cf.format(Double.valueOf(task.getCompletion()));
		}else if(fieldName.equals("%WORK_COMPLETE")){
			return cf.format(Double.valueOf(task.getWorkCompletion()));
		}else if(fieldName.equals("MILESTONE")){
			// Boolean flags are rendered with the localized yes/no texts from the reports bundle.
			if(task.isMilestone()){
				return I18nTexts.I18N_REPORTS.getString("taskDetails.yes");
			}else{
				return I18nTexts.I18N_REPORTS.getString("taskDetails.no");
			}
		}else if(fieldName.equals("WORK_DRIVEN")){
			if(task.isWorkDriven()){
				return I18nTexts.I18N_REPORTS.getString("taskDetails.yes");
			}else{
				return I18nTexts.I18N_REPORTS.getString("taskDetails.no");
			}
		}else if(fieldName.equals("NOTES")){
			return task.getNotes();
		}else if(fieldName.equals("APP_SEO_NAME")){
			return Constants.getApplicationSeoName();
		}else if(fieldName.equals("APP_WEBSITE")){
			return Constants.getApplicationWebsite();
		}
		return null;
	}

	public boolean next() throws JRException{
		index++;
		// Allows exactly one record: index -1 becomes 0 and passes, and the next call reaches 1
		// and stops.
		return (index < 1);
	}

	public void moveFirst() throws JRException{
	}
}
