/*
 * Supplies the single record of the project-information header: the project task's name, code,
 * manager, client, budget, dates and scope, plus the report date in the configured date format.
 * next() allows exactly one row, and getFieldValue() reads each value straight from the project.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.CurrencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectInfoMainReportDS implements JRRewindableDataSource {
private Task project;
/**
 * From -1 the first next() gives 0 < 1, true, and the second gives 1 < 1, false, so there is one
 * record.
 */
private int index = -1;
private DateFormat dateFormat;

public ProjectInfoMainReportDS(Task project)
{
    super();

    this.project = project;
    dateFormat = new SimpleDateFormat(UIManager.getInstance().getDateFormat());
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

    if (fieldName.equals("PROJECT_CODE")) {
        return project.getCode();
    }

    if (fieldName.equals("PROJECT_MANAGER")) {
        return project.getManagerName();
    }

    if (fieldName.equals("CLIENT")) {
        // A project without a client shows an empty string instead of failing on getName().
        if (project.getClient() == null) {
            return "";
        }
        return project.getClient().getName();
    }

    if (fieldName.equals("BUDGET")) {
        // The number is formatted without a unit and the project's currency unit is appended after
        // it; with 2 fraction digits a budget of 1500 gives "1500.00" followed by the unit.
        return formatCost(project.getCostBudget()) + project.getCurrencyUnit();
    }

    if (fieldName.equals("START_DATE")) {
        // The start date is read from the project's constraint after a cast to SNET, so this field
        // needs the project constraint to be of that type.
        return dateFormat.format(((SNET)project.getConstraint()).getDate());
    }

    if (fieldName.equals("END_DATE")) {
        return dateFormat.format(project.getEndDate());
    }

    if (fieldName.equals("PROJECT_SCOPE")) {
        return project.getDescription();
    }

    if (fieldName.equals("APP_SEO_NAME")) {
        return "TaskHarbor Project Management Software";
    }

    if (fieldName.equals("APP_WEBSITE")) {
        return "www.taskharbor.example";
    }

    return null;
}

public boolean next() throws JRException
{
    index++;
    return index < 1;
}

public void moveFirst() throws JRException
{
    ;
}

private String formatCost(double cost)
{
    Formatter formatter = new Formatter();
    formatter.format("%." + CurrencyManager.getFractionDigits() + "f", cost);
    return formatter.toString();
}
}
