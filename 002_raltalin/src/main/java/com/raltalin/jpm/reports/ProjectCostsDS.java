/*
 * Feeds a cost report with one row per task under a project, plus header values and project-wide
 * footer totals. The constructor walks the task tree once, filling the row list and summing fixed
 * costs. The report engine then calls next() to advance the shared index and getFieldValue() to
 * read the current row. Costs become strings through formatCost, which puts the company root
 * task's currency unit in front.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.CurrencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectCostsDS implements JRRewindableDataSource {
/**
 * Starts at -1 so the first next() moves to row 0; with three tasks next() returns true for 0, 1
 * and 2 and false at 3.
 */
private int index = -1;

private DateFormat dateFormat;

private Task project;
private List<Task> tasks;

/**
 * Sum of getFixedCost() over every visited task, the project itself included; a project with 100
 * and two tasks with 50 and 25 gives 175.
 */
private double overallFixedCost = 0;

public ProjectCostsDS(Task project)
{
    super();

    this.project = project;

    dateFormat = new SimpleDateFormat(UIManager.getInstance().getDateFormat());

    tasks = new LinkedList<Task>();
    getTasks(project);
}

public Object getFieldValue(JRField field) throws JRException
{
    String fieldName = field.getName();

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
        return "TaskHarbor Project Management Software";
    }

    if (fieldName.equals("APP_WEBSITE")) {
        return "www.taskharbor.example";
    }

    // fields on rows
    Task task = tasks.get(index);
    if (fieldName.equals("TASK_ID")) {
        return task.getId();
    }

    if (fieldName.equals("TASK_NAME")) {
        return task.getName();
    }

    if (fieldName.equals("FIXED_COST")) {
        return formatCost(task.getFixedCost());
    }

    if (fieldName.equals("FIXED_COST_ACCRUAL")) {
        return task.getAccrual();
    }

    if (fieldName.equals("ACTUAL_COST")) {
        return formatCost(task.getActualCost());
    }

    if (fieldName.equals("REMAINING_COST")) {
        return formatCost(task.getRemainingCost());
    }

    if (fieldName.equals("TOTAL_COST")) {
        return formatCost(task.getCost());
    }

    // fields on footer
    if (fieldName.equals("OVERALL_FIXED_COST")) {
        // Footer values are reached only after the row lookup above, so they too need index to
        // point at an existing row. The fixed total is the one summed in the constructor, while
        // the other totals come from the project task itself.
        return formatCost(overallFixedCost);
    }

    if (fieldName.equals("OVERALL_ACTUAL_COST")) {
        return formatCost(project.getActualCost());
    }

    if (fieldName.equals("OVERALL_REMAINING_COST")) {
        return formatCost(project.getRemainingCost());
    }

    if (fieldName.equals("OVERALL_TOTAL_COST")) {
        return formatCost(project.getCost());
    }

    return null;
}

public void moveFirst() throws JRException
{
    ;
}

/**
 * Return <code>true</code> if the data source was able to provide a next record and </code>false</code> when no more records are present.
 */
public boolean next() throws JRException
{
    index++;
    return index < tasks.size();
}

/**
 * Preorder walk in which a task is listed before its children, so rows follow the outline order.
 * Tasks flagged as projects get no row, but their fixed cost is still counted and their children
 * are still visited.
 */
private void getTasks(Task task)
{
    // add the task, but not the project
    if (task.isProject() == false) {
        tasks.add(task);
    }

    overallFixedCost += task.getFixedCost();

    for (Task childTask : task.getChildList()) {
        getTasks(childTask);
    }
}

private String formatCost(double cost)
{
    Formatter formatter = new Formatter();
    // With 2 fraction digits from CurrencyManager the pattern is the unit followed by "%.2f", so
    // 12.5 with unit "$" becomes "$12.50".
    formatter.format(project.getCompany().getRootTask().getCurrencyUnit() + "%." + CurrencyManager.getFractionDigits() + "f", cost);
    return formatter.toString();
}
}
