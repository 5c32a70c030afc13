/*
 * Supplies one subreport row per successor dependency of a task. Each row gives the successor's
 * id, name and start date, the dependency type text, and the lag. The lag is expressed in the
 * dependency's own unit, using the duration manager of the task's project. The cursor is advanced
 * by next() over the dependency list taken in the constructor.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DependencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.util.TaskDurationFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class TaskDetailsSuccessorsDS implements JRRewindableDataSource {

    /**
     * -1 before the first row. Every getFieldValue call reads the dependency at this index.
     */
    private int index = -1;
    private List<Dependency> dependencies;
    private DateFormat dateFormat;
    private Task task;

    public TaskDetailsSuccessorsDS(Task task) {
        this.task = task;
        dependencies = task.getSuccessorDependencies();
        dateFormat = new SimpleDateFormat(
                UIManager.getInstance().getDateFormat());
    }

    public Object getFieldValue(JRField field) throws JRException {
        String name = field.getName();
        // Read before the name check, so even an unknown field needs a valid cursor.
        Dependency dependency = dependencies.get(index);
        String unit = dependency.getUnit();
        if (name.equals("ID")) {
            return dependency.getSuccessor().getId();
        } else if (name.equals("SUCCESSOR")) {
            return dependency.getSuccessor().getName();
        } else if (name.equals("TYPE")) {
            return DependencyManager.getDependencyType(dependency);
        } else if (name.equals("LAG")) {
            // The delay is divided by the size of one unit. The Double keeps fractions, so a delay
            // of 30 over a unit size of 60 gives 0.5 in that unit.
            return TaskDurationFormat.formatDuration(unit,
                    Double.valueOf(dependency.getTaskDelay()) / task.getProjectTask().
                    getDurationManager().
                    getDuration(unit));
        } else if (name.equals("START_DATE")) {
            // This source reports the successor's start date, where the predecessor source reports
            // an end date. Unset dates yield null.
            if (dependency.getSuccessor().getStartDate() != null) {
                return dateFormat.format(dependency.getSuccessor().getStartDate());
            } else {
                return null;
            }
        }
        return null;
    }

    public boolean next() throws JRException {
        index++;
        // An empty dependency list gives no rows.
        return (index < dependencies.size());
    }

    public void moveFirst() throws JRException {
        // do nothing
    }
}
