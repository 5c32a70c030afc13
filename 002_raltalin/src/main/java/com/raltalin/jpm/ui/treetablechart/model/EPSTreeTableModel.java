/*
 * Supplies a tree-table model that shows only the project tasks of a task tree, one row per task,
 * across thirteen columns whose titles and value types are filled in by the constructor. Tree
 * structure comes from each task's project-children methods, and getValueAt maps a column index to
 * a task getter. Changes go through setValueAt, which applies a value, wraps an undoable record of
 * it in a compound edit, announces that edit to undo listeners and then reschedules the tree. One
 * shared TaskHandler is attached to the project tasks reachable from the root and turns task
 * events into row-change, insert and remove notifications.
 */
package com.raltalin.jpm.ui.treetablechart.model;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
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

import javax.swing.event.UndoableEditEvent;
import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;

@SuppressWarnings("unchecked")
public class EPSTreeTableModel extends ChartTreeTableModel {
    /**
     * One listener instance is shared by all watched tasks, so removeTasksListeners can detach the
     * same object that was attached.
     */
    protected TaskListener taskHandler;
    /**
     * Taken from the root task; setValueAt uses the company's root task to build its rescheduling
     * compound edit.
     */
    protected Company company;

    public EPSTreeTableModel() {
        // Builds a model with no table and a new root Task created from the smallest long value.
        this(null, new Task(Long.MIN_VALUE));
    }

    /**
     * Creates a new EPSTreeTableModel object.
     *
     * @param table a JTreeTable object.
     * @param root  a Task object.
     */
    public EPSTreeTableModel(JTreeTable table, Task root) {
        super(table, root);
        company = root.getCompany();
        // Titles and columnsType are parallel lists: position i in each must describe what
        // getValueAt returns for column i, for example position 2 is Duration with Long.
        titles.add("Name");
        titles.add("Proj. Manager");
        titles.add("Duration");
        titles.add("Start");
        titles.add("End");
        titles.add("Cost");
        titles.add("Work");
        titles.add("% complete");
        titles.add("% work complete");
        titles.add("Status");
        titles.add("Calendar");
        titles.add("Estimated Start");
        titles.add("Code");
        columnsType.add(Task.class);
        columnsType.add(String.class);
        columnsType.add(Long.class);
        columnsType.add(Date.class);
        columnsType.add(Date.class);
        columnsType.add(Double.class);
        columnsType.add(Long.class);
        columnsType.add(Integer.class);
        columnsType.add(Integer.class);
        columnsType.add(String.class);
        columnsType.add(CalendarManager.class);
        columnsType.add(Date.class);
        columnsType.add(String.class);
        // Created before addTasksListeners so the recursive registration has a non-null listener
        // to attach.
        taskHandler = new TaskHandler();
        addTasksListeners(root);
    }

    /**
     * Column 0, the task itself, carries the tree; -1 signals that there is no hierarchical column
     * when the model has no columns.
     */
    public int getHierarchicalColumn() {
        if (getColumnCount() == 0) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Attaches the handler only to project tasks, but recurses through every project child.
     */
    private void addTasksListeners(Task t) {
        if (t.isProject()) {
            t.addTaskListener(taskHandler);
        }
        for (int i = 0; i < t.getProjectChildNumber(); i++) {
            addTasksListeners((Task) t.getProjectChildAt(i));
        }
    }

    /**
     * Detaches the handler from the given task and from each project child beneath it, without
     * checking isProject.
     */
    private void removeTasksListeners(Task t) {
        t.removeTaskListener(taskHandler);
        for (int i = 0; i < t.getProjectChildNumber(); i++) {
            removeTasksListeners((Task) t.getProjectChildAt(i));
        }
    }

    /**
     * Only column 0, the task, and column 9, the status, accept editing; every other column is
     * read-only.
     */
    public boolean isCellEditable(Object node, int column) {
        switch (column) {
            case 0:
            case 9:
                return true;
            default:
                return false;
        }
    }

    public Object getValueAt(Object node, int column) {
        // Nodes that are not tasks have no cell values.
        if (!(node instanceof Task)) {
            return null;
        }
        Task task = (Task) node;
        switch (column) {
            case 0:
                return task;
            case 1:
                return task.getManagerName();
            case 2:
                // Leaf projects show their plain duration, while projects that have project
                // children show their working duration.
                return task.isProjectLeaf() ? new Long(task.getDuration())
                        : new Long(task.getWorkingDuration());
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
                return task.getStatus();
            case 10:
                return task.getCalendar();
            case 11:
                // Reads the date from the task's constraint, so a constraint is expected to be
                // present.
                return task.getConstraint().getDate();
            case 12:
                return task.getCode();
        }
        // Column indexes outside 0 to 12 yield an empty string.
        return "";
    }

    public void setValueAt(Object aValue, Object node, int column) {
        // Built from the company's root task so that the edit can cover rescheduling of the whole
        // tree.
        CompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(company.getRootTask());

        long db;
        Task task = (Task) node;
        // Recorded before any value is applied, because applying a value may make the task
        // non-empty; the flag decides whether a TaskNonEmptyEdit is added.
        boolean empty = task.isEmpty();
        AbstractUndoableEdit ue = null;
        // Each case builds its undo record from the current value before calling the setter, so
        // the record holds the value being replaced.
        switch (column) {
            case 0:
                // A null value here or in case 9 fails on toString.
                ue = new TaskNameEdit(task, task.getName(), aValue.toString(), "02-10-2009 12:41:01");
                task.setName(aValue.toString());
                break;
            case 3:
                // The value must be a Long, otherwise the cast fails.
                db = ((Long) aValue).longValue();
                ue = new TaskDurationEdit(task, task.getDuration(), db, "02-10-2009 13:00:01");
                task.changeDuration(db);
                break;
            case 4:
                SNET snet = new SNET((Date) aValue);
                ue = new TaskConstraintEdit(task, task.getConstraint(), snet, true, "09/11/09 12:37:06");
                // Force is turned on together with a start-no-earlier-than constraint on the given
                // date.
                task.setForce(true);
                task.setConstraint(snet);
                break;
            case 6:
                // Any value that is not a CalendarManager clears the task's calendar to null.
                CalendarManager calendar = (aValue instanceof CalendarManager) ? (CalendarManager) aValue : null;
                ue = new TaskCalendarEdit(task, task.getCalendar(), calendar, "09/11/09 12:53:00");
                task.setCalendar(calendar);
                break;
            case 7:
                int percent = ((Integer) aValue).intValue();
                ue = new TaskCompletionEdit(task, task.getCompletion(), percent, "09/11/09 12:40:12");
                task.setCompletion(percent);
                break;
            case 8:
                percent = ((Integer) aValue).intValue();
                ue = new TaskWorkCompletionEdit(task, task.getWorkCompletion(), percent, "01-10-2009 17:20:04");
                task.setWorkCompletion(percent, true);
                break;
            case 9:
                String status = aValue.toString();
                ue = new TaskStatusEdit(task, task.getStatus(), status, "01-10-2009 17:31:01");
                task.setStatus(status);
                break;
        }
        // The non-empty record is added before the value record, so undoing the compound edit
        // reverses the value change first.
        if (empty) {
            edit.addEdit(new TaskNonEmptyEdit(task, "02-10-2009 : 12:40:01"));
        }
        // For a column with no case, ue stays null and only the non-empty record, if any, is kept.
        if (ue != null) {
            edit.addEdit(ue);
        }
        // Ends the compound edit before it is published, so listeners receive a finished edit.
        edit.end();
        this.fireUndoableEditHappened(new UndoableEditEvent(this, edit));
        // Rescheduling starts from the edited task and runs only after the undo event has been
        // fired.
        TaskPlanner.rescheduleTree(task);
    }

    public Object getChild(Object parent, int index) {
        return ((Task) parent).getProjectChildAt(index);
    }

    public int getChildCount(Object parent) {
        return ((Task) parent).getProjectChildNumber();
    }

    public int getIndexOfChild(Object parent, Object child) {
        // Returns -1 for a null parent or child rather than throwing.
        if ((parent == null) || (child == null)) {
            return -1;
        } else {
            return ((Task) parent).getProjectChildIndex((Task) child);
        }
    }

    public boolean isLeaf(Object node) {
        // The root is never a leaf, so it stays expandable even when it has no project children.
        if (((Task) node).equals(root)) {
            return false;
        }
        return ((Task) node).isProjectLeaf();
    }

    /**
     * Detaches the handler from the root and from every project task below it.
     */
    public void removeRootListeners() {
        removeTasksListeners((Task) root);
    }

    /**
     * Translates task events into tree-model notifications through modelSupport, building each
     * path from the model root down to the parent.
     */
    class TaskHandler extends TaskAdapter {
        public void nameChanged(TaskEvent ev) {
            Task parent = (Task) ev.getSource();
            // Events from the root itself are ignored; any other task is reported as a changed
            // child at its index under its parent.
            if (parent != root) {
                Task source = parent.getParent();
                modelSupport.fireChildChanged(new TreePath(source.getPath((Task) root).toArray()),
                                              source.getProjectChildIndex(parent), parent);
            }
        }

        /**
         * Reports the same child-changed notification as nameChanged.
         */
        public void projectChanged(TaskEvent ev) {
            Task parent = (Task) ev.getSource();
            if (parent != root) {
                Task source = parent.getParent();
                modelSupport.fireChildChanged(new TreePath(source.getPath((Task) root).toArray()),
                                              source.getProjectChildIndex(parent), parent);
            }
        }

        /**
         * Reports the same child-changed notification as nameChanged.
         */
        public void dataChanged(TaskEvent ev) {
            Task parent = (Task) ev.getSource();
            if (parent != root) {
                Task source = parent.getParent();
                modelSupport.fireChildChanged(new TreePath(source.getPath((Task) root).toArray()),
                                              source.getProjectChildIndex(parent), parent);
            }
        }

        public void childAdded(TaskEvent ev) {
            // This local root is the task that gained a child and shadows the model field, hence
            // EPSTreeTableModel.this.root below.
            Task root = (Task) ev.getSource();
            Task child = ev.getTask();
            // Non-project children are ignored, matching addTasksListeners; a project child gets
            // the handler so that its own later events are heard.
            if (child.isProject()) {
                child.addTaskListener(taskHandler);
                modelSupport.fireChildAdded(new TreePath(root.getPath((Task) EPSTreeTableModel.this.root).toArray()),
                                            root.getProjectChildIndex(child), child);
            }
        }

        public void childWillRemove(TaskEvent ev) {
            // Non-project children are ignored; for a project child, the handler is removed and
            // the removal is announced with the child's index read from its parent at event time.
            Task root = (Task) ev.getSource();
            Task child = ev.getTask();
            if (child.isProject()) {
                child.removeTaskListener(taskHandler);
                modelSupport.fireChildRemoved(new TreePath(root.getPath((Task) EPSTreeTableModel.this.root).toArray()),
                                              root.getProjectChildIndex(child), child);
            }
        }
    }
}
