/*
 * Lets the user choose which Gantt labels are shown and where each one is placed. The constructor
 * copies each label's visible flag and position from the UIManager singleton into ten row objects.
 * Table edits change only those rows, and this model never writes back to UIManager. getRows
 * exposes the edited rows to whoever applies them.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.util.Position;

import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class GanttLabelsSettingsModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /** number of rows in this model */
    private int rowsNo = 10;

    /** number of columns in this model */
    private int colsNo = 3;

    /** row models */
    private List<OptionsViewModelRow> rows;

    /** type if data for every column */
    private List<Object> columnsType;

    /** name of columns */
    private List<String> columnNames;

    /**
     * Constructs this <code>GanttLabelsSettingsModel</code>
     */
    public GanttLabelsSettingsModel() {
	// The settings are read once here, so later changes in UIManager do not reach an existing
	// model.
	UIManager uIManager = UIManager.getInstance();
	rows = new LinkedList<OptionsViewModelRow>();
	columnsType = new LinkedList<Object>();
	// The order must match getValueAt: column 0 is the name (String), column 1 the visible flag
	// (Boolean, shown as a checkbox), column 2 the Position.
	columnsType.add(String.class);
	columnsType.add(Boolean.class);
	columnsType.add(Position.class);

	columnNames = new LinkedList<String>();
	columnNames.add(I18nTexts.I18N_RP.getString("show.gantt.viewName"));
	columnNames.add(I18nTexts.I18N_RP.getString("show.gantt.viewVisible"));
	columnNames.add(I18nTexts.I18N_RP.getString("show.gantt.viewPosition"));

	// Each row pairs a translated label with the matching pair of UIManager getters: one for
	// visibility and one for position.
	OptionsViewModelRow projectCode = new OptionsViewModelRow(I18nTexts.I18N_RP.getString("show.gantt.projectCode"));
	projectCode.setShown(uIManager.isShowProjectCode());
	projectCode.setPosition(uIManager.getProjectCodePos());

	OptionsViewModelRow taskCode = new OptionsViewModelRow(I18nTexts.I18N_RP.getString("show.gantt.taskId"));
	taskCode.setShown(uIManager.isShowTaskId());
	taskCode.setPosition(uIManager.getTaskIdPos());
	OptionsViewModelRow taskName = new OptionsViewModelRow(I18nTexts.I18N_RP.getString("show.gantt.taskName"));
	taskName.setShown(uIManager.isShowTaskName());
	taskName.setPosition(uIManager.getTaskNamePos());
	OptionsViewModelRow taskDuration = new OptionsViewModelRow(I18nTexts.I18N_RP.getString("show.gantt.taskDuration"));
	taskDuration.setShown(uIManager.isShowTaskDuration());
	taskDuration.setPosition(uIManager.getTaskDurationPos());
	OptionsViewModelRow taskWork = new OptionsViewModelRow(I18nTexts.I18N_RP.getString("show.gantt.taskWork"));
	taskWork.setShown(uIManager.isShowTaskWork());
	taskWork.setPosition(uIManager.getTaskWorkPos());
	OptionsViewModelRow taskCompletition = new OptionsViewModelRow(I18nTexts.I18N_RP.getString("show.gantt.taskCompletion"));
	taskCompletition.setShown(uIManager.isShowTaskCompletion());
	taskCompletition.setPosition(uIManager.getTaskCompletionPos());
	OptionsViewModelRow taskStart = new OptionsViewModelRow(I18nTexts.I18N_RP.getString("show.gantt.taskStart"));
	taskStart.setShown(uIManager.isShowTaskStart());
	taskStart.setPosition(uIManager.getTaskStartPos());
	OptionsViewModelRow taskEnd = new OptionsViewModelRow(I18nTexts.I18N_RP.getString("show.gantt.taskEnd"));
	taskEnd.setShown(uIManager.isShowTaskEnd());
	taskEnd.setPosition(uIManager.getTaskEndPos());
	OptionsViewModelRow assignmentName = new OptionsViewModelRow(I18nTexts.I18N_RP.getString("show.gantt.assignmentsName"));
	assignmentName.setShown(uIManager.isShowAssignmentName());
	assignmentName.setPosition(uIManager.getAssignmentNamePos());
	OptionsViewModelRow assignmentsCode = new OptionsViewModelRow(I18nTexts.I18N_RP.getString("show.gantt.assignmentsCode"));
	assignmentsCode.setShown(uIManager.isShowAssignmentCode());
	assignmentsCode.setPosition(uIManager.getAssignmentCodePos());

	// Order of adding fixes the row index: 0 is the project code, 1 to 7 are the task labels from
	// ID through end, 8 is the assignment name and 9 the assignment code.
	rows.add(projectCode);
	rows.add(taskCode);
	rows.add(taskName);
	rows.add(taskDuration);
	rows.add(taskWork);
	rows.add(taskCompletition);
	rows.add(taskStart);
	rows.add(taskEnd);
	rows.add(assignmentName);
	rows.add(assignmentsCode);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
	// Fixed at 10 rather than rows.size(), so adding or removing a row also needs rowsNo changed;
	// otherwise rows are hidden or getValueAt reads past the list.
	return rowsNo;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
	return colsNo;
    }

    public List<OptionsViewModelRow> getRows() {
	return rows;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
	// A rowIndex past the list throws an index exception.
	OptionsViewModelRow row = rows.get(rowIndex);

	if (columnIndex == 0) {
	    return row.getName();
	} else if (columnIndex == 1) {
	    return row.isShown();
	} else if (columnIndex == 2) {
	    return row.getPosition();
	}

	return null;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	// Column 0 is ignored; the value must be a Boolean for column 1 or a Position for column 2,
	// otherwise the cast throws, and a null Boolean fails on booleanValue.
	OptionsViewModelRow row = rows.get(rowIndex);

	if (columnIndex == 1) {
	    row.setShown(((Boolean) aValue).booleanValue());
	} else if (columnIndex == 2) {
	    row.setPosition((Position) aValue);
	}
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    @Override
    public Class getColumnClass(int columnIndex) {
	// An index outside 0 to 2 throws.
	return (Class) columnsType.get(columnIndex);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int index) {
	return columnNames.get(index);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
	// Only the visible flag and the position can be edited; the name column is read-only.
	if (columnIndex == 1) {
	    return true;
	}
	if (columnIndex == 2) {
	    return true;
	}
	return false;
    }

    /**
     * Manages each row in this table model
     */
	public class OptionsViewModelRow {

	    /** name of row */
	    private String name;

	    /** flag that indicates whether it should be shown or not */
	    private boolean shown;

	    /**
	     * position
	     */
	    private Position position;

	    /**
	     * Constructs this <code>OptionsViewModelRow</code>
	     */
	    public OptionsViewModelRow(String name) {
		// shown stays false and position stays null until the constructor of the outer model sets
		// them.
		this.name = name;
	    }

	    public boolean isShown() {
		return shown;
	    }

	    public void setShown(boolean shown) {
		this.shown = shown;
	    }

	    public Position getPosition() {
		return position;
	    }

	    public void setPosition(Position position) {
		this.position = position;
	    }

	    public String getName() {
		return name;
	    }
	}
    }
