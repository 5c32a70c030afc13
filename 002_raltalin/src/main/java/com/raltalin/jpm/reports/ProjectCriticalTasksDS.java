/*
 * Supplies rows for the critical-tasks report: every task in the project tree whose critical flag
 * is set once the company has recomputed its critical path. Rows are read through a shared index
 * advanced by next(). getFieldValue() turns the current task into display strings, using the
 * configured date format and building the predecessor and successor lists from the task's
 * dependencies.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DependencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.util.LagFormat;
import com.raltalin.jpm.ui.component.util.TaskDurationFormat;
import com.raltalin.jpm.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectCriticalTasksDS implements JRRewindableDataSource {
/**
 * Begins at -1 so that the first next() selects row 0.
 */
private int index = -1;

private DateFormat dateFormat;

private Task project;
private List<Task> criticalTasks;

public ProjectCriticalTasksDS(Task project)
{
    super();

    this.project = project;

    dateFormat = new SimpleDateFormat(UIManager.getInstance().getDateFormat());

    criticalTasks = new LinkedList<Task>();
    // The critical flags are brought up to date before isCritical() is read.
    project.getCompany().computeCriticalPath();
    getCriticalTasks(project);
}

public Object getFieldValue(JRField field) throws JRException
{
    String fieldName = field.getName();

    if (fieldName.equals("LOGO")) {
        return Utils.loadLogo();
    }

    if (fieldName.equals("REPORT_DATE")) {
        return dateFormat.format(new Date());
    }

    if (fieldName.equals("PROJECT_NAME")) {
        return project.getName();
    }

    if (fieldName.equals("APP_SEO_NAME")) {
        return "TaskHarbor Project Management Software";
    }

    if (fieldName.equals("APP_WEBSITE")) {
        return "www.taskharbor.example";
    }

    // fields on rows
    Task task = criticalTasks.get(index);
    if (fieldName.equals("TASK_ID")) {
        return task.getId();
    }

    if (fieldName.equals("TASK_NAME")) {
        return task.getName();
    }

    if (fieldName.equals("DURATION")) {
        // The duration is the task's working duration, rendered by TaskDurationFormat, which is
        // also given the task itself.
        return TaskDurationFormat.formatDuration(task, task.getWorkingDuration());
    }

    if (fieldName.equals("START_DATE")) {
        // A task without a start date yields null rather than a formatted string, and END_DATE
        // below does the same.
        if (task.getStartDate() != null) {
            return dateFormat.format(task.getStartDate());
        } else {
            return null;
        }
    }

    if (fieldName.equals("END_DATE")) {
        if (task.getEndDate() != null) {
            return dateFormat.format(task.getEndDate());
        } else {
            return null;
        }
    }

    if (fieldName.equals("PREDECESSORS")) {
        return getTaskPredecessors(task);
    }

    if (fieldName.equals("SUCCESSORS")) {
        return getTaskSuccessors(task);
    }

    return null;
}

public void moveFirst() throws JRException
{
    ;
}

/**
 * Return <code>true</code> if the data source was able to provide a next record and </code>false</code> when no more records are present.
 */
public boolean next() throws JRException
{
    index++;
    return index < criticalTasks.size();
}

/**
 * Preorder walk over the whole tree, the project task included. A critical parent is listed before
 * its critical children, while a non-critical parent is skipped but its subtree is still searched.
 */
private void getCriticalTasks(Task task)
{
    if (task.isCritical()) {
        criticalTasks.add(task);
    }

    for (Task childTask : task.getChildList()) {
        getCriticalTasks(childTask);
    }
}

/**
 * Builds a comma-separated list with one entry per predecessor dependency: the predecessor's id,
 * then a type marker and lag as below, then a comma, and the trailing comma is cut after the loop.
 * Ids 3 (finish-start, no lag) and 5 (start-start with a lag) give "3,5" followed by the
 * start-start marker and the formatted lag. With no dependencies the result is the empty string.
 */
private String getTaskPredecessors(Task task)
{
    StringBuffer taskPredecessors = new StringBuffer();

    Dependency dependency;
    Iterator predecessorsIterator = task.getPredecessorDependencies().iterator();
    while (predecessorsIterator.hasNext()) {
        dependency = (Dependency)predecessorsIterator.next();
        taskPredecessors.append(dependency.getPredecessor().getId());
        // 0 = finish-start, 1 = start-start, 2 = start-finish, 3 = finish-finish
        if (dependency.getType() == 0) {
            if (dependency.getTaskDelay() != 0) {
                taskPredecessors.append(DependencyManager.DEPENDENCY_FINISH_TO_START);
                taskPredecessors.append(LagFormat.formatLag(dependency, dependency.getTaskDelay()));
            }
        } else {
            // For the other types the marker is always written and the lag only when it is
            // non-zero; a type outside 0 to 3 gets no marker.
            if (dependency.getType() == 2) {
                taskPredecessors.append(DependencyManager.DEPENDENCY_START_TO_FINISH);
            } else if (dependency.getType() == 1) {
                taskPredecessors.append(DependencyManager.DEPENDENCY_START_TO_START);
            } else if (dependency.getType() == 3) {
                taskPredecessors.append(DependencyManager.DEPENDENCY_FINISH_TO_FINISH);
            }
            if (dependency.getTaskDelay() != 0) {
                taskPredecessors.append(LagFormat.formatLag(dependency, dependency.getTaskDelay()));
            }
        }
        taskPredecessors.append(",");
    }
    // The size check guards the substring, because an empty list has no trailing comma to remove.
    if (task.getPredecessorDependencies().size() != 0) {
        return taskPredecessors.substring(0, taskPredecessors.length() - 1);
    } else {
        return taskPredecessors.toString();
    }
}

/**
 * Mirrors getTaskPredecessors over the successor dependencies, writing each successor's id with
 * the same marker, lag and comma rules.
 */
private String getTaskSuccessors(Task task)
{
    StringBuffer taskSuccessors = new StringBuffer();

    Dependency dependency;
    Iterator successorsIterator = task.getSuccessorDependencies().iterator();
    while (successorsIterator.hasNext()) {
        dependency = (Dependency)successorsIterator.next();
        taskSuccessors.append(dependency.getSuccessor().getId());
        // 0 = finish-start, 1 = start-start, 2 = start-finish, 3 = finish-finish
        if (dependency.getType() == 0) {
            if (dependency.getTaskDelay() != 0) {
                taskSuccessors.append(DependencyManager.DEPENDENCY_FINISH_TO_START);
                taskSuccessors.append(LagFormat.formatLag(dependency, dependency.getTaskDelay()));
            }
        } else {
            if (dependency.getType() == 2) {
                taskSuccessors.append(DependencyManager.DEPENDENCY_START_TO_FINISH);
            } else if (dependency.getType() == 1) {
                taskSuccessors.append(DependencyManager.DEPENDENCY_START_TO_START);
            } else if (dependency.getType() == 3) {
                taskSuccessors.append(DependencyManager.DEPENDENCY_FINISH_TO_FINISH);
            }
            if (dependency.getTaskDelay() != 0) {
                taskSuccessors.append(LagFormat.formatLag(dependency, dependency.getTaskDelay()));
            }
        }
        taskSuccessors.append(",");
    }
    if (task.getSuccessorDependencies().size() != 0) {
        return taskSuccessors.substring(0, taskSuccessors.length() - 1);
    } else {
        return taskSuccessors.toString();
    }
}
}
