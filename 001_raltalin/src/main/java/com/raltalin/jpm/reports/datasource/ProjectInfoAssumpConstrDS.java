/*
 * Feeds a JasperReports sub-report with the project's assumptions and constraints texts, both read
 * from the project task on each field request.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.core.Task;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectInfoAssumpConstrDS implements JRRewindableDataSource {

    private Task project;
    /**
     * Starts at 0, not -1: the first next() sets it to 1 and returns true, the second sets it to 2
     * and returns false, so the report sees one row.
     */
    private int index = 0;

    public ProjectInfoAssumpConstrDS(Task project) {
        this.project = project;
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {
        String fieldName = jrField.getName();

        if (fieldName.equals("ASSUMPTIONS")) {
            return project.getAssumptions();
        }
        if (fieldName.equals("CONSTRAINTS")) {
            return project.getConstraints();
        }

        return null;
    }

    @Override
    public boolean next() throws JRException {
        index++;
        return (index < 2);
    }

    @Override
    public void moveFirst() throws JRException {
    }
}
