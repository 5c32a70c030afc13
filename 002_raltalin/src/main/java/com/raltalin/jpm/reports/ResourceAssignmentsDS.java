/*
 * Supplies JasperReports rows for one resource, one row per entry in the resource's assignment
 * list, with no filter by project. Header fields (logo, report date, the resource object and fixed
 * application name and site strings) are answered before the cursor is read, so they do not depend
 * on the current row. Per-row fields read the assignment at the cursor that next() advances, and
 * describe the assigned task. The project task is used only to format work amounts.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.util.CompletionFormat;
import com.raltalin.jpm.ui.component.util.TaskWorkDurationFormat;
import com.raltalin.jpm.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ResourceAssignmentsDS implements JRRewindableDataSource {

    /**
     * -1 means before the first row. Per-row fields are valid only after next() has returned true.
     */
    private int index = -1;
    private DateFormat dateFormat;
    private Task project;
    private Resource resource;
    private List<Assignment> assignments;

    public ResourceAssignmentsDS(Task project, Resource resource) {
        this.project = project;
        this.resource = resource;
        dateFormat = new SimpleDateFormat(UIManager.getInstance().
                getDateFormat());
        // The list is kept by reference, so the row count comes from it at each next() call.
        assignments = resource.getAssignments();
    }

    public Object getFieldValue(JRField field) throws JRException {
        String name = field.getName();
        CompletionFormat completionFormat = new CompletionFormat();
        if (name.equals("LOGO")) {
            return Utils.loadLogo();
        } else if (name.equals("REPORT_DATE")) {
            return dateFormat.format(new Date());
        } else if (name.equals("RESOURCE")) {
            // Returns the Resource object itself, not its name, for the layout to use.
            return resource;
        } else if (name.equals("APP_SEO_NAME")) {
            return "Planwise Project Management Software";
        } else if (name.equals("APP_WEBSITE")) {
            return "www.planwise.example";
        }
        // Everything below needs a valid cursor. Reaching this line with index -1 or past the end
        // throws from get.
        Assignment assignment = assignments.get(index);
        if (name.equals("ID")) {
            return assignment.getTask().getId();
        } else if (name.equals("TASK_NAME")) {
            return assignment.getTask().getName();
        } else if (name.equals("START_DATE")) {
            if (assignment.getTask().getStartDate() != null) {
                return dateFormat.format(assignment.getTask().getStartDate());
            } else {
                // Unlike the project status source, a missing date here is returned as null.
                return null;
            }
        } else if (name.equals("END_DATE")) {
            if (assignment.getTask().getEndDate() != null) {
                return dateFormat.format(assignment.getTask().getEndDate());
            } else {
                return null;
            }
        } else if (name.equals("WORK")) {
            // Work is formatted with the project task passed in, not the assignment's task.
            return TaskWorkDurationFormat.formatWork(project, assignment.getTask().
                    getWork());
        } else if (name.equals("%COMPLETE")) {
            return completionFormat.format(assignment.getTask().getCompletion());
        } else if (name.equals("DEADLINE_DATE")) {
            if (assignment.getTask().getDeadlineDate() != null) {
                return dateFormat.format(assignment.getTask().getDeadlineDate());
            } else {
                return null;
            }
        } else if (name.equals("UNITS")) {
            // Units are returned unformatted, as the assignment holds them.
            return assignment.getUnits();
        }

        return null;
    }

    public void moveFirst() throws JRException {
        // do nothing
    }

    public boolean next() throws JRException {
        index++;
        // With an empty assignment list the first call returns false, and the report gets no
        // detail rows.
        return (index < assignments.size());
    }
}
