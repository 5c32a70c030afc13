/*
 * A Swing table model that shows each project directly under a company's root task as one row,
 * with 22 columns of schedule, cost, work, status and calendar values read from that task.
 * setValueAt applies a change to the task and wraps it in an undoable compound edit. It
 * reschedules the task tree when the change can move dates, then passes the edit to the registered
 * UndoableEditListeners. One TaskHandler is attached to the project tasks in the tree and turns
 * their events into row update, insert and delete notifications. Column titles and column classes
 * live in two parallel lists whose positions must match the case numbers in getValueAt and
 * setValueAt.
 */
package com.raltalin.jpm.ui.treetablechart.model;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.ui.treetablechart.JEPSTable;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskCalendarEdit;
import com.raltalin.jpm.undo.TaskCompletionEdit;
import com.raltalin.jpm.undo.TaskConstraintEdit;
import com.raltalin.jpm.undo.TaskDurationEdit;
import com.raltalin.jpm.undo.TaskNameEdit;
import com.raltalin.jpm.undo.TaskNonEmptyEdit;
import com.raltalin.jpm.undo.TaskStatusEdit;
import com.raltalin.jpm.undo.TaskWorkCompletionEdit;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.undo.AbstractUndoableEdit;

public class EPSTableModel extends AbstractTableModel {
    /**
     * Localised column titles looked up in the resource bundle; the constructor adds them to the
     * titles list in a fixed order that is different from the order declared here.
     */
    public static final String NAME = I18nTexts.I18N_RP.getString("column.projectName");
    public static final String PROJECT_MANAGER = I18nTexts.I18N_RP.getString("column.projectManager");
    public static final String DURATION = I18nTexts.I18N_RP.getString("column.duration");
    public static final String ACTUAL_DURATION = I18nTexts.I18N_RP.getString("column.actualDuration");
    public static final String REMAINING_DURATION = I18nTexts.I18N_RP.getString("column.remainingDuration");
    public static final String START = I18nTexts.I18N_RP.getString("column.start");
    public static final String END = I18nTexts.I18N_RP.getString("column.end");
    public static final String CALENDAR = I18nTexts.I18N_RP.getString("column.calendar");
    public static final String PERCENT_COMPLETE = I18nTexts.I18N_RP.getString("column.percentComplete");
    public static final String PERCENT_WORK_COMPLETE = I18nTexts.I18N_RP.getString("column.percentWorkComplete");
    public static final String ACTUAL_START = I18nTexts.I18N_RP.getString("column.actualStart");
    public static final String ACTUAL_END = I18nTexts.I18N_RP.getString("column.actualEnd");
    public static final String STATUS = I18nTexts.I18N_RP.getString("column.status");
    public static final String WORK = I18nTexts.I18N_RP.getString("column.work");
    public static final String ACTUAL_WORK = I18nTexts.I18N_RP.getString("column.actualWork");
    public static final String REMAINING_WORK = I18nTexts.I18N_RP.getString("column.remainingWork");
    public static final String COST = I18nTexts.I18N_RP.getString("column.cost");
    public static final String ACTUAL_COST = I18nTexts.I18N_RP.getString("column.actualCost");
    public static final String REMAINING_COST = I18nTexts.I18N_RP.getString("column.remainingCost");
    public static final String ESTIMATED_START = I18nTexts.I18N_RP.getString("column.estimatedStart");
    public static final String CODE = I18nTexts.I18N_RP.getString("column.code");
    public static final String CLIENT = I18nTexts.I18N_RP.getString("column.client");

    /**
     * Column titles indexed by column number; setColumnName can replace an entry in place.
     */
    protected List titles;
    /**
     * Column classes in the same order as titles; getColumnCount uses only titles.size(), so both
     * lists must keep the same length.
     */
    protected List columnsType;
    protected List emptyResources;
    /**
     * Company whose root task's project children are the table rows.
     */
    private Company data;
    /**
     * Holds the UndoableEditListeners that receive each compound edit built in setValueAt.
     */
    private EventListenerList listeners;
    /**
     * A single shared instance is added to every listened task, so removeTasksListeners can remove
     * it from each task by identity.
     */
    protected TaskListener taskHandler;
    private JEPSTable table;

    /**
     * Builds a model with no table and an empty Company in the default time zone.
     */
    public EPSTableModel() {
        this(null, new Company(TimeZone.getDefault()));
    }

    public EPSTableModel(JEPSTable table, Company company) {
        this.data = company;
        this.table = table;
        this.listeners = new EventListenerList();
        this.titles = new LinkedList();
        this.columnsType = new LinkedList();

        // The order of these adds fixes the column indices, e.g. STATUS is the 18th add, so it is
        // column 17, matching case 17 in getValueAt and setValueAt.
        this.titles.add(EPSTableModel.NAME);
        this.titles.add(EPSTableModel.PROJECT_MANAGER);
        this.titles.add(EPSTableModel.DURATION);
        this.titles.add(EPSTableModel.START);
        this.titles.add(EPSTableModel.END);
        this.titles.add(EPSTableModel.COST);
        this.titles.add(EPSTableModel.WORK);
        this.titles.add(EPSTableModel.PERCENT_COMPLETE);
        this.titles.add(EPSTableModel.PERCENT_WORK_COMPLETE);
        this.titles.add(EPSTableModel.ACTUAL_DURATION);
        this.titles.add(EPSTableModel.REMAINING_DURATION);
        this.titles.add(EPSTableModel.ACTUAL_START);
        this.titles.add(EPSTableModel.ACTUAL_END);
        this.titles.add(EPSTableModel.ACTUAL_COST);
        this.titles.add(EPSTableModel.REMAINING_COST);
        this.titles.add(EPSTableModel.ACTUAL_WORK);
        this.titles.add(EPSTableModel.REMAINING_WORK);
        this.titles.add(EPSTableModel.STATUS);
        this.titles.add(EPSTableModel.CALENDAR);
        this.titles.add(EPSTableModel.ESTIMATED_START);
        this.titles.add(EPSTableModel.CODE);
        this.titles.add(CLIENT);

        // One class per title, in the same order; column 0 is Task.class because getValueAt
        // returns the whole task for the name column, and column 18 is CalendarManager.class.
        this.columnsType.add(Task.class);
        this.columnsType.add(String.class);
        this.columnsType.add(Long.class);
        this.columnsType.add(Date.class);
        this.columnsType.add(Date.class);
        this.columnsType.add(Double.class);
        this.columnsType.add(Long.class);
        this.columnsType.add(Double.class);
        this.columnsType.add(Double.class);
        this.columnsType.add(Long.class);
        this.columnsType.add(Long.class);
        this.columnsType.add(Date.class);
        this.columnsType.add(Date.class);
        this.columnsType.add(Double.class);
        this.columnsType.add(Double.class);
        this.columnsType.add(Long.class);
        this.columnsType.add(Long.class);
        this.columnsType.add(String.class);
        this.columnsType.add(CalendarManager.class);
        this.columnsType.add(Date.class);
        this.columnsType.add(String.class);
        this.columnsType.add(Client.class);

        // The handler must exist before the tree walk below, which registers it on the tasks.
        this.taskHandler = new TaskHandler();
        this.addTasksListeners(company.getRootTask());
    }

    /**
     * Visits the given task and, recursively, every task reached through getProjectChildAt; only
     * tasks whose isProject() is true get the handler, including the root if it qualifies.
     */
    private void addTasksListeners(Task task) {
        if (task.isProject()) task.addTaskListener(this.taskHandler);
        for (int i = 0; i < task.getProjectChildNumber(); i++)
            this.addTasksListeners(task.getProjectChildAt(i));
    }

    /**
     * Removes the handler from every visited task without the isProject test that
     * addTasksListeners applies.
     */
    private void removeTasksListeners(Task task) {
        task.removeTaskListener(this.taskHandler);
        for (int i = 0; i < task.getProjectChildNumber(); i++)
            this.removeTasksListeners(task.getProjectChildAt(i));
    }

    /**
     * The row count is the number of project children of the root; with no company the table is
     * empty.
     */
    public int getRowCount() {
        if (data == null) return 0;
        return this.data.getRootTask().getProjectChildNumber();
    }

    /**
     * Only the name column (0) and the status column (17) can be edited from the table.
     */
    public boolean isCellEditable(int row, int column) {
        if ((column != 0) && (column != 17)) return false;
        return true;
    }

    /**
     * Row n is the root's n-th project child; any column index outside 0 to 21 returns an empty
     * string.
     */
    public Object getValueAt(int row, int column) {
        Task task = this.data.getRootTask().getProjectChildAt(row);

        switch (column) {
            case 0:
                return task;
            case 1:
                return task.getManagerName();
            case 2:
                // Leaf or split tasks report getDuration, while other tasks report
                // getWorkingDuration; columns 9 and 10 use the same test.
                if (task.isLeaf() || task.isSplitted()) return task.getDuration();
                else return task.getWorkingDuration();
            case 3:
                return task.getStartDate();
            case 4:
                return task.getEndDate();
            case 5:
                return task.getCost();
            case 6:
                return task.getWork();
            case 7:
                return task.getCompletion();
            case 8:
                return task.getWorkCompletion();
            case 9:
                if (task.isLeaf() || task.isSplitted()) return task.getActualDuration();
                else return task.getActualWorkingDuration();
            case 10:
                // The remaining duration is boxed into a Long here so the value matches the Long
                // class of column 10.
                if (task.isLeaf() || task.isSplitted()) return new Long(task.getRemainingDuration());
                else return task.getRemainingWorkingDuration();
            case 11:
                return task.getActualStartDate();
            case 12:
                return task.getActualEndDate();
            case 13:
                return task.getActualCost();
            case 14:
                return task.getRemainingCost();
            case 15:
                return task.getActualWork();
            case 16:
                return task.getRemainingWork();
            case 17:
                return task.getStatus();
            case 18:
                return task.getCalendar();
            case 19:
                // The estimated start shown is the date held by the task's constraint, which is
                // the date that setValueAt column 3 sets.
                return task.getConstraint().getDate();
            case 20:
                return task.getCode();
            case 21:
                return task.getClient();
        }
        return "";
    }

    /**
     * Builds a compound edit on the root before touching the task, records the task's empty state
     * first, applies one field change with a matching edit that keeps the old value, then either
     * reschedules or tells the compound edit to drop its reschedule part.
     */
    public void setValueAt(Object value, int row, int column) {
        Task task = this.data.getRootTask().getProjectChildAt(row);
        ExtendedCompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(this.data.getRootTask());
        boolean wasEmpty = task.isEmpty();
        AbstractUndoableEdit taskEdit = null;
        // name and status changes do not affect the schedule
        boolean reschedule = true;
        switch (column) {
            case 0:
                // The edit captures the old name before setName overwrites it, so undo can restore
                // it.
                taskEdit = new TaskNameEdit(task, task.getName(), value.toString(), "02-10-2009 12:41:00");
                task.setName(value.toString());
                reschedule = false;
                break;
            case 2:
                // The value must be a Long here, or the cast throws.
                long duration = (Long) value;
                taskEdit = new TaskDurationEdit(task, task.getDuration(), duration, "02-10-2009 13:00:00");
                task.changeDuration(duration);
                reschedule = true;
                break;
            case 3:
                // The chosen date becomes an SNET constraint; force is set on the task before the
                // new constraint, and the edit keeps the previous constraint for undo.
                SNET constraint = new SNET((Date) value);
                taskEdit = new TaskConstraintEdit(task, task.getConstraint(), constraint, true, "09/11/09 12:37:05");
                task.setForce(true);
                task.setConstraint(constraint);
                reschedule = true;
                break;
            case 7:
                // Completion values arrive as Integer and are cast before they are passed on;
                // column 8 works the same way.
                taskEdit = new TaskCompletionEdit(task, task.getCompletion(), ((Integer) value).intValue(), "09/11/09 12:40:10");
                task.setCompletion(((Integer) value).intValue());
                reschedule = true;
                break;
            case 8:
                taskEdit = new TaskWorkCompletionEdit(task, task.getWorkCompletion(), ((Integer) value).intValue(), "01-10-2009 17:20:03");
                task.setWorkCompletion(((Integer) value).intValue(), true);
                reschedule = true;
                break;
            case 17:
                taskEdit = new TaskStatusEdit(task, task.getStatus(), value.toString(), "01-10-2009 17:31:00");
                task.setStatus(value.toString());
                reschedule = false;
                break;
            case 18:
                // Any value that is not a CalendarManager, such as a string, leaves calendar null,
                // and null is then set on the task.
                CalendarManager calendar = null;
                if (value instanceof CalendarManager) calendar = (CalendarManager) value;
                taskEdit = new TaskCalendarEdit(task, task.getCalendar(), calendar, "09/11/09 12:53:06");
                task.setCalendar(calendar);
                reschedule = true;
                break;
        }
        // Added whenever the task was empty before this call, even when no field edit was made.
        if (wasEmpty) {
            compoundEdit.addEdit(new TaskNonEmptyEdit(task, "02-10-2009 : 12:40:00"));
        }
        if (taskEdit != null) {
            compoundEdit.addEdit(taskEdit);
        }
        // Rescheduling starts from the edited task; name and status changes skip it and discard
        // the reschedule part of the compound edit.
        if (reschedule) TaskPlanner.rescheduleTree(task);
        else compoundEdit.discardReschedule();
        // The compound edit is ended before it is sent, so every listener gets a finished edit.
        compoundEdit.end();
        // Each listener gets the same event, with this model as its source.
        this.fireUndoableEditHappened(new UndoableEditEvent(this, compoundEdit));
    }

    /**
     * Casts from the raw list; an index outside 0 to 21 throws from the list.
     */
    public Class getColumnClass(int columnIndex) {
        return (Class) this.columnsType.get(columnIndex);
    }

    public String getColumnName(int columnIndex) {
        return (String) this.titles.get(columnIndex);
    }

    /**
     * Only replaces the stored title; no table event is fired here.
     */
    public void setColumnName(int column, String name) {
        this.titles.set(column, name);
    }

    public int getColumnCount() {
        return this.titles.size();
    }

    public void addUndoableEditListener(UndoableEditListener undoableEditListener) {
        this.listeners.add(UndoableEditListener.class, undoableEditListener);
    }

    public void removeUndoableEditListener(UndoableEditListener undoableEditListener) {
        this.listeners.remove(UndoableEditListener.class, undoableEditListener);
    }

    /**
     * getListeners returns an array copy, so listeners added or removed during dispatch do not
     * change this round.
     */
    protected void fireUndoableEditHappened(UndoableEditEvent event) {
        Object[] list = this.listeners.getListeners(UndoableEditListener.class);
        for (int i = 0; i < list.length; i++) {
            ((UndoableEditListener) list[i]).undoableEditHappened(event);
        }
    }

    /**
     * Inner class, so it can read data and call the model's fire methods directly.
     */
    class TaskHandler extends TaskAdapter {
        /**
         * Events from the root are ignored because the root has no row; a project nested below
         * another project gives index -1 and is also ignored, e.g. a subproject two levels down.
         */
        public void nameChanged(TaskEvent e) {
            Task task = (Task) e.getSource();
            if (task == data.getRootTask()) return;
            int row = data.getRootTask().getProjectChildIndex(task);
            if (row >= 0) fireTableRowsUpdated(row, row);
        }

        /**
         * Same row lookup as nameChanged, for project-level changes.
         */
        public void projectChanged(TaskEvent e) {
            Task task = (Task) e.getSource();
            if (task == data.getRootTask()) return;
            int row = data.getRootTask().getProjectChildIndex(task);
            if (row >= 0) fireTableRowsUpdated(row, row);
        }

        /**
         * Same row lookup as nameChanged, for data changes.
         */
        public void dataChanged(TaskEvent e) {
            Task task = (Task) e.getSource();
            if (task == data.getRootTask()) return;
            int row = data.getRootTask().getProjectChildIndex(task);
            if (row >= 0) fireTableRowsUpdated(row, row);
        }

        /**
         * Every newly added project child gets the handler, whatever its depth, so its later
         * events reach the model; only a child of the root gets a new row.
         */
        public void childAdded(TaskEvent e) {
            Task parent = (Task) e.getSource();
            Task child = e.getTask();
            if (child.isProject()) {
                child.addTaskListener(taskHandler);
                // Only projects directly under the root have a row in the flat table.
                if (parent != data.getRootTask()) return;
                int row = parent.getProjectChildIndex(child);
                fireTableRowsInserted(row, row);
            }
        }

        /**
         * Runs before the child is removed, so its index under the root is still valid when the
         * row deletion is reported; the handler is detached from the child first.
         */
        public void childWillRemove(TaskEvent e) {
            Task parent = (Task) e.getSource();
            Task child = e.getTask();
            if (child.isProject()) {
                child.removeTaskListener(taskHandler);
                if (parent != data.getRootTask()) return;
                int row = parent.getProjectChildIndex(child);
                fireTableRowsDeleted(row, row);
            }
        }
    }

}
