/*
 * Supplies the rows of a report's successor table for one task, one row per successor dependency.
 * It mirrors the predecessor data source: the same index walk and field lookup by name. Ids and
 * names come from the successor, though, and the date column is the successor's start date rather
 * than an end date.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DependencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.util.TaskDurationFormat;
import com.raltalin.jpm.core.util.TimeUnit;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class TaskDetailsSuccessorsDS implements JRRewindableDataSource
{
    /**
     * Starts at -1; after the first next() it is 0, the first dependency.
     */
    private int index = -1;
    private List<Dependency> dependencies;
    private DateFormat dateFormat;	

    private Task task;
    public TaskDetailsSuccessorsDS(Task task)
    {
	this.task = task;
	dependencies = task.getSuccessorDependencies();

	// Built once from the application-wide pattern and reused for every row.
	dateFormat = new SimpleDateFormat(Common.getDateFormat());
    }

    public Object getFieldValue(JRField jrField) throws JRException
    {
	String fieldName = jrField.getName();
	// Read only after next() has returned true; at -1 or past the end, the lookup throws
	// IndexOutOfBoundsException.
	Dependency dependency = dependencies.get(index);
	String unit = dependency.getUnit();
	if (fieldName.equals("ID"))
	{
	    return dependency.getSuccessor().getId();
	}
	else if (fieldName.equals("SUCCESSOR"))
	{
	    return dependency.getSuccessor().getName();
	}
	else if (fieldName.equals("TYPE"))
	{
	    return DependencyManager.getDependencyType(dependency);
	}
	else if (fieldName.equals("LAG"))
	{
	    Double duration  = (double) Long.valueOf(dependency.getTaskDelay());
	    
	    // Converts the raw delay into a count of the dependency's units; for instance, 960 over a
	    // unit length of 480 is 2.0.
	    duration = duration / task.getProjectTask().getDurationManager().getDuration(unit); //convert the delay to the dependency's unit
	    return TaskDurationFormat.formatDuration(TimeUnit.getTimeUnit(unit), duration);
	}
	else if (fieldName.equals("START_DATE"))
	{
	    // An unset start date gives null, which leaves the cell empty instead of failing in the
	    // formatter.
	    if (dependency.getSuccessor().getStartDate() != null)
		return dateFormat.format(dependency.getSuccessor().getStartDate());
	    else
		return null;
	}

	// Unrecognised field names fall through to null.
	return null;
    }

    public boolean next() throws JRException 
    {
	index++;
	// An empty successor list returns false on the first call.
	return (index < dependencies.size());
    }

    public void moveFirst() throws JRException 
    {
    }

}
