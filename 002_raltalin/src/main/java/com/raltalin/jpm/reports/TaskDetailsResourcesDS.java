/*
 * Supplies one subreport row per assignment on a task: the resource name, the work, and either
 * units or quantity. Human and material resources share the same assignment units value. Which
 * column it fills depends on the resource type. The cursor is advanced by next() over the
 * assignment list taken in the constructor.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.component.util.TaskWorkDurationFormat;

import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class TaskDetailsResourcesDS implements JRRewindableDataSource {

    /**
     * -1 before the first row. Each getFieldValue call reads the assignment at this index.
     */
    private int index = -1;
    private List<Assignment> assignments;
    private Task task;

    public TaskDetailsResourcesDS(Task task) {
        assignments = task.getAssignments();
        this.task = task;
    }

    public Object getFieldValue(JRField field) throws JRException {
        String name = field.getName();
        // Read before the name check, so any call needs a valid cursor.
        Assignment assignment = assignments.get(index);
        if (name.equals("RESOURCE")) {
            return assignment.getResource().getName();
        } else if (name.equals("UNITS")) {
            // Material resources leave UNITS blank and show the value under QUANTITY instead.
            if (assignment.getResource() instanceof MaterialResource) {
                return null;
            } else {
                return assignment.getUnits();
            }
        } else if (name.equals("WORK")) {
            // Assignment work is formatted against the task that owns it.
            return TaskWorkDurationFormat.formatWork(task, assignment.getWork());
        } else if (name.equals("QUANTITY")) {
            // Human resources leave QUANTITY blank. A resource that is neither human nor material
            // fills both columns.
            if (assignment.getResource() instanceof HumanResource) {
                return null;
            } else {
                return assignment.getUnits();
            }
        }
        return null;
    }

    public boolean next() throws JRException {
        index++;
        // An empty assignment list gives no rows.
        return (index < assignments.size());
    }

    public void moveFirst() throws JRException {
        // do nothing
    }
}
