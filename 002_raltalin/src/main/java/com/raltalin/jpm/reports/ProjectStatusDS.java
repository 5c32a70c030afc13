/*
 * Computes the data for a one-row project status report, answering JasperReports field requests
 * from a single project task. The constructor does all the counting up front: resourcesStatus
 * scans the company's resources for ones assigned inside the project, and tasksStatus walks the
 * task tree recursively. After that, getFieldValue only reads the project and these fixed
 * counters. Each field name maps to a formatted string or number: dates use the UI date pattern,
 * and costs use the company currency unit.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.CurrencyManager;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.util.CompletionFormat;
import com.raltalin.jpm.ui.component.util.TaskDurationFormat;
import com.raltalin.jpm.ui.component.util.TaskWorkDurationFormat;
import com.raltalin.jpm.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectStatusDS implements JRRewindableDataSource {
    /**
     * Row cursor. It starts at -1 so that the first next() call moves it to 0, the only row this
     * source has.
     */
    private int index = -1;
    private DateFormat dateFormat;
    private Task project;
    /**
     * Resource counters are filled once by resourcesStatus. overallocatedResources is a subset of
     * humanResources, and totalResources also counts resources that are neither human nor
     * material.
     */
    private int humanResources = 0;
    private int overallocatedResources = 0;
    private int materialResources = 0;
    private int totalResources = 0;
    /**
     * Task counters are filled by tasksStatus. They include the project root until the constructor
     * takes it back out.
     */
    private int notStartedTasks = 0;
    private int inProgressTasks = 0;
    private int completedTasks = 0;
    private int totalTasks = 0;

    public ProjectStatusDS(Task project) {
        this.project = project;
        // The pattern is read once, so every date in the report shares the UI's current date
        // format.
        dateFormat = new SimpleDateFormat(UIManager.getInstance().
                getDateFormat());
        // Both counts must run here, before any field is read, because getFieldValue only returns
        // the stored totals.
        resourcesStatus();
        tasksStatus(project);

        // subtract one task - we don't want to include root in status
        if (project.getCompletion() == 0) {
            notStartedTasks--;
        } else if (project.getCompletion() == 100) {
            completedTasks--;
        } else {
            inProgressTasks--;
        }
        // Example: a root at 25% with children at 0% and 50% leaves notStarted 1, inProgress 2 and
        // total 3 after the walk. The root is then removed, giving inProgress 1 and total 2.
        totalTasks--;
    }

    public Object getFieldValue(JRField field) throws JRException {
        String name = field.getName();
        // A new formatter is built on every call, including calls for fields that never use it.
        CompletionFormat completionFormat = new CompletionFormat();
        if (name.equals("LOGO")) {
            return Utils.loadLogo();
        } else if (name.equals("REPORT_DATE")) {
            return dateFormat.format(new Date());
        } else if (name.equals("PROJECT_NAME")) {
            return project.getName();
        } else if (name.equals("START_DATE")) {
            // An unset planned or actual date becomes an empty string, not null, so the report
            // prints a blank.
            if (project.getStartDate() != null) {
                return dateFormat.format(project.getStartDate());
            } else {
                return "";
            }
        } else if (name.equals("FINISH_DATE")) {
            if (project.getEndDate() != null) {
                return dateFormat.format(project.getEndDate());
            } else {
                return "";
            }
        } else if (name.equals("ACTUAL_START_DATE")) {
            if (project.getActualStartDate() != null) {
                return dateFormat.format(project.getActualStartDate());
            } else {
                return "";
            }
        } else if (name.equals("ACTUAL_FINISH_DATE")) {
            if (project.getActualEndDate() != null) {
                return dateFormat.format(project.getActualEndDate());
            } else {
                return "";
            }
        } else if (name.equals("SCHEDULED_DURATION")) {
            // Durations and work are formatted against the project task itself.
            return TaskDurationFormat.formatDuration(project,
                    project.getWorkingDuration());
        } else if (name.equals("REMAINING_DURATION")) {
            return TaskDurationFormat.formatDuration(project, project.
                    getRemainingWorkingDuration());
        } else if (name.equals("ACTUAL_DURATION")) {
            return TaskDurationFormat.formatDuration(project, project.
                    getActualWorkingDuration());
        } else if (name.equals("PERCENT_COMPLETE_DURATION")) {
            return completionFormat.format(project.getCompletion());
        } else if (name.equals("SCHEDULED_WORK")) {
            return TaskWorkDurationFormat.formatWork(project, project.getWork());
        } else if (name.equals("REMAINING_WORK")) {
            return TaskWorkDurationFormat.formatWork(project, project.
                    getRemainingWork());
        } else if (name.equals("ACTUAL_WORK")) {
            return TaskWorkDurationFormat.formatWork(project, project.
                    getActualWork());
        } else if (name.equals("PERCENT_COMPLETE_WORK")) {
            return completionFormat.format(project.getWorkCompletion());
        } else if (name.equals("SCHEDULED_COST")) {
            return formatCost(project.getCost());
        } else if (name.equals("REMAINING_COST")) {
            return formatCost(project.getRemainingCost());
        } else if (name.equals("ACTUAL_COST")) {
            return formatCost(project.getActualCost());
        } else if (name.equals("TASKS_NOT_STARTED")) {
            // Counters are returned as boxed Integers, not as formatted text.
            return notStartedTasks;
        } else if (name.equals("TASKS_IN_PROGRESS")) {
            return inProgressTasks;
        } else if (name.equals("TASKS_COMPLETED")) {
            return completedTasks;
        } else if (name.equals("TOTAL_TASKS")) {
            return totalTasks;
        } else if (name.equals("HUMAN_RESOURCES")) {
            return humanResources;
        } else if (name.equals("OVERALLOCATED_RESOURCES")) {
            return overallocatedResources;
        } else if (name.equals("MATERIAL_RESOURCES")) {
            return materialResources;
        } else if (name.equals("TOTAL_RESOURCES")) {
            return totalResources;
        } else if (name.equals("APP_SEO_NAME")) {
            return "Planwise Project Management Software";
        } else if (name.equals("APP_WEBSITE")) {
            return "www.planwise.example";
        }

        // Any field name not matched above yields null.
        return null;
    }

    public boolean next() throws JRException {
        index++;
        // Only the first call returns true, so the report gets exactly one row.
        return (index < 1);
    }

    public void moveFirst() throws JRException {
        // do nothing
    }

    /**
     * Visits the task, then each child in list order. Completion 0 counts as not started, below
     * 100 as in progress, and exactly 100 as completed. A value above 100 adds only to totalTasks.
     */
    private void tasksStatus(Task task) {
        totalTasks++;
        if (task.getCompletion() == 0) {
            notStartedTasks++;
        } else {
            if (task.getCompletion() < 100) {
                inProgressTasks++;
            } else {
                if (task.getCompletion() == 100) {
                    completedTasks++;
                }
            }
        }
        for (Task subTask : task.getChildList()) {
            tasksStatus(subTask);
        }
    }

    private void resourcesStatus() {
        // A resource counts when any of its assignments has a task for which isDescendent(project)
        // holds.
        for (Resource resource : project.getCompany().getResources()) {
            for (Assignment assign : resource.getAssignments()) {
                if (assign.getTask().isDescendent(project)) {
                    totalResources++;
                    if (resource instanceof HumanResource) {
                        humanResources++;
                        if (((HumanResource) resource).isOverallocated()) {
                            overallocatedResources++;
                        }
                        // For a human resource this ends the assignment loop, so it is counted at
                        // most once even with several matching assignments.
                        break;
                    } else if (resource instanceof MaterialResource) {
                        materialResources++;
                    }
                    // Every other resource type also stops at its first matching assignment.
                    // Material resources add to both materialResources and the total.
                    break;
                }
            }
        }
    }

    private String formatCost(double cost) {
        Formatter formatter = new Formatter();
        // The pattern is the currency unit followed by a fixed-precision float. For example, unit
        // "$" with 2 fraction digits gives "$%.2f", so 1234.5 prints as "$1234.50". The separator
        // follows the default locale.
        formatter.format(project.getCompany().getRootTask().getCurrencyUnit()
                + "%." + CurrencyManager.getFractionDigits() + "f", cost);
        return formatter.toString();
    }
}
