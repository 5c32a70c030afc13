/*
 * Supplies the rows of a report's predecessor table for one task, one row per predecessor
 * dependency in list order. The constructor fetches the dependency list and a date formatter once.
 * next() advances the shared index, and getFieldValue reads the dependency at that index by field
 * name, returning the predecessor's id, name, dependency type, lag or end date.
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

public class TaskDetailsPredecessorsDS implements JRRewindableDataSource
{
    /**
     * Starts at -1, so the first next() moves it to 0, the first row; rows only become readable
     * once it is at least 0.
     */
    private int index = -1;
    private List<Dependency> dependencies;
    private DateFormat dateFormat;	

    private Task task;

    public TaskDetailsPredecessorsDS(Task task)
    {
	this.task = task;
	dependencies = task.getPredecessorDependencies();

	// One formatter per data source, built from the application-wide date pattern.
	dateFormat = new SimpleDateFormat(Common.getDateFormat());
    }

    public Object getFieldValue(JRField jrField) throws JRException
    {
	String fieldName = jrField.getName();
	// Valid only after next() has returned true; at -1 or past the end, get throws
	// IndexOutOfBoundsException.
	Dependency dependency = dependencies.get(index);
	String unit = dependency.getUnit();
	if (fieldName.equals("ID"))
	{
	    return dependency.getPredecessor().getId();
	}
	else if (fieldName.equals("PREDECESSOR"))
	{
	    return dependency.getPredecessor().getName();
	}
	else if (fieldName.equals("TYPE"))
	{
	    return DependencyManager.getDependencyType(dependency);
	}
	else if (fieldName.equals("LAG"))
	{
	    Double duration  = (double) Long.valueOf(dependency.getTaskDelay());
	    
	    // The stored delay is divided by the length of one unit, which gives a count of units. For
	    // example, a delay of 960 with a unit length of 480 gives 2.0, which is then formatted in
	    // that unit.
	    duration = duration / task.getProjectTask().getDurationManager().getDuration(unit); //convert the delay to the dependency's unit
	    return TaskDurationFormat.formatDuration(TimeUnit.getTimeUnit(unit), duration);
	}
	else if (fieldName.equals("END_DATE"))
	{
	    // A predecessor without an end date yields an empty cell instead of a formatting error.
	    if (dependency.getPredecessor().getEndDate() != null)
		return dateFormat.format(dependency.getPredecessor().getEndDate());
	    else
		return null;
	}


	// Field names not matched above yield null.
	return null;
    }

    public boolean next() throws JRException
    {
	index++;
	// An empty list makes the first call return false, so the report prints no rows.
	return (index < dependencies.size());
    }

    public void moveFirst() throws JRException
    {
    }
}
