/*
 * Feeds the single-row main section of a JasperReports project information report. next() returns
 * true once, and getFieldValue() answers each field directly from the project task. These are
 * name, code, manager, client, budget in the project's currency unit, start and end dates in the
 * application date pattern, scope, and application details.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectInfoMainReportDS implements JRRewindableDataSource {

    private Task project;
    private int index = -1;
    private DateFormat dateFormat;

    public ProjectInfoMainReportDS(Task project) {
        this.project = project;
        this.dateFormat = new SimpleDateFormat(Common.getDateFormat());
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
        if (fieldName.equals("PROJECT_CODE")) {
            return project.getCode();
        }
        if (fieldName.equals("PROJECT_MANAGER")) {
            return project.getManagerName();
        }
        if (fieldName.equals("CLIENT")) {
            // A project without a client shows an empty string rather than null.
            if (project.getClient() == null) {
                return "";
            } else {
                return project.getClient().getName();
            }
        }
        if (fieldName.equals("BUDGET")) {
            return Utils.formatCost(project.getCostBudget(), project.getCurrencyUnit());
        }
        if (fieldName.equals("START_DATE")) {
            // Precondition: the project's constraint must be an SNET instance, whose date is used
            // as the project start; any other constraint type makes this cast throw.
            return dateFormat.format(((SNET) project.getConstraint()).getDate());
        }
        if (fieldName.equals("END_DATE")) {
            return dateFormat.format(project.getEndDate());
        }
        if (fieldName.equals("PROJECT_SCOPE")) {
            return project.getScope();
        }
        if (fieldName.equals("APP_SEO_NAME")) {
            return Constants.getApplicationSeoName();
        }
        if (fieldName.equals("APP_WEBSITE")) {
            return Constants.getApplicationWebsite();
        }

        return null;
    }

    @Override
    public boolean next() throws JRException {
        // Index goes from -1 to 0 (true), then to 1 (false): exactly one row.
        index++;
        return (index < 1);
    }

    @Override
    public void moveFirst() throws JRException {
    }
}
