/*
 * Answers JasperReports field requests for a single task in a one-row main report, the header part
 * of the task details report. Each field name maps to a task property, formatted for display.
 * Dates use the UI date pattern and come back as an empty string when unset. Percentages use
 * CompletionFormat, and the milestone and work-driven flags become localized yes/no text. The
 * project task supplies the project name and the context for formatting total work.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.constraint.ConstraintManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.util.CompletionFormat;
import com.raltalin.jpm.ui.component.util.TaskDurationFormat;
import com.raltalin.jpm.ui.component.util.TaskWorkDurationFormat;
import com.raltalin.jpm.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class TaskDetailsMainReportDS implements JRRewindableDataSource {

    private Task task;
    private Task project;
    /**
     * -1 before the single row. next() returns true once.
     */
    private int index = -1;
    private DateFormat dateFormat;

    public TaskDetailsMainReportDS(Task project, Task task) {
        this.project = project;
        this.task = task;
        dateFormat = new SimpleDateFormat(UIManager.getInstance().
                getDateFormat());
    }

    public Object getFieldValue(JRField field) throws JRException {
        String name = field.getName();
        CompletionFormat completionFormat = new CompletionFormat();
        if (name.equals("LOGO")) {
            return Utils.loadLogo();
        } else if (name.equals("REPORT_DATE")) {
            return dateFormat.format(new Date());
        } else if (name.equals("PROJECT_NAME")) {
            return project.getName();
        } else if (name.equals("TASK_NAME")) {
            return task.getName();
        } else if (name.equals("TASK_ID")) {
            return task.getId();
        } else if (name.equals("DURATION")) {
            // Duration is formatted against the task itself, while TOTAL_WORK below is formatted
            // against the project.
            return TaskDurationFormat.formatDuration(task,
                    task.getWorkingDuration());
        } else if (name.equals("TOTAL_WORK")) {
            return TaskWorkDurationFormat.formatWork(project, task.getWork());
        } else if (name.equals("START_DATE")) {
            if (task.getStartDate() != null) {
                return dateFormat.format(task.getStartDate());
            } else {
                return "";
            }
        } else if (name.equals("END_DATE")) {
            if (task.getEndDate() != null) {
                return dateFormat.format(task.getEndDate());
            } else {
                return "";
            }
        } else if (name.equals("CALENDAR")) {
            // Reads the name from the calendar that getUsedCalendar returns for this task.
            return task.getUsedCalendar().getName();
        } else if (name.equals("DEADLINE")) {
            if (task.getDeadlineDate() != null) {
                return dateFormat.format(task.getDeadlineDate());
            } else {
                return "";
            }
        } else if (name.equals("CONSTRAINT_TYPE")) {
            // The constraint type text comes from ConstraintManager. CONSTRAINT_DATE reads the
            // same constraint's date and blanks it when unset.
            return ConstraintManager.getConstraintType(task.getConstraint());
        } else if (name.equals("CONSTRAINT_DATE")) {
            if (task.getConstraint().getDate() != null) {
                return dateFormat.format(task.getConstraint().getDate());
            } else {
                return "";
            }
        } else if (name.equals("%COMPLETE")) {
            return completionFormat.format(task.getCompletion());
        } else if (name.equals("%WORK_COMPLETE")) {
            return completionFormat.format(task.getWorkCompletion());
        } else if (name.equals("MILESTONE")) {
            if (task.isMilestone()) {
                // Both flags use the same localized yes/no texts from the reports bundle.
                return I18nTexts.I18N_REPORTS.getString("taskDetails.yes");
            } else {
                return I18nTexts.I18N_REPORTS.getString("taskDetails.no");
            }
        } else if (name.equals("WORK_DRIVEN")) {
            if (task.isWorkDriven()) {
                return I18nTexts.I18N_REPORTS.getString("taskDetails.yes");
            } else {
                return I18nTexts.I18N_REPORTS.getString("taskDetails.no");
            }
        } else if (name.equals("NOTES")) {
            // Notes are passed through unchanged.
            return task.getNotes();
        } else if (name.equals("APP_SEO_NAME")) {
            return "Planwise Project Management Software";
        } else if (name.equals("APP_WEBSITE")) {
            return "www.planwise.example";
        }

        // Unknown field names return null.
        return null;
    }

    public boolean next() throws JRException {
        index++;
        // One row only: the second call and every later call return false.
        return (index < 1);
    }

    public void moveFirst() throws JRException {
        // do nothing
    }
}
