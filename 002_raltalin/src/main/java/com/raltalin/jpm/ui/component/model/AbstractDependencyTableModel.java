package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DependencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.i18n.I18nTexts;

import java.util.Date;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;

/**
 * TableModel for tasks dependencies. This model will handle the addition of new
 * tasks. So when the last row is edited, a new dependency will be added.
 * 
 */
public abstract class AbstractDependencyTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    public static final String ID = I18nTexts.I18N_RP.getString("column.id");
    public static final String TYPE = I18nTexts.I18N_RP.getString("column.type");
    public static final String LAG = I18nTexts.I18N_RP.getString("column.lag");

    protected List<String> titles;
    protected List<Object> columnsType;
    protected List<Task> data = new LinkedList<Task>();
    protected List<TaskDependencies> dependencies = new LinkedList<TaskDependencies>();

    protected boolean parentSplitted;

    protected EventListenerList listeners;

    protected Company company;

    protected TaskHandler taskHandler = new TaskHandler();

    public AbstractDependencyTableModel() {
        this(new LinkedList<Task>(), null);
    }

    /**
     * Builds the model with the specified list of Tasks.
     * 
     * @param data the tasks
     * @param company the company
     */
    public AbstractDependencyTableModel(List<Task> data, Company company) {
        // Runs while data and dependencies still hold their field initialisers. It detaches
        // nothing from the incoming tasks, which get listeners only at the end of the constructor.
        removeListeners();

        this.data = data;
        this.company = company;

        // One task whose parent is split is enough to put the whole model into lag-only editing
        // mode.
        for (Task task : data) {
            Task parent = task.getParent();
            if (parent != null && parent.isSplitted()) {
                this.parentSplitted = true;
                break;
            }
        }

        this.listeners = new EventListenerList();
        this.titles = new LinkedList<String>();
        this.columnsType = new LinkedList<Object>();
        // Columns and listeners must exist before computeDependencies runs, since a subclass may
        // rely on them. setListeners comes last so it also covers the tasks found there.
        this.createColumns();
        this.computeDependencies();

        this.setListeners();
    }

    /**
     * Discard this model
     */
    public void discard() {
        removeListeners();
    }

    protected void createColumns() {
        this.titles.add(ID);
        // The unnamed columns hold the task itself and the date shown as a start or end date.
        this.titles.add("");
        this.titles.add(TYPE);
        this.titles.add(LAG);
        this.titles.add("");

        this.columnsType.add(Long.class);
        this.columnsType.add(Task.class);
        this.columnsType.add(String.class);
        this.columnsType.add(Long.class);
        this.columnsType.add(Date.class);
    }

    public int getColumnCount() {
        return this.titles.size();
    }

    @Override
    public Class getColumnClass(int column) {
        return (Class) this.columnsType.get(column);
    }

    @Override
    public String getColumnName(int column) {
        return this.titles.get(column);
    }

    /**
     * Every task, both in the data and across the dependencies, shares the same handler.
     * removeListeners must walk the same lists to detach it again.
     */
    protected void setListeners() {
        for (Task task : this.data) {
            task.addTaskListener(this.taskHandler);
        }
        for (TaskDependencies task : this.dependencies) {
            task.getTask().addTaskListener(this.taskHandler);
        }
    }

    protected void removeListeners() {
        for (Task task : this.data) {
            task.removeTaskListener(this.taskHandler);
        }
        for (TaskDependencies task : this.dependencies) {
            task.getTask().removeTaskListener(this.taskHandler);
        }
    }

    protected abstract void computeDependencies();

    /**
     * Returns the list of tasks used by this TableModel.
     * 
     * @return a list of tasks
     */
    public List<Task> getTasks() {
        return this.data;
    }

    public int getRowCount() {
        // One extra empty row always follows the dependencies; it is where a new dependency is
        // entered.
        return this.dependencies.size() + 1;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Split-parent mode: the extra row is read-only and only the lag column of an existing row
        // can be edited.
        if (this.parentSplitted) {
            // We don't want to edit lines for tasks whose parent is splitted.
            // We only allow the user to edit the lag.
            if (row >= this.dependencies.size()) {
                return false;
            }
            if (column == 3) {
                return true;
            }
            return false;
        }
        if (row == this.dependencies.size()) {
            // The last row: we can edit ID and the dependency
            if (column == 0 || column == 1) {
                return true;
            }
            return false;
        }

        // The date column is derived from the task, so it is never editable.
        if (column == 4) {
            return false;
        }

        return true;
    }

    public Object getValueAt(int row, int column) {
        if (row < this.dependencies.size()) {
            TaskDependencies dependencies = this.dependencies.get(row);
            Task task = dependencies.getTask();
            if (column == 0) {
                return task.getId();
            }
            if (column == 1) {
                return task;
            }
            if (column == 2) {
                boolean same = true;
                // Each TaskDependencies row here is assumed to hold at least one dependency; an
                // empty list would throw. When the dependencies disagree on type, null is shown so
                // that no single value is implied.
                String type = DependencyManager.getDependencyType(dependencies.getDependencies().get(0));
                for (Dependency dep : dependencies.getDependencies()) {
                    if (!type.equals(DependencyManager.getDependencyType(dep))) {
                        same = false;
                    }
                }
                if (same) {
                    return type;
                }
                return null;
            }
            if (column == 3) {
                boolean same = true;
                // Same rule as the type column: a lag is shown only when all dependencies share
                // it; mixed lags show null.
                long delay = dependencies.getDependencies().get(0).getTaskDelay();
                for (Dependency dep : dependencies.getDependencies()) {
                    if (delay != dep.getTaskDelay()) {
                        same = false;
                    }
                }
                if (same) {
                    return delay;
                }
                return null;
            }
            if (column == 4) {
                // When the row's task is the successor of its dependency, its start date is shown;
                // otherwise it is the predecessor and its end date is shown.
                if (task.equals(dependencies.getDependencies().get(0).getSuccessor())) {
                    return task.getStartDate();
                }
                return task.getEndDate();
            }
            return "";
        }
        // The extra row, used to add a new dependency, shows null in every column.
        return null;
    }

    public void addUndoableEditListener(UndoableEditListener listener) {
        this.listeners.add(UndoableEditListener.class, listener);
    }

    public void removeUndoableEditListener(UndoableEditListener listener) {
        this.listeners.remove(UndoableEditListener.class, listener);
    }

    protected void fireUndoableEditHappened(UndoableEditEvent evt) {
        EventListener[] listeners = this.listeners.getListeners(UndoableEditListener.class);
        for (EventListener listener : listeners) {
            ((UndoableEditListener) listener).undoableEditHappened(evt);
        }
    }

    protected abstract void successorAddedEvent(TaskEvent evt);

    protected abstract void successorRemovedEvent(TaskEvent evt);

    protected abstract void predecessorAddedEvent(TaskEvent evt);

    protected abstract void predecessorRemovedEvent(TaskEvent evt);

    /**
     * For optimization only, don't use this method.
     * 
     * @return the dependencies
     */
    public List<TaskDependencies> getDependencies() {
        return this.dependencies;
    }

    /**
     * 
     * @return true if the parent of the modified dependencies is task is
     *         splitted.
     */
    public boolean isParentSplitted() {
        return this.parentSplitted;
    }

    /**
     * This class represents a task and all its dependencies which can exist
     * only from one task to several ones or the opposite.
     * 
     * 
     */
    public class TaskDependencies {
        private Task task;
        private List<Dependency> dependencies;

        public TaskDependencies(Task task) {
            this.task = task;
            this.dependencies = new LinkedList<Dependency>();
        }

        /**
         * Adds a dependency to this task.
         * 
         * @param dependency the dependency to add.
         */
        public void addDependency(Dependency dependency) {
            this.dependencies.add(dependency);
        }

        /**
         * Removes the specified dependency from this task.
         * 
         * @param dependency the dependency to remove.
         */
        public void removeDependency(Dependency dependency) {
            this.dependencies.remove(dependency);
        }

        /**
         * Returns the task for these dependencies.
         * 
         * @return a task
         */
        public Task getTask() {
            return this.task;
        }

        /**
         * Sets the task.
         * 
         * @param task the task
         */
        public void setTask(Task task) {
            this.task = task;
        }

        /**
         * @return Returns the dependencies.
         */
        public List<Dependency> getDependencies() {
            return this.dependencies;
        }
    }

    /**
     * Private class for listening to task events
     * 
     * 
     */
    private class TaskHandler extends TaskAdapter {
        @Override
        public void dataChanged(TaskEvent evt) {
            // Update the labels row
            Task modifiedTask = (Task) evt.getSource();
            // If the task is not found, row stays 0 and the first row is repainted anyway. With
            // duplicates, the last match wins.
            int row = 0;
            for (TaskDependencies dependencies : AbstractDependencyTableModel.this.dependencies) {
                if (modifiedTask.equals(dependencies.getTask())) {
                    row = AbstractDependencyTableModel.this.dependencies.indexOf(dependencies);
                }
            }
            AbstractDependencyTableModel.this.fireTableRowsUpdated(row, row);
        }

        @Override
        public void successorAdded(TaskEvent evt) {
            successorAddedEvent(evt);
        }

        @Override
        public void successorRemoved(TaskEvent evt) {
            successorRemovedEvent(evt);
        }

        @Override
        public void predecessorAdded(TaskEvent evt) {
            predecessorAddedEvent(evt);
        }

        @Override
        public void predecessorRemoved(TaskEvent evt) {
            predecessorRemovedEvent(evt);
        }
    }
}
