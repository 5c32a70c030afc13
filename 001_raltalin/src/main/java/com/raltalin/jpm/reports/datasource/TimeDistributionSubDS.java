package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.common.gwt.time.TextFormatter;
import com.raltalin.jpm.core.Task;

import java.util.Date;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

/**
 * Base for the time distribution subreport sources; it holds the top and bottom tier dates and
 * their formatters, while subclasses keep the cursors.
 */
public abstract class TimeDistributionSubDS implements JRRewindableDataSource
{
    /**
     * Row cursor starting at -1; the task and tier indexes start at 0 and are left for subclasses
     * to advance.
     */
    protected int index = -1;
    protected int taskIndex = 0;
    protected int topTierIndex = 0,  bottomTierIndex = 0;
    
    protected Task project;
    protected List<Date> topDates, bottomDates;
    protected TextFormatter topFormatter, bottomFormatter;

    public TimeDistributionSubDS(Task project, List<Date> topDates, List<Date> bottomDates, TextFormatter topFormatter, TextFormatter bottomFormatter)
    {
	this.project = project;
	this.topFormatter = topFormatter;
	this.bottomFormatter = bottomFormatter;
	
	// The caller's lists are kept by reference, so any later change to them shows up in this
	// source.
	this.topDates = topDates;
	this.bottomDates = bottomDates;
    }

    public abstract Object getFieldValue(JRField jrField) throws JRException;
    @Override
	public abstract boolean next() throws JRException;

    /**
     * Empty, so no cursor is reset on rewind.
     */
    public void moveFirst() throws JRException 
    {
    }
}
