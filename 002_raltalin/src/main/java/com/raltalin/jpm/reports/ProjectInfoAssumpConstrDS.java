/*
 * Gives the assumptions-and-constraints subreport a single record holding the project's
 * assumptions and constraints text.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Task;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectInfoAssumpConstrDS implements JRRewindableDataSource {
private Task project;
/**
 * Starting at 0, the first next() makes it 1 and returns true, and the second makes it 2 and
 * returns false, so there is exactly one record.
 */
private int index = 0;

public ProjectInfoAssumpConstrDS(Task project)
{
    super();
    this.project = project;
}

public Object getFieldValue(JRField field) throws JRException
{
    String fieldName = field.getName();

    if (fieldName.equals("ASSUMPTIONS")) {
        return project.getAssumptions();
    }

    if (fieldName.equals("CONSTRAINTS")) {
        return project.getConstraints();
    }

    return null;
}

public boolean next() throws JRException
{
    index++;
    return index < 2;
}

public void moveFirst() throws JRException
{
    ;
}
}
