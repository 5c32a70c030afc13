package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.reports.datasource.TimeDistributionSubDS;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRenderer;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.TextFormatter;

import java.util.Date;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * The JRDataSource class for Task Cost Distribution report. 
 */
public class TaskCostDistributionSubDS extends TimeDistributionSubDS {

    private List<Task> taskList;

    public TaskCostDistributionSubDS(Task project, TimeScaleRenderer topTier, TimeScaleRenderer bottomTier) {
        super(project, topTier, bottomTier);
        // One report row per task, in the order this list returns them.
        taskList = project.getTaskList(false);
    }

    /**
     * Adds two spaces per unit of length beyond 2, e.g. 5 gives 6 spaces; 2 or less gives none.
     */
    private String getSpaces(int no) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < no - 2; i++) {
            sb = sb.append("  ");
        }
        return sb.toString();
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {

        String fieldName = jrField.getName();
        Task task = taskList.get(taskIndex);

        if (fieldName.equals("TASK_NAME")) {
            // Indentation follows the length of the outline number, so deeper tasks are shifted
            // further right.
            return getSpaces((task.getOutlineNumber().length())) + "   " + task.getName();
        } else if (fieldName.equals("TOP_TIER")) {
            // The top tier text
            TextFormatter textFormatter = topTier.getTextFormatter();
            String text = textFormatter.getText(topDates[topTierIndex]);
            return text;
        } else if (fieldName.equals("BOTTOM_TIER")) {
            // The bottom tier text
            TextFormatter textFormatter = bottomTier.getTextFormatter();
            String text = textFormatter.getText(bottomDates[bottomTierIndex]);
            return text;
        } else if (fieldName.equals("TASK_ID")) {
            return task.getId();
        }     
        else if (fieldName.equals("TASK_CURRENCY")) {
            return task.getCompany().getRootTask().getCurrencyUnit();
        }     
        else if (fieldName.equals("VALUE")) {

            Date start = bottomDates[bottomTierIndex];
            Date end = bottomDates[bottomTierIndex + 1];
            // Null leaves the cell blank, which is different from a displayed zero.
            Double value = null;

            // Empty and external tasks always give a blank cell.
            if (!task.isEmpty() && !task.isExternal()) {
                // check if the task is milestone
                if (task.isMilestone()) {
                    Date startDate = task.getStartDate();
                    // A milestone shows a cost only in the interval containing its start date,
                    // including the start bound and excluding the end bound.
                    if (!startDate.before(start) &&
                            startDate.before(end)) {
                        value = task.getCost(start, end);
                    }
                } else {
                    // the task may have cost on this time unit without
                    // having any working duration, so both are checked

                    double cost = task.getCost(start, end);
                    boolean display = false;

                    if (cost != 0) {
                        // display the value when the task cost on this time
                        // unit is not zero
                        display = true;
                    } else {
                        // also display the value if the working duration of
                        // the task is not zero on this time unit
                        if (task.getWorkingDuration(start, end) != 0) {
                            display = true;
                        }
                    }
                    if (display) {
                        value = cost;
                    }
                }
            }

            // The cursor moves only when VALUE is read, once per cell; at the last interval it
            // moves to the next task and both tiers go back to the first interval.
            if (bottomTierIndex == bottomDates.length - 2) {
                // Last iteration
                taskIndex++;
                bottomTierIndex = 0;
                topTierIndex = 0;
            } else {
                // Increase the top tier index if needed
                if (topTierIndex < topDates.length - 1 &&
                        !topDates[topTierIndex + 1].after(bottomDates[bottomTierIndex + 1])) {
                    topTierIndex++;
                }
                bottomTierIndex++;
            }

            return value;
        }

        return null;
    }

    @Override
    public boolean next() throws JRException {
        index++;
        // One record per task and interval, e.g. 10 tasks over 5 dates give 40.
        return index < taskList.size() * (bottomDates.length - 1);
    }
}
