/*
 * Base for report sub data sources laid out on a two-tier time scale. The constructor asks each
 * tier renderer for its time units over the project's start-to-end frame, taking the bottom tier
 * in its extended form, and stores both as arrays. Subclasses implement next() and getFieldValue
 * over these arrays and the protected indices, which this class only initialises.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRenderer;

import java.util.Date;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public abstract class TimeDistributionSubDS implements JRRewindableDataSource
{
    protected int index = -1;
    /**
     * Task and tier positions start at 0 while the row index starts at -1; this class never
     * changes any of them.
     */
    protected int taskIndex = 0;
    protected int topTierIndex = 0,  bottomTierIndex = 0;
    
    protected Task project;
    protected Date[] topDates, bottomDates;
    protected TimeScaleRenderer topTier, bottomTier;

    public TimeDistributionSubDS(Task project, TimeScaleRenderer topTier, TimeScaleRenderer bottomTier)
    {
	this.project = project;
	this.topTier = topTier;
	this.bottomTier = bottomTier;
	
	// The tiers' units span the project's own start and end dates.
	TimeFrame timeFrame = new TimeFrame(project.getStartDate(), project.getEndDate());
	this.topDates = topTier.getTimeUnits(timeFrame).toArray(new Date[0]);
	// The bottom tier uses the extended unit list, so its array can differ in length from the top
	// one.
	this.bottomDates = bottomTier.getExtendedTimeUnits(timeFrame).toArray(new Date[0]);
    }

    public abstract Object getFieldValue(JRField jrField) throws JRException;
    @Override
	public abstract boolean next() throws JRException;

    public void moveFirst() throws JRException 
    {
    }
}
