/*
 * Feeds a JasperReports report listing a project's critical tasks. The constructor toggles the
 * company's critical-path display on and off, then walks the task tree and keeps each task whose
 * critical flag is set. next() moves the shared index through that list, and getFieldValue()
 * returns header fields or the current task's id, name, duration and dates. Its predecessor and
 * successor lists come back as comma-separated task ids with dependency type and lag.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DependencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.util.LagFormat;
import com.raltalin.jpm.core.util.TaskDurationFormat;
import com.raltalin.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectCriticalTasksDS implements JRRewindableDataSource {

    private int index = -1;
    private DateFormat dateFormat;
    private Task project;
    /**
     * Tasks in depth-first order of the tree, parent before children.
     */
    private List<Task> criticalTasks;

    public ProjectCriticalTasksDS(Task project) {
        this.project = project;
        this.dateFormat = new SimpleDateFormat(Common.getDateFormat());
        this.criticalTasks = new LinkedList<>();

        // This toggle has to come before getCriticalTasks, which reads each task's isCritical
        // flag.
        project.getCompany().setShowCriticalPath(true);
        // update critical path
        project.getCompany().setShowCriticalPath(false);

        getCriticalTasks(project);
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {
        String fieldName = jrField.getName();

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
            return Constants.getApplicationSeoName();
        }
        if (fieldName.equals("APP_WEBSITE")) {
            return Constants.getApplicationWebsite();
        }

        // Header fields above return before this lookup, so only row fields need next() to have
        // returned true.
        Task currentTask = criticalTasks.get(index);
        if (fieldName.equals("TASK_ID")) {
            return currentTask.getId();
        }
        if (fieldName.equals("TASK_NAME")) {
            return currentTask.getName();
        }
        if (fieldName.equals("DURATION")) {
            return TaskDurationFormat.formatDuration(currentTask, currentTask.getDuration());
        }
        if (fieldName.equals("START_DATE")) {
            // Tasks without a start or end date give a null field rather than a formatted string.
            if (currentTask.getStartDate() != null) {
                return dateFormat.format(currentTask.getStartDate());
            } else {
                return null;
            }
        }
        if (fieldName.equals("END_DATE")) {
            if (currentTask.getEndDate() != null) {
                return dateFormat.format(currentTask.getEndDate());
            } else {
                return null;
            }
        }
        if (fieldName.equals("PREDECESSORS")) {
            return getTaskPredecessors(currentTask);
        }
        if (fieldName.equals("SUCCESSORS")) {
            return getTaskSuccessors(currentTask);
        }

        return null;
    }

    @Override
    public void moveFirst() throws JRException {
    }

    @Override
    public boolean next() throws JRException {
        index++;
        return (index < criticalTasks.size());
    }

    /**
     * Every node is checked, the project root included, so the root becomes a row whenever it is
     * itself flagged critical.
     */
    private void getCriticalTasks(Task task) {
        if (task.isCritical()) {
            criticalTasks.add(task);
        }
        for (Task currentTask : task.getChildList()) {
            getCriticalTasks(currentTask);
        }
    }

    /**
     * Builds entries of id, type marker and lag. Type 0 gets DEPENDENCY_FS and the lag only when
     * the lag is nonzero. Types 1, 2 and 3 always append DEPENDENCY_SS, DEPENDENCY_SF and
     * DEPENDENCY_FF, with the lag only when nonzero, and any other type shows only id and lag. For
     * predecessors 3 (type 0, no lag) and 7 (type 0, with lag) the text is "3," then 7 with
     * DEPENDENCY_FS and the formatted lag.
     */
    private String getTaskPredecessors(Task task) {
        StringBuffer sb = new StringBuffer();
        for (Dependency d : task.getPredecessorDependencies()) {
            sb.append(d.getPredecessor().getId());
            if (d.getType() == 0) {
                if (d.getTaskDelay() != 0) {
                    sb.append(DependencyManager.DEPENDENCY_FS);
                    sb.append(LagFormat.formatLag(d, d.getTaskDelay()));
                }
            } else {
                if (d.getType() == 2) {
                    sb.append(DependencyManager.DEPENDENCY_SF);
                } else if (d.getType() == 1) {
                    sb.append(DependencyManager.DEPENDENCY_SS);
                } else if (d.getType() == 3) {
                    sb.append(DependencyManager.DEPENDENCY_FF);
                }
                if (d.getTaskDelay() != 0L) {
                    sb.append(LagFormat.formatLag(d, d.getTaskDelay()));
                }
            }
            sb.append(",");
        }
        // Strip the comma after the last entry; with no dependencies the buffer is empty and
        // returned as is.
        if (task.getPredecessorDependencies().size() != 0) {
            return sb.substring(0, sb.length() - 1);
        } else {
            return sb.toString();
        }
    }

    /**
     * Mirror of getTaskPredecessors over the task's successor dependencies, using each
     * dependency's successor id with the same type markers and lag rules.
     */
    private String getTaskSuccessors(Task task) {
        StringBuffer sb = new StringBuffer();
        for (Dependency d : task.getSuccessorDependencies()) {
            sb.append(d.getSuccessor().getId());
            if(d.getType() == 0){
                if(d.getTaskDelay()!=0){
                    sb.append(DependencyManager.DEPENDENCY_FS);
                    sb.append(LagFormat.formatLag(d, d.getTaskDelay()));
                }
            }else{
                if(d.getType() == 2){
                    sb.append(DependencyManager.DEPENDENCY_SF);
                }else if(d.getType() == 1){
                    sb.append(DependencyManager.DEPENDENCY_SS);
                }else if(d.getType() == 3){
                    sb.append(DependencyManager.DEPENDENCY_FF);
                }
                if(d.getTaskDelay()!=0){
                    sb.append(LagFormat.formatLag(d, d.getTaskDelay()));
                }
            }
            sb.append(",");
        }
        if (task.getSuccessorDependencies().size()!=0){
            return sb.substring(0, sb.length()-1);
        }else{
            return sb.toString();
        }
    }
}
