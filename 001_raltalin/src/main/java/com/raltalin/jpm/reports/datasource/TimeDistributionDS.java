/*
 * Base for report data sources over a project's time distribution. It keeps the project, a row
 * index starting at -1 and a formatter for the application-wide date pattern, and leaves row
 * movement and field lookup to subclasses.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.core.Task;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public abstract class TimeDistributionDS implements JRRewindableDataSource
{
    protected int index = -1;
    protected DateFormat dateFormat;
    protected Task project;

    public TimeDistributionDS(Task project)
    {
	this.project = project;
	dateFormat = new SimpleDateFormat(Common.getDateFormat());
    }
    
    @Override
    public abstract Object getFieldValue(JRField jrField) throws JRException;
    @Override
    public abstract boolean next() throws JRException;
    
    @Override
    public void moveFirst() throws JRException
    {
    }

}
