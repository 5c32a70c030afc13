/*
 * Feeds a JasperReports cost report for one project: one row per non-project task in its tree,
 * plus project-level totals. The constructor walks the tree once, filling the task list and
 * summing fixed costs. The engine then alternates next(), which moves the shared index, with
 * getFieldValue(), which formats costs in the project's currency unit.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.core.Task;
import com.raltalin.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectCostsDS implements JRRewindableDataSource {

    private int index = -1;
    private DateFormat dateFormat;
    private Task project;
    private List<Task> tasks;
    /**
     * Sum of the fixed costs of every node in the tree, project nodes included, computed once in
     * the constructor.
     */
    private double overallFixedCost = 0;

    public ProjectCostsDS(Task project) {
        this.project = project;
        this.dateFormat = new SimpleDateFormat(Common.getDateFormat());
        this.tasks = new LinkedList<>();

        getTasks(project);
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {
        String fieldName = jrField.getName();

        if (fieldName.equals("LOGO")) {
            return Utils.loadLogo();
        }
        if (fieldName.equals("REPORT_DATE")) {
            return dateFormat.format(new Date());
        }
        if (fieldName.equals("PROJECT_NAME")) {
            return project.getName();
        }
        if (fieldName.equals("APP_SEO_NAME")) {
            return Constants.getApplicationSeoName();
        }
        if (fieldName.equals("APP_WEBSITE")) {
            return Constants.getApplicationWebsite();
        }

        // Per-task fields start here; the header fields above return before the list is read, so
        // they don't depend on the cursor.
        Task currentTask = tasks.get(index);
        if (fieldName.equals("TASK_ID")) {
            return currentTask.getId();
        }
        if (fieldName.equals("TASK_NAME")) {
            return currentTask.getName();
        }
        if (fieldName.equals("FIXED_COST")) {
            return Utils.formatCost(currentTask.getFixedCost(), project.getCurrencyUnit());
        }
        if (fieldName.equals("FIXED_COST_ACCRUAL")) {
            return currentTask.getAccrual();
        }
        if (fieldName.equals("ACTUAL_COST")) {
            return Utils.formatCost(currentTask.getActualCost(), project.getCurrencyUnit());
        }
        if (fieldName.equals("REMAINING_COST")) {
            return Utils.formatCost(currentTask.getRemainingCost(), project.getCurrencyUnit());
        }
        if (fieldName.equals("TOTAL_COST")) {
            return Utils.formatCost(currentTask.getCost(), project.getCurrencyUnit());
        }
        // Only the fixed-cost total is summed locally; the overall actual, remaining and total
        // figures come straight from the project task.
        if (fieldName.equals("OVERALL_FIXED_COST")) {
            return Utils.formatCost(overallFixedCost, project.getCurrencyUnit());
        }
        if (fieldName.equals("OVERALL_ACTUAL_COST")) {
            return Utils.formatCost(project.getActualCost(), project.getCurrencyUnit());
        }
        if (fieldName.equals("OVERALL_REMAINING_COST")) {
            return Utils.formatCost(project.getRemainingCost(), project.getCurrencyUnit());
        }
        if (fieldName.equals("OVERALL_TOTAL_COST")) {
            return Utils.formatCost(project.getCost(), project.getCurrencyUnit());
        }

        return null;
    }

    @Override
    public void moveFirst() throws JRException {
    }

    @Override
    public boolean next() throws JRException {
        index++;
        return (index < tasks.size());
    }

    /**
     * Depth-first, parent before children, so rows follow tree order. Project nodes are not rows
     * but still add their fixed cost: a project of 100 with tasks of 50 and 25 gives two rows and
     * an overall fixed cost of 175.
     */
    private void getTasks(Task task) {
        if (!task.isProject()) {
            tasks.add(task);
        }
        overallFixedCost += task.getFixedCost();
        for (Task currentTask : task.getChildList()) {
            getTasks(currentTask);
        }
    }
}
