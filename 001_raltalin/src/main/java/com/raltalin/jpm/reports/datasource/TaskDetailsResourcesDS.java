/*
 * Supplies one report row per resource assignment of a task, walking the assignment list fetched
 * at construction with an index moved by next(). Each field is read from the current assignment.
 * The units value appears either as UNITS or as QUANTITY, depending on the resource kind.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.util.TaskWorkDurationFormat;

import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class TaskDetailsResourcesDS implements JRRewindableDataSource
{
    /**
     * Starts at -1, so the first next() moves it to the first assignment.
     */
    private int index = -1;
    private List<Assignment> assignments;
    private Task task;

    public TaskDetailsResourcesDS(Task task) 
    {
	assignments = task.getAssignments();
	this.task = task;
    }

    public Object getFieldValue(JRField jrField) throws JRException 
    {
	String fieldName = jrField.getName();
	// Needs a prior next() that returned true; otherwise the index is out of range and get throws.
	Assignment currentAssignment = assignments.get(index);

	if (fieldName.equals("RESOURCE"))
	{
	    return currentAssignment.getResource().getName();
	}
	else if (fieldName.equals("UNITS"))
	{
		// Material and cost resources leave UNITS blank; their units show under QUANTITY instead,
		// and human resources do the opposite.
		if (currentAssignment.getResource() instanceof MaterialResource || 
			currentAssignment.getResource() instanceof CostResource)
			return null;
		else
			return currentAssignment.getUnits();
	}
	else if (fieldName.equals("QUANTITY"))
	{
		if (currentAssignment.getResource() instanceof HumanResource)
			return null;
		else
			return currentAssignment.getUnits();
	}
	else if (fieldName.equals("WORK"))
	{
		// Work is formatted in the context of the owning task.
		return TaskWorkDurationFormat.formatWork(task, currentAssignment.getWork()); 
	}

	return null;
    }

    public boolean next() throws JRException
    {
	index++;
	// Returns false once the index passes the last assignment, and on the first call for a task
	// with none.
	return (index < assignments.size());
    }

    public void moveFirst() throws JRException 
    {
    }

}
