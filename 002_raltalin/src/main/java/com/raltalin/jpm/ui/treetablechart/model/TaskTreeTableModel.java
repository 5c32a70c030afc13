/*
 * Adapts a project's Task tree into a tree-table model with 26 fixed columns and ten custom-field
 * columns, read through Task getters and written back by setValueAt. Under the root it adds 50
 * placeholder rows taken from emptyTasks. Typing into a placeholder turns it into a real task.
 * Each cell edit, with its reschedule, is gathered into one compound undoable edit and fired to
 * listeners. A single TaskHandler is attached to every task of the tree; it turns task events into
 * tree-model change events and attaches or detaches itself as children come and go. Whether a cell
 * can be edited depends on the row kind (placeholder, external, leaf, split, summary or project)
 * and on the session user's permissions.
 */
package com.raltalin.jpm.ui.treetablechart.model;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DependencyManager;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.util.LagFormat;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskAccrualEdit;
import com.raltalin.jpm.undo.TaskAdditionalFieldEdit;
import com.raltalin.jpm.undo.TaskCalendarEdit;
import com.raltalin.jpm.undo.TaskCompletionEdit;
import com.raltalin.jpm.undo.TaskConstraintEdit;
import com.raltalin.jpm.undo.TaskDeadlineEdit;
import com.raltalin.jpm.undo.TaskDurationEdit;
import com.raltalin.jpm.undo.TaskEmptySerializableEdit;
import com.raltalin.jpm.undo.TaskFixedCostEdit;
import com.raltalin.jpm.undo.TaskNameEdit;
import com.raltalin.jpm.undo.TaskNonEmptyEdit;
import com.raltalin.jpm.undo.TaskWorkCompletionEdit;
import com.raltalin.jpm.undo.TaskWorkEdit;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.tree.TreePath;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * This class contains the model for Task tables.
 */

public class TaskTreeTableModel extends ChartTreeTableModel {

	/**
	 * One listener instance is shared by every task of the displayed tree; removeTasksListeners
	 * detaches it by passing this same reference.
	 */
	protected TaskListener taskHandler;
	/** The column index for the hierarchical column. */
	public static final int HIERARCHICAL_COLUMN = 2;

	/** Info column title. */
	public static final String INFO = I18nTexts.I18N_RP.getString("column.info");

	/** Id column title. */
	public static final String ID = I18nTexts.I18N_RP.getString("column.id");

	/**
	 * Column titles are localized resource strings; the order in createColumns, not the order
	 * here, fixes each model column number.
	 */
	public static final String TASK_NAME = I18nTexts.I18N_RP.getString("column.taskName");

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

	public static final String DEADLINE = I18nTexts.I18N_RP.getString("column.deadline");

	public static final String FIXED_COST = I18nTexts.I18N_RP.getString("column.fixedCost");

	public static final String ACCRUAL = I18nTexts.I18N_RP.getString("column.accrual");

	public static final String WORK = I18nTexts.I18N_RP.getString("column.work");

	public static final String ACTUAL_WORK = I18nTexts.I18N_RP.getString("column.actualWork");

	public static final String REMAINING_WORK = I18nTexts.I18N_RP.getString("column.remainingWork");

	public static final String COST = I18nTexts.I18N_RP.getString("column.cost");

	public static final String ACTUAL_COST = I18nTexts.I18N_RP.getString("column.actualCost");

	public static final String REMAINING_COST = I18nTexts.I18N_RP.getString("column.remainingCost");

	public static final String PREDECESSORS = I18nTexts.I18N_RP.getString("column.predecessors");

	public static final String SUCCESSORS = I18nTexts.I18N_RP.getString("column.successors");

	public static final String RESOURCE_NAME = I18nTexts.I18N_RP.getString("column.resourceName");
	
	public static final String RESOURCE_CODE = I18nTexts.I18N_RP.getString("column.resourceCode");

	/**
	 * The model column of each title, in createColumns order; the ten custom fields start at
	 * DATA_INDEX.
	 */
	public static final int INFO_INDEX = 0, ID_INDEX = 1, TASK_NAME_INDEX = 2, DURATION_INDEX = 3,
		ACTUAL_DURATION_INDEX = 4, REMAINING_DURATION_INDEX = 5, START_INDEX = 6, END_INDEX = 7,
		CALENDAR_INDEX = 8, PERCENT_COMPLETE_INDEX = 9, PERCENT_WORK_COMPLETE_INDEX = 10,
		ACTUAL_START_INDEX = 11, ACTUAL_END_INDEX = 12, DEADLINE_INDEX = 13, FIXED_COST_INDEX = 14,
		ACCRUAL_INDEX = 15, WORK_INDEX = 16, ACTUAL_WORK_INDEX = 17, REMAINING_WORK_INDEX = 18,
		COST_INDEX = 19, ACTUAL_COST_INDEX = 20, REMAINING_COST_INDEX = 21, PREDECESSORS_INDEX = 22,
		SUCCESSORS_INDEX = 23, RESOURCE_NAME_INDEX = 24, RESOURCE_CODE_INDEX = 25, DATA_INDEX = 26;

	/** Columns this model does not have. */
	public static final int UID_INDEX = -1, SLACK_INDEX = -1, RESPONSIBLE_INDEX = -1,
		PROJECT_CODE_INDEX = -1, ACWP_INDEX = -1, BCWP_INDEX = -1, BCWS_INDEX = -1, CV_INDEX = -1,
		SV_INDEX = -1, CPI_INDEX = -1, SPI_INDEX = -1;

	/**
	 * Taken from the root at construction; setValueAt scopes each compound reschedule edit to this
	 * company's root task.
	 */
	protected Company company;

	/**
	 * Copied from the root's project-filter flag. When true, child counts, indexes and leaf tests
	 * use the filtered child view, and the handler ignores events from tasks whose isFilter() is
	 * true.
	 */
	protected boolean useFilter;

	/**
	 * Builds a model with no tree table, around a standalone Task created with Long.MIN_VALUE as
	 * its id.
	 */
	public TaskTreeTableModel() {
		this(null, new Task(Long.MIN_VALUE));
	}

	/**
	 * taskHandler must be assigned before addTasksListeners runs, because that walk registers the
	 * field's current value on every task of the tree.
	 */
	public TaskTreeTableModel(JTreeTable treeTable, Task root) {
		super(treeTable, root);
		company = root.getCompany();
		useFilter = root.isProjectFilter();
		createColumns();
		taskHandler = new TaskHandler();
		addTasksListeners(root);
	}

	/**
	 * titles and columnsType are parallel lists: entry i of each describes model column i, and
	 * both must follow the *_INDEX constants. There are 26 fixed columns plus 10 custom ones, 36
	 * in all, so the rest of the class finds the custom columns as column >= titles.size() - 10,
	 * that is columns 26 to 35.
	 */
	protected void createColumns() {
		titles.add(INFO);
		titles.add(ID);
		titles.add(TASK_NAME);
		titles.add(DURATION);
		titles.add(ACTUAL_DURATION);
		titles.add(REMAINING_DURATION);
		titles.add(START);
		titles.add(END);
		titles.add(CALENDAR);
		titles.add(PERCENT_COMPLETE);
		titles.add(PERCENT_WORK_COMPLETE);
		titles.add(ACTUAL_START);
		titles.add(ACTUAL_END);
		titles.add(DEADLINE);
		titles.add(FIXED_COST);
		titles.add(ACCRUAL);
		titles.add(WORK);
		titles.add(ACTUAL_WORK);
		titles.add(REMAINING_WORK);
		titles.add(COST);
		titles.add(ACTUAL_COST);
		titles.add(REMAINING_COST);
		titles.add(PREDECESSORS);
		titles.add(SUCCESSORS);
		titles.add(RESOURCE_NAME);
		titles.add(RESOURCE_CODE);
		// The custom titles are FieldManager.CUSTOM_NAME followed by 1 to 10, while the field
		// indexes passed to getFieldAt and setFieldAt run from 0 to 9.
		for (int i = 1; i <= 10; i++) {
			titles.add(FieldManager.CUSTOM_NAME + i);
		}

		// The info and name columns are typed Task because getValueAt returns the Task itself for
		// columns 0 and 2, so renderers receive the whole task.
		columnsType.add(Task.class); // info
		columnsType.add(Long.class);
		columnsType.add(Task.class);
		columnsType.add(Long.class);
		columnsType.add(Long.class);
		columnsType.add(Long.class); // Dur
		columnsType.add(Date.class);
		columnsType.add(Date.class); // End
		columnsType.add(CalendarManager.class);
		columnsType.add(Double.class);
		columnsType.add(Double.class); // Pourcentage
		columnsType.add(Date.class);
		columnsType.add(Date.class); // AE

		columnsType.add(Date.class); // Deadline
		columnsType.add(Double.class); // FC

		columnsType.add(String.class); // Acc

		columnsType.add(Long.class); // Work
		columnsType.add(Long.class); // AW
		columnsType.add(Long.class); // RW

		columnsType.add(Number.class); // C
		columnsType.add(Number.class); // AC
		columnsType.add(Number.class); // RC
		columnsType.add(String.class); // Pre
		columnsType.add(String.class); // Suc
		columnsType.add(String.class); // Res name
		columnsType.add(String.class); // Res code
		for (int i = 0; i < 10; i++) {
			columnsType.add(String.class);
		}
	}

	@Override
	public int getHierarchicalColumn() {
		// Returns -1 until createColumns has filled titles. After that it returns 2, the task-name
		// column, which matches HIERARCHICAL_COLUMN.
		if (getColumnCount() == 0)
			return -1;
		return 2;
	}

	/**
	 * Depth-first walk that attaches the shared handler to the root and every descendant. It calls
	 * getChildNumber() and getChildAt(i) without the filter flag.
	 */
	private void addTasksListeners(Task root) {
		root.addTaskListener(taskHandler);
		for (int i = 0; i < root.getChildNumber(); i++) {
			addTasksListeners(root.getChildAt(i));
		}
	}

	/**
	 * Mirror of addTasksListeners. It runs on a subtree that is about to be removed and, through
	 * removeRootListeners, on the whole tree.
	 */
	private void removeTasksListeners(Task root) {
		root.removeTaskListener(taskHandler);
		for (int i = 0; i < root.getChildNumber(); i++) {
			removeTasksListeners(root.getChildAt(i));
		}
	}

	/**
	 * Checks run in this order. External tasks are never editable. Placeholder rows are editable
	 * only in the name column. Columns 1 and 22 to 25 are read-only for every row. Each remaining
	 * column is then decided by row kind and by the session user's permissions.
	 */
	public boolean isCellEditable(Object node, int column) {
		Task task = (Task) node;
		if (task.isExternal()) // External -> NEVER
			return false;
		if (task.isEmpty() && (column != HIERARCHICAL_COLUMN))
			return false;
		// Columns 1 and 22 to 25 show the ID, the dependency lists and the assignment lists that
		// getValueAt builds, so no row accepts typed input there.
		if ((column != 1) && (column != 22) && (column != 23) && (column != 24) && (column != 25)) {
			User user = SessionManager.getInstance().getUser();
			if (column == 2) { // Name
				// Projects need the project-info permission to be renamed; other tasks need the
				// task-name permission.
				if (task.isProject()) {
					if (!Permission.canChangeProjectInfo(user, task))
						return false;
				} else {
					if (task.isEmpty()) {
						// Filling a placeholder creates a task in the project, so both the
						// structure right and the name right are checked against rootTask rather
						// than against the empty row.
						if (!Permission.canChangeProjectStruct(user, rootTask))
							return false;
						if (!Permission.canChangeTaskName(user, rootTask))
							return false;
					} else if (!Permission.canChangeTaskName(user, task))
						return false;
				}
				return true;
			} else if (column >= titles.size() - 10) {
				return Permission.canChangeTaskOtherData(user, task);
			} else if (task.isLeaf() && !task.isProject()) {
				if (column == 3) { // duration -> not if external
					if (user != null && !Permission.canChangeTaskSchedule(user, task))
						return false;
					return true;
				} else if (column == 4) { // actual duration
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					return true;
				} else if (column == 5) { // rem duration -> not if external
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					return true;
				} else if (column == 6) { // start -> not if external
					if (user != null && !Permission.canChangeTaskSchedule(user, task))
						return false;
					return true;
				} else if (column == 7) { // end -> not if external
					if (user != null && !Permission.canChangeTaskSchedule(user, task))
						return false;
					return true;
				} else if (column == 8) { // Calendar -> not if the parent task is splitted
					if (task.getParent() != null && task.getParent().isSplitted())
						return false;
					if (user != null && !Permission.canChangeTaskSchedule(user, task))
						return false;
					return true;
				} else if (column == 9) { // Percentage
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					return true;
				} else if (column == 10) { // Work percentage
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					return true;
				} else if (column == 11) { // AStart
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					if (user != null && !Permission.canChangeTaskSchedule(user, task))
						return false;
					return task.getCompletion() != 0;
				} else if (column == 12) { // AEnd
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					if (user != null && !Permission.canChangeTaskSchedule(user, task))
						return false;
					return task.getCompletion() == 100;
				} else if (column == 13) { // Deadline
					return Permission.canChangeTaskDeadline(user, task) && !task.isParentSplitted();
				} else if (column == 14) { // Fc
					return Permission.canChangeTaskFixedCosts(user, task);
				} else if (column == 15) { // Acc
					if (!Permission.canChangeTaskFixedCosts(user, task))
						return false;
					return true;
				} else if (column == 16) { // Work
					if (user != null && !Permission.canChangeTaskSchedule(user, task))
						return false;
					return true;
				} else if (column == 17) { // AW
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					return true;
				} else if (column == 18) { // RW
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					return true;
				} else if (column == 19) { // C -> not editable !!
					return false;
				} else if (column == 20) { // AC
					return false;
				} else if (column == 21) { // RC
					return false;
				}
				return false;
			} else if (task.isSplitted()) {
				if (column == 3) { // duration -> not if external
					if (user != null && !Permission.canChangeTaskSchedule(user, task))
						return false;
					return true;
				} else if (column == 4) { // actual duration
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					return true;
				} else if (column == 5) { // rem duration -> not if external
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					return true;
				} else if (column == 6) { // start -> not if external
					if (user != null && !Permission.canChangeTaskSchedule(user, task))
						return false;
					return true;
				} else if (column == 7) { // end -> not if external
					if (user != null && !Permission.canChangeTaskSchedule(user, task))
						return false;
					return true;
				} else if (column == 9) { // Percentage
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					return true;
				} else if (column == 10) { // Work Percentage
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					return true;
				} else if (column == 11) { // AStart
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					if (user != null && !Permission.canChangeTaskSchedule(user, task))
						return false;
					return task.getCompletion() != 0;
				} else if (column == 12) { // AEnd
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					if (user != null && !Permission.canChangeTaskSchedule(user, task))
						return false;
					return task.getCompletion() == 100;
				} else if (column == 13) { // Deadline
					return true;
				} else if (column == 16) { // Work
					if (user != null && !Permission.canChangeTaskSchedule(user, task))
						return false;
					return true;
				} else if (column == 17) { // AW
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					return true;
				} else if (column == 18) { // RW
					if (user != null && !Permission.canChangeTaskCompletion(user, task))
						return false;
					return true;
				}
			}
			// Reached by summary rows, leaf projects and split tasks in unlisted columns. Calendar
			// needs the schedule right when a user exists, fixed cost and accrual are always open,
			// and every other column is locked.
			if (column == 8) { // Calendar (SPECIAL)
				if (user != null && !Permission.canChangeTaskSchedule(user, task))
					return false;
				return true;
			} else if (column == 14 || column == 15) { // Fc / Acc
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Nodes that are not Task objects yield null. A custom column maps to field index column - 26,
	 * so column 30 reads getFieldAt(4). Column numbers not handled by the switch return an empty
	 * string.
	 */
	public Object getValueAt(Object node, int column) {
		if (!(node instanceof Task)) {
			return null;
		}
		Task task = (Task) node;
		if (column >= titles.size() - 10) {
			return task.getFieldAt(column - (titles.size() - 10));
		}
		switch (column) {
		case 0:
			return task;
		case 1:
			// Placeholder rows show no ID.
			if (task.isEmpty())
				return null;
			return task.getId();
		case 2:
			return task;
		case 3:
			// Leaves and split tasks show their own duration; other summaries show
			// getWorkingDuration instead.
			if (task.isLeaf() || task.isSplitted())
				return new Long(task.getDuration());
			else
				return new Long(task.getWorkingDuration());
		case 4:
			// Actual and remaining duration split on isLeaf only, so split tasks show the working
			// variants here.
			if (task.isLeaf())
				return new Long(task.getActualDuration());
			else
				return new Long(task.getActualWorkingDuration());
		case 5:
			if (task.isLeaf())
				return new Long(task.getRemainingDuration());
			else
				return new Long(task.getRemainingWorkingDuration());
		case 6:
			return task.getStartDate();
		case 7:
			return task.getEndDate();
		case 8:
			return task.getCalendar();
		case 9:
			return task.getCompletion();
		case 10:
			return task.getWorkCompletion();
		case 11:
			return task.getActualStartDate();
		case 12:
			return task.getActualEndDate();
		case 13:
			return task.getDeadlineDate();
		case 14:
			return task.getFixedCost();
		case 15:
			return task.getAccrual();
		case 16:
			return task.getWork();
		case 17:
			return task.getActualWork();
		case 18:
			return task.getRemainingWork();
		case 19:
			return task.getCost();
		case 20:
			return task.getActualCost();
		case 21:
			return task.getRemainingCost();
		// Builds a comma-separated list of predecessor IDs. A type-0 link with no delay gives the
		// bare ID; with a delay it adds the finish-to-start marker and then the formatted lag.
		// Types 1, 2 and 3 always add their start-to-start, start-to-finish or finish-to-finish
		// marker, followed by the lag when it is non-zero. For example, a plain type-0 link to
		// task 3 gives "3".
		case 22: {
			StringBuffer buffer = new StringBuffer();
			for (Iterator it = task.getPredecessorDependencies().iterator(); it.hasNext();) {
				Dependency dependency = (Dependency) it.next();
				buffer.append(dependency.getPredecessor().getId());
				if (dependency.getType() == 0) {
					if (dependency.getTaskDelay() != 0) {
						buffer.append(DependencyManager.DEPENDENCY_FINISH_TO_START);
						buffer.append(LagFormat.formatLag(dependency, dependency.getTaskDelay()));
					}
				} else {
					if (dependency.getType() == 2)
						buffer.append(DependencyManager.DEPENDENCY_START_TO_FINISH);
					else if (dependency.getType() == 1)
						buffer.append(DependencyManager.DEPENDENCY_START_TO_START);
					else if (dependency.getType() == 3)
						buffer.append(DependencyManager.DEPENDENCY_FINISH_TO_FINISH);
					if (dependency.getTaskDelay() != 0) {
						buffer.append(LagFormat.formatLag(dependency, dependency.getTaskDelay()));
					}
				}
				buffer.append(",");
			}
			// Every entry ends with a comma, so a non-empty list drops the last character. An
			// empty list returns "".
			if (task.getPredecessorDependencies().size() != 0)
				return buffer.substring(0, buffer.length() - 1);
			return buffer.toString();
		}
		// Same format as the predecessor column, but listing successor IDs.
		case 23: {
			StringBuffer buffer = new StringBuffer();
			for (Iterator it = task.getSuccessorDependencies().iterator(); it.hasNext();) {
				Dependency dependency = (Dependency) it.next();
				buffer.append(dependency.getSuccessor().getId());
				if (dependency.getType() == 0) {
					if (dependency.getTaskDelay() != 0) {
						buffer.append(DependencyManager.DEPENDENCY_FINISH_TO_START);
						buffer.append(LagFormat.formatLag(dependency, dependency.getTaskDelay()));
					}
				} else {
					if (dependency.getType() == 2)
						buffer.append(DependencyManager.DEPENDENCY_START_TO_FINISH);
					else if (dependency.getType() == 1)
						buffer.append(DependencyManager.DEPENDENCY_START_TO_START);
					else if (dependency.getType() == 3)
						buffer.append(DependencyManager.DEPENDENCY_FINISH_TO_FINISH);
					if (dependency.getTaskDelay() != 0) {
						buffer.append(LagFormat.formatLag(dependency, dependency.getTaskDelay()));
					}
				}
				buffer.append(",");
			}
			if (task.getSuccessorDependencies().size() != 0)
				return buffer.substring(0, buffer.length() - 1);
			return buffer.toString();
		}
		// Joins the resource names of the assignments. The first n-1 names are each followed by a
		// comma and the last is appended alone, so names A, B and C give "A,B,C". Zero assignments
		// give "".
		case 24: {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < task.getAssignmentNumber() - 1; i++) {
				buffer.append(task.getAssignmentAt(i).getResource().getName());
				buffer.append(",");
			}
			if (task.getAssignmentNumber() != 0)
				buffer.append(task.getAssignmentAt(task.getAssignmentNumber() - 1).getResource().getName());
			return buffer.toString();
		}
		// Same join as the previous column, over resource codes.
		case 25: {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < task.getAssignmentNumber() - 1; i++) {
				buffer.append(task.getAssignmentAt(i).getResource().getCode());
				buffer.append(",");
			}
			if (task.getAssignmentNumber() != 0)
				buffer.append(task.getAssignmentAt(task.getAssignmentNumber() - 1).getResource().getCode());
			return buffer.toString();
		}
		default:
			break;
		}
		return "";
	}

	/**
	 * Each branch builds its undoable edit from the current getter before applying the new value,
	 * so the edit holds both the old and the new state. Early returns change nothing and fire no
	 * undo event.
	 */
	public void setValueAt(Object aValue, Object node, int column) {
		Task task = (Task) node;
		// Everything this call records goes into this one compound edit. It is ended once and
		// fired as a single undoable event, so one undo reverts the whole cell edit.
		ExtendedCompoundEdit mainCompoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(company.getRootTask());
		AbstractUndoableEdit edit = null;
		TaskEmptySerializableEdit taskEdit = null;
		if (task.isEmpty()) {
			// Blank input into a placeholder row is ignored, so no task is created.
			if (aValue.toString().equals(""))
				return;
			// insertEmptyTasks receives the compound edit and returns the task that the rest of
			// the method edits.
			task = insertEmptyTasks(task, mainCompoundEdit, true);
		}
		boolean isEmpty = task.isEmpty();
		// A task that is still empty gets a new ID from the company generator. taskEdit pairs the
		// task with a new Task carrying that ID, and the empty task takes over its unique ID.
		if (isEmpty) {
			Task newTask = new Task(task.getCompany().getIdGenerator().getNewId());
			taskEdit = new TaskEmptySerializableEdit(task, newTask, "01/03/2010, 18:49:00");
			task.setUniqueId(newTask.getUniqueId());
		}
		// Defaults to true. Only custom-field and name edits clear it, so work-completion edits
		// and columns without a case still reschedule.
		boolean performReschedule = true;
		if (column >= titles.size() - 10) {
			// For example, column 27 writes field 1. The old value is read before setFieldAt
			// overwrites it, and no reschedule follows.
			int xtraCol = column - (titles.size() - 10);
			edit = new TaskAdditionalFieldEdit(task, task.getFieldAt(xtraCol), aValue.toString(), xtraCol, "09/11/09 13:00");
			task.setFieldAt(xtraCol, aValue.toString());
			performReschedule = false;
		} else {
			switch (column) {
			case 2:
				// Empty names are rejected, leaving the name unchanged.
				if (aValue.toString().equals(""))
					return;
				edit = new TaskNameEdit(task, task.getName(), aValue.toString(), "02-10-2009 12:41:10");
				task.setName(aValue.toString());
				performReschedule = false;
				break;
			case 3:
				long newDuration = ((Long) aValue).longValue();
				edit = new TaskDurationEdit(task, task.getDuration(), newDuration, "02-10-2009 13:00:06");
				task.changeDuration(newDuration);
				performReschedule = true;
				break;
			case 4:
				long newActualDuration = ((Long) aValue).longValue();
				// An actual duration longer than the total duration is refused with an error
				// dialog before anything changes.
				if (newActualDuration > task.getDuration()) {
					JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES.getString("actualDurationGreaterThanDuration.message"), I18nTexts.I18N_MESSAGES
							.getString("actualDurationGreaterThanDuration.title"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Completion is the share of duration already done. Actual 3 of duration 8 gives
				// 37.5; a zero duration gives 0 instead of dividing by zero.
				double newCompletionValue = task.getDuration() == 0 ? 0 : newActualDuration * 100 / (double) task.getDuration();
				edit = new TaskCompletionEdit(task, task.getCompletion(), newCompletionValue, "09/11/09 12:40:05");
				task.changeCompletion(newCompletionValue);
				performReschedule = true;
				break;
			case 5:
				long newRemDuration = ((Long) aValue).longValue();
				if (newRemDuration > task.getDuration()) {
					JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES.getString("remainingDurationGreaterThanDuration.message"), I18nTexts.I18N_MESSAGES
							.getString("remainingDurationGreaterThanDuration.title"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Remaining duration becomes completion: remaining 2 of 8 gives 100 - 25 = 75. A
				// zero duration gives 0.
				double newCompletionValue2 = task.getDuration() == 0 ? 0 : 100 - newRemDuration * 100 / (double) task.getDuration();
				edit = new TaskCompletionEdit(task, task.getCompletion(), newCompletionValue2, "09/11/09 12:40:06");
				task.changeCompletion(newCompletionValue2);
				performReschedule = true;
				break;
			case 6:
			case 11:
				// Shared by start and actual start. An unchanged date is a no-op. For a split task
				// the constraint is placed on its first child.
				if (task.getStartDate().equals((Date) aValue))
					return;
				if (task.isSplitted()) {
					task = task.getChildAt(0);
				}
				// In the company time zone the date is cut to the whole hour (09:47:30 becomes
				// 09:00) and passed through the used calendar's getFirstTime. The resulting time
				// becomes an SNET constraint.
				Calendar c = Calendar.getInstance(task.getCompany().getTimeZone());
				c.setTime((Date) aValue);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				task.getUsedCalendar().getFirstTime(c, true, Long.MAX_VALUE);
				SNET snet = new SNET(c.getTime());
				edit = new TaskConstraintEdit(task, task.getConstraint(), snet, true, "09/11/09 12:37:08");
				task.setForce(true);
				task.setConstraint(snet);
				performReschedule = true;
				break;
			case 7:
			case 12:
				// Shared by end and actual end. A split task edits its last child. The new end is
				// turned into a duration from the current start by the used calendar, so the
				// change is stored as a duration edit rather than as a date.
				if (task.isSplitted()) {
					task = task.getChildAt(task.getChildNumber() - 1);
				}
				Calendar cal = Calendar.getInstance(task.getCompany().getTimeZone());
				cal.setTime((Date) aValue);
				long duration = task.getUsedCalendar().getDuration(task.getStartDate(), cal.getTime(), true);
				edit = new TaskDurationEdit(task, task.getDuration(), duration, "02-10-2009 13:00:07");
				task.changeDuration(duration);
				performReschedule = true;
				break;
			case 8:
				CalendarManager savedCalendar = null;
				// Any value that is not a CalendarManager, null included, stores a null calendar.
				if (aValue instanceof CalendarManager)
					savedCalendar = (CalendarManager) aValue;
				edit = new TaskCalendarEdit(task, task.getCalendar(), savedCalendar, "09/11/09 12:53:05");
				task.setCalendar(savedCalendar);
				performReschedule = true;
				break;
			case 9:
				double newPc = ((Double) aValue).doubleValue();
				edit = new TaskCompletionEdit(task, task.getCompletion(), newPc, "09/11/09 12:40:07");
				task.changeCompletion(newPc);
				performReschedule = true;
				break;
			case 10: // Work complete
				// This case never sets performReschedule, so it keeps its initial true.
				double percentageWork = ((Double) aValue).doubleValue();
				edit = new TaskWorkCompletionEdit(task, task.getWorkCompletion(), percentageWork, "01-10-2009 17:20:02");
				task.setWorkCompletion(percentageWork, true);
				break;
			case 13:
				Date deadline = null;
				// A null value clears the deadline, or returns when there is none. An equal date
				// is a no-op. Any other date gets the same hour truncation and getFirstTime pass
				// as the start column.
				if (aValue == null) {
					if (task.getDeadlineDate() == null)
						return;
				} else {
					if (task.getDeadlineDate() != null && task.getDeadlineDate().equals((Date) aValue))
						return;
					c = Calendar.getInstance(task.getCompany().getTimeZone());
					c.setTime((Date) aValue);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					task.getUsedCalendar().getFirstTime(c, true, Long.MAX_VALUE);
					deadline = c.getTime();
				}
				edit = new TaskDeadlineEdit(task, task.getDeadlineDate(), deadline, "09/11/09 12:34:00");
				task.setDeadlineDate(deadline);
				performReschedule = true;
				break;
			case 14:
				double FC = ((Double) aValue).doubleValue();
				edit = new TaskFixedCostEdit(task, task.getFixedCost(), FC, "02-10-2009 12:58:00");
				task.setFixedCost(FC);
				performReschedule = true;
				break;
			case 15:
				String value = ((String) aValue);
				edit = new TaskAccrualEdit(task, task.getAccrual(), value, "09/11/09 13:03:00");
				task.setAccrual(value);
				performReschedule = true;
				break;
			case 16:
				long newWork = ((Long) aValue).longValue();
				// Unlike the other edits, TaskWorkEdit is given only the new work value.
				edit = new TaskWorkEdit(task, newWork, "01-10-2009 17:31:01");
				task.changeWork(newWork, true);
				performReschedule = true;
				break;
			case 17:
				long newWork2 = ((Long) aValue).longValue();
				// Actual work greater than the total work is refused with an error dialog.
				if (newWork2 > task.getWork()) {
					JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES.getString("actualWorkGreaterThanWork.message"), I18nTexts.I18N_MESSAGES
							.getString("actualWorkGreaterThanWork.title"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The working duration needed for that much work is estimated from the start date,
				// then divided by the total duration. An estimate of 4 against a duration of 10
				// gives 40.
				newCompletionValue = task.getDuration() == 0 ? 0 : 100 * TaskPlanner.estimateWorkingDurationForWork(task, task.getStartDate(), newWork2, true).getDuration() / (double) task.getDuration();
				edit = new TaskCompletionEdit(task, task.getCompletion(), newCompletionValue, "09/11/09 12:40:08");
				task.changeCompletion(newCompletionValue);
				performReschedule = true;
				break;
			case 18:
				long newWork3 = ((Long) aValue).longValue();
				if (newWork3 > task.getWork()) {
					JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES.getString("remainingWorkGreaterThanWork.message"), I18nTexts.I18N_MESSAGES
							.getString("remainingWorkGreaterThanWork.title"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Remaining work is estimated against the end date with the flag false, and that
				// share is taken from 100. An estimate of 3 against a duration of 12 gives 75.
				newCompletionValue2 = task.getDuration() == 0 ? 0 : 100 - 100 * TaskPlanner.estimateWorkingDurationForWork(task, task.getEndDate(), newWork3, false).getDuration() / (double) task.getDuration();
				edit = new TaskCompletionEdit(task, task.getCompletion(), newCompletionValue2, "09/11/09 12:40:09");
				task.changeCompletion(newCompletionValue2);
				performReschedule = true;
				break;
			}
		}
		// A placeholder the trial limit refused stays empty: its inserted rows are taken back and
		// no undo step is left.
		if (isEmpty && task.isEmpty()) {
			mainCompoundEdit.end();
			mainCompoundEdit.undo();
			return;
		}
		// Reached only when the edit went through; the task is marked dirty and the project view's
		// toolbar is refreshed.
		task.setDirty(true, false);
		treeTable.getProjectView().updateToolbar();
		// Edits are added in this order: TaskNonEmptyEdit, then taskEdit, then the value edit.
		// taskEdit is added only together with a non-null value edit.
		if (isEmpty)
			mainCompoundEdit.addEdit(new TaskNonEmptyEdit(task, "02-10-2009 : 12:40:07"));
		if (edit != null) {
			if (taskEdit != null)
				mainCompoundEdit.addEdit(taskEdit);
			mainCompoundEdit.addEdit(edit);
		}
		// Placeholder conversions and scheduling changes reschedule the tree from this task.
		// Name-only and custom-field edits drop the compound edit's reschedule part instead.
		if (isEmpty || performReschedule) {
			TaskPlanner.rescheduleTree(task);
		} else {
			mainCompoundEdit.discardReschedule();
		}
		mainCompoundEdit.end();
		// Fired after end(), so listeners receive a closed compound edit.
		fireUndoableEditHappened(new UndoableEditEvent(this, mainCompoundEdit));
	}

	/**
	 * Indexes beyond the real children map into emptyTasks, offset by the root's filtered child
	 * count. With 4 visible children, index 6 returns emptyTasks.get(2).
	 */
	public Object getChild(Object parent, int index) {
		Task task = (Task) parent;
		if (index >= task.getChildNumber(useFilter))
			return emptyTasks.get(index - ((Task) root).getChildNumber(useFilter));
		return task.getChildAt(index, useFilter);
	}

	public int getChildCount(Object parent) {
		Task task = (Task) parent;
		// Only the root reports 50 extra rows; getChild serves them from emptyTasks.
		if (root.equals(task))
			return task.getChildNumber(useFilter) + 50;
		return task.getChildNumber(useFilter);
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null) {
			return -1;
		}
		// A placeholder's index is the parent's filtered child count plus its position in
		// emptyTasks. With 4 children, the third placeholder is at 6.
		int index = emptyTasks.indexOf(child);
		if (index != -1)
			return ((Task) parent).getChildNumber(useFilter) + index;
		return ((Task) parent).getChildIndex((Task) child, useFilter);
	}

	public boolean isLeaf(Object node) {
		// Placeholders are always leaves. The root is never a leaf, even with no children, so its
		// placeholder rows stay reachable.
		if (emptyTasks.indexOf(node) != -1)
			return true;
		if (((Task) node).equals(root))
			return false;
		return ((Task) node).isLeaf(useFilter);
	}
	
	@Override
	public void removeRootListeners(){
		// Detaches the shared handler from every task of the root's tree.
		removeTasksListeners((Task) root);
	}

	/**
	 * When filtering is on, each callback ignores tasks whose isFilter() is true. A change on the
	 * root fires a path change only when UIManager shows the project root. Any other task fires
	 * child-changed at its filtered index, under the parent path built from root.
	 */
	class TaskHandler extends TaskAdapter {

		public void nameChanged(TaskEvent taskEvent) {
			Task task = (Task) taskEvent.getSource();
			if (useFilter && (useFilter && task.isFilter()))
				return;
			if (task == root) {
				if (UIManager.getInstance().isShowProjectRoot()) {
					modelSupport.firePathChanged(new TreePath(task));
				}
			} else {
				Task parent = task.getParent();
				modelSupport.fireChildChanged(new TreePath(parent.getPath((Task) root).toArray()), parent.getChildIndex(task, useFilter), task);
			}
		}

		public void unitChanged(TaskEvent taskEvent) {
			Task task = (Task) taskEvent.getSource();
			if (useFilter && (useFilter && task.isFilter()))
				return;
			if (task == root) {
				if (UIManager.getInstance().isShowProjectRoot()) {
					modelSupport.firePathChanged(new TreePath(task));
				}
			} else {
				Task parent = task.getParent();
				modelSupport.fireChildChanged(new TreePath(parent.getPath((Task) root).toArray()), parent.getChildIndex(task, useFilter), task);
			}
		}

		public void conflictChanged(TaskEvent taskEvent) {
			Task task = (Task) taskEvent.getSource();
			if (useFilter && (useFilter && task.isFilter()))
				return;
			if (task == root) {
				if (UIManager.getInstance().isShowProjectRoot()) {
					modelSupport.firePathChanged(new TreePath(task));
				}
			} else {
				Task parent = task.getParent();
				modelSupport.fireChildChanged(new TreePath(parent.getPath((Task) root).toArray()), parent.getChildIndex(task, useFilter), task);
			}
		}

		public void dataChanged(TaskEvent taskEvent) {
			Task task = (Task) taskEvent.getSource();
			if (useFilter && (useFilter && task.isFilter()))
				return;
			if (task == root) {
				if (UIManager.getInstance().isShowProjectRoot()) {
					modelSupport.firePathChanged(new TreePath(task));
				}
			} else {
				Task parent = task.getParent();
				modelSupport.fireChildChanged(new TreePath(parent.getPath((Task) root).toArray()), parent.getChildIndex(task, useFilter), task);
			}
		}

		public void childAdded(TaskEvent taskEvent) {
			Task parent = (Task) taskEvent.getSource();
			Task task = taskEvent.getTask();
			if (useFilter && (useFilter && task.isFilter()))
				return;
			// The added subtree gets the handler first, so events from the new tasks reach this
			// model.
			addTasksListeners(task);
			TreePath parentPath = new TreePath(parent.getPath((Task) root).toArray());
			int index = parent.getChildIndex(task, useFilter);
			modelSupport.fireChildAdded(parentPath, index, task);
			// Split tasks stay collapsed after a child is added. Expanding ends a running cell
			// edit, so an open parent is left as it is: a cell typed into a placeholder row is
			// not applied a second time.
			if (!parent.isSplitted() && !treeTable.isExpanded(parentPath))
				treeTable.expandPath(parentPath);
		}

		/**
		 * Runs before removal, so the child's index is read while it is still in the parent; the
		 * subtree's listeners are detached first.
		 */
		public void childWillRemove(TaskEvent taskEvent) {
			Task parent = (Task) taskEvent.getSource();
			Task task = taskEvent.getTask();
			if (useFilter && (useFilter && task.isFilter()))
				return;
			removeTasksListeners(task);
			int index = parent.getChildIndex(task, useFilter);
			modelSupport.fireChildRemoved(new TreePath(parent.getPath((Task) root).toArray()), index, task);
		}

		/**
		 * Assignment changes refresh the task's row through its parent, with no special case for
		 * the root.
		 */
		public void assignmentAdded(TaskEvent taskEvent) {
			Task task = (Task) taskEvent.getSource();
			if (useFilter && (useFilter && task.isFilter()))
				return;
			Task parent = task.getParent();
			modelSupport.fireChildChanged(new TreePath(parent.getPath((Task) root).toArray()), parent.getChildIndex(task, useFilter), task);
		}

		/**
		 * Same refresh as assignmentAdded, for a removed assignment.
		 */
		public void assignmentRemoved(TaskEvent taskEvent) {
			Task task = (Task) taskEvent.getSource();
			if (useFilter && (useFilter && task.isFilter()))
				return;
			Task parent = task.getParent();
			modelSupport.fireChildChanged(new TreePath(parent.getPath((Task) root).toArray()), parent.getChildIndex(task, useFilter), task);
		}

		public void fixedCostChanged(TaskEvent taskEvent) {
			Task task = (Task) taskEvent.getSource();
			if (useFilter && (useFilter && task.isFilter()))
				return;
			if (task == root) {
				if (UIManager.getInstance().isShowProjectRoot()) {
					modelSupport.firePathChanged(new TreePath(task));
				}
			} else {
				Task parent = task.getParent();
				modelSupport.fireChildChanged(new TreePath(parent.getPath((Task) root).toArray()), parent.getChildIndex(task, useFilter), task);
			}
		}

		public void accrualChanged(TaskEvent taskEvent) {
			Task task = (Task) taskEvent.getSource();
			if (useFilter && (useFilter && task.isFilter()))
				return;
			if (task == root) {
				if (UIManager.getInstance().isShowProjectRoot()) {
					modelSupport.firePathChanged(new TreePath(task));
				}
			} else {
				Task parent = task.getParent();
				modelSupport.fireChildChanged(new TreePath(parent.getPath((Task) root).toArray()), parent.getChildIndex(task, useFilter), task);
			}
		}
	}

}
