/*
 * Base tree table for task rows. It sets root visibility, column widths, and the renderers and
 * editors for date, accrual, calendar, completion, duration, work and cost columns, and hides the
 * ID, predecessor, successor and resource columns on each setProject. Every renderer finds the
 * row's Task through its tree path and shows a blank cell for an empty task. The duration and work
 * editors hold a format bound to the edited row's task; when editing stops they commit the text,
 * apply the parsed unit to that task and fire an undoable unit edit through the table.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.CurrencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.field.FieldListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.renderer.DateTableCellRenderer;
import com.raltalin.jpm.ui.component.util.CompletionFormat;
import com.raltalin.jpm.ui.component.util.JCustomFormatedTextField;
import com.raltalin.jpm.ui.component.util.TaskDurationFormat;
import com.raltalin.jpm.ui.component.util.TaskWorkDurationFormat;
import com.raltalin.jpm.ui.treetablechart.model.TaskTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.util.InfoCellRenderer;
import com.raltalin.jpm.undo.TaskDurationUnitEdit;
import com.raltalin.jpm.undo.TaskWorkUnitEdit;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.util.Date;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.tree.TreePath;
import javax.swing.undo.UndoManager;

import org.jdesktop.swingx.treetable.TreeTableModel;

public abstract class JTaskTreeTable extends JTreeTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by the editors of the four start and end columns; recreated on each
	 * setRenderersAndEditors call.
	 */
	protected JDatePicker datePicker;
	/**
	 * Used only for the deadline column, and unlike datePicker it is not given the empty-selection
	 * restriction.
	 */
	protected JDatePicker deadlineDatePicker;
	protected int totalVerticalNumPages;
	protected int totalHorizontalNumPages;

	protected double pageHeight;
	protected double pageWidth;
	protected double headerHeightOnPage;
	protected double tableWidth;
	/** Follows the custom field names of the shown project's company (see setProject). */
	protected FieldListener fieldHandler;

	public JTaskTreeTable(JTreeTableChart treeTableChart, TreeTableModel model) {
		super(treeTableChart, model);
	}

	@Override
	public void setProject(Task project, boolean firstTime, UndoManager undoManager) {
		// The custom field names belong to the company, so the field listener moves with it.
		if (fieldHandler != null) {
			// this.project still holds the previous project here because the parent setProject has
			// not yet run; it is null on the first call.
			if (this.project != null)
				this.project.getCompany().getFieldManager().removeFieldListener(fieldHandler);
			project.getCompany().getFieldManager().addFieldListener(fieldHandler);
		}
		super.setProject(project, firstTime, undoManager);
		// These five columns are hidden for every subclass; JTaskSheetTreeTable hides further
		// columns after calling this method.
		getColumnExt(TaskTreeTableModel.ID).setVisible(false);
		getColumnExt(TaskTreeTableModel.PREDECESSORS).setVisible(false);
		getColumnExt(TaskTreeTableModel.SUCCESSORS).setVisible(false);
		getColumnExt(TaskTreeTableModel.RESOURCE_NAME).setVisible(false);
		getColumnExt(TaskTreeTableModel.RESOURCE_CODE).setVisible(false);
	}

	@Override
	protected void setHeaderWidths() {
		// In multi-project builds the root is always hidden; otherwise it follows the UI setting.
		if (!BuildFlags.MULTIPROJECT) {
			setRootVisible(UIManager.getInstance().isShowProjectRoot());
		} else {
			setRootVisible(false);
		}
		// Minimum widths keep the name and info columns readable when the user shrinks them;
		// preferred widths set their starting size.
		getColumnExt(TaskTreeTableModel.TASK_NAME).setMinWidth(50);
		getColumnExt(TaskTreeTableModel.TASK_NAME).setPreferredWidth(150);
		getColumnExt(TaskTreeTableModel.INFO).setMinWidth(20);
		getColumnExt(TaskTreeTableModel.INFO).setPreferredWidth(30);
		getColumnExt(TaskTreeTableModel.INFO).setCellRenderer(new InfoCellRenderer(new DefaultTableCellRenderer()));
		getColumnExt(TaskTreeTableModel.ID).setMinWidth(20);
		getColumnExt(TaskTreeTableModel.ID).setPreferredWidth(30);
		getColumnExt(TaskTreeTableModel.START).setPreferredWidth(150);
		getColumnExt(TaskTreeTableModel.DEADLINE).setPreferredWidth(150);
		getColumnExt(TaskTreeTableModel.END).setPreferredWidth(150);
		getColumnExt(TaskTreeTableModel.ACTUAL_START).setPreferredWidth(150);
		getColumnExt(TaskTreeTableModel.ACTUAL_END).setPreferredWidth(150);
		getColumnExt(TaskTreeTableModel.FIXED_COST).setPreferredWidth(100);
		getColumnExt(TaskTreeTableModel.ACCRUAL).setPreferredWidth(100);
		getColumnExt(TaskTreeTableModel.COST).setPreferredWidth(100);
	}

	@Override
	protected void setRenderersAndEditors() {
		datePicker = new JDatePicker();
		datePicker.setEditable(true);
		try {
			// This call can throw DateSelectionException; the error is logged and setup goes on
			// with the picker's default.
			datePicker.setEmptySelectionAllowed(false);
		} catch (DateSelectionException ex) {
			LOGGER.logException("Error:", ex);
		}
		// An empty string is shown when the picker has no selection.
		datePicker.setEmptySelectionText("");
		datePicker.setDateFormat(UIManager.getInstance().getDateFormat());
		deadlineDatePicker = new JDatePicker();
		deadlineDatePicker.setEditable(true);
		deadlineDatePicker.setDateFormat(UIManager.getInstance().getDateFormat());

		// Each date column gets its own editor, but the four start and end editors all wrap the
		// same datePicker component. The renderer also receives the editor.
		TableCellEditor startDateEditor = JDatePicker.createTableCellEditor(datePicker);
		getColumnExt(TaskTreeTableModel.START).setCellEditor(startDateEditor);
		getColumnExt(TaskTreeTableModel.START).setCellRenderer(new DateTableCellRenderer(getDefaultRenderer(Date.class), startDateEditor));

		TableCellEditor actualStartDateEditor = JDatePicker.createTableCellEditor(datePicker);
		getColumnExt(TaskTreeTableModel.ACTUAL_START).setCellEditor(actualStartDateEditor);
		getColumnExt(TaskTreeTableModel.ACTUAL_START).setCellRenderer(new DateTableCellRenderer(getDefaultRenderer(Date.class), actualStartDateEditor));

		TableCellEditor endDateEditor = JDatePicker.createTableCellEditor(datePicker);
		getColumnExt(TaskTreeTableModel.END).setCellEditor(endDateEditor);
		getColumnExt(TaskTreeTableModel.END).setCellRenderer(new DateTableCellRenderer(getDefaultRenderer(Date.class), endDateEditor));

		TableCellEditor actualEndDateEditor = JDatePicker.createTableCellEditor(datePicker);
		getColumnExt(TaskTreeTableModel.ACTUAL_END).setCellEditor(actualEndDateEditor);
		getColumnExt(TaskTreeTableModel.ACTUAL_END).setCellRenderer(new DateTableCellRenderer(getDefaultRenderer(Date.class), actualEndDateEditor));

		// The deadline column alone wraps deadlineDatePicker.
		TableCellEditor deadlineDateEditor = JDatePicker.createTableCellEditor(deadlineDatePicker);
		getColumnExt(TaskTreeTableModel.DEADLINE).setCellEditor(deadlineDateEditor);
		getColumnExt(TaskTreeTableModel.DEADLINE).setCellRenderer(new DateTableCellRenderer(getDefaultRenderer(Date.class), deadlineDateEditor));

		getColumnExt(TaskTreeTableModel.ACCRUAL).setCellRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// Alignment is set on every call because a DefaultTableCellRenderer instance is
				// reused across all cells of the column.
				setHorizontalAlignment(SwingConstants.RIGHT);
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
		});
		// The combo box offers exactly the three accrual constants that Task defines.
		String[] accrualItems = new String[] { Task.START, Task.PRORATED, Task.END };
		JComboBox accComboBox = new JComboBox(accrualItems);
		getColumnExt(TaskTreeTableModel.ACCRUAL).setCellEditor(new DefaultCellEditor(accComboBox));

		getColumnExt(TaskTreeTableModel.CALENDAR).setCellRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				setHorizontalAlignment(SwingConstants.RIGHT);
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
		});

		// Each completion column gets its own renderer and editor instance, and each editor gets
		// its own text field.
		getColumnExt(TaskTreeTableModel.PERCENT_COMPLETE).setCellRenderer(new CompletionCellRenderer());
		getColumnExt(TaskTreeTableModel.PERCENT_WORK_COMPLETE).setCellRenderer(new CompletionCellRenderer());

		getColumnExt(TaskTreeTableModel.PERCENT_COMPLETE).setCellEditor(new CompletionCellEditor(new JCustomFormatedTextField()));
		getColumnExt(TaskTreeTableModel.PERCENT_WORK_COMPLETE).setCellEditor(new CompletionCellEditor(new JCustomFormatedTextField()));

		getColumnExt(TaskTreeTableModel.DURATION).setCellRenderer(new DurationCellRenderer());
		// Every duration and work column gets a fresh editor and text field, because each editor
		// keeps per-edit state in its format.
		getColumnExt(TaskTreeTableModel.DURATION).setCellEditor(new DurationCellEditor(new JCustomFormatedTextField()));
		getColumnExt(TaskTreeTableModel.ACTUAL_DURATION).setCellRenderer(new DurationCellRenderer());
		getColumnExt(TaskTreeTableModel.ACTUAL_DURATION).setCellEditor(new DurationCellEditor(new JCustomFormatedTextField()));
		getColumnExt(TaskTreeTableModel.REMAINING_DURATION).setCellRenderer(new DurationCellRenderer());
		getColumnExt(TaskTreeTableModel.REMAINING_DURATION).setCellEditor(new DurationCellEditor(new JCustomFormatedTextField()));

		getColumnExt(TaskTreeTableModel.WORK).setCellRenderer(new WorkCellRenderer());
		getColumnExt(TaskTreeTableModel.WORK).setCellEditor(new WorkCellEditor(new JCustomFormatedTextField()));
		getColumnExt(TaskTreeTableModel.ACTUAL_WORK).setCellRenderer(new WorkCellRenderer());
		getColumnExt(TaskTreeTableModel.ACTUAL_WORK).setCellEditor(new WorkCellEditor(new JCustomFormatedTextField()));
		getColumnExt(TaskTreeTableModel.REMAINING_WORK).setCellRenderer(new WorkCellRenderer());
		getColumnExt(TaskTreeTableModel.REMAINING_WORK).setCellEditor(new WorkCellEditor(new JCustomFormatedTextField()));

		getColumnExt(TaskTreeTableModel.FIXED_COST).setCellRenderer(new CostCellRenderer());
		getColumnExt(TaskTreeTableModel.COST).setCellRenderer(new CostCellRenderer());
		getColumnExt(TaskTreeTableModel.ACTUAL_COST).setCellRenderer(new CostCellRenderer());
		getColumnExt(TaskTreeTableModel.REMAINING_COST).setCellRenderer(new CostCellRenderer());

		// The combo box starts empty; CalendarEditor fills it each time an edit begins.
		getColumnExt(TaskTreeTableModel.CALENDAR).setCellEditor(new CalendarEditor(new JComboBox()));
	}

	/**
	 * Prefixes the company root task's currency unit and uses CurrencyManager's fraction digits,
	 * e.g. unit "$" with 2 digits builds the pattern "$%.2f", which turns 12.5 into "$12.50" in a
	 * locale that uses a point as its decimal separator.
	 */
	protected class CostCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public CostCellRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The row index is turned back into the tree node, so the renderer can test whether
			// that task is empty.
			TreePath path = getPathForRow(row);
			Task task = (Task) path.getLastPathComponent();
			if (task.isEmpty()) {
				// A null value blanks the cell for an empty task rather than formatting its cost.
				return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
			}
			Double value1 = (Double) value;
			Formatter formatter = new Formatter();
			formatter.format(project.getCompany().getRootTask().getCurrencyUnit() + "%." + CurrencyManager.getFractionDigits() + "f", value1);
			return super.getTableCellRendererComponent(table, formatter.toString(), isSelected, hasFocus, row, column);
		}
	}

	/**
	 * Rebuilds its item list every time an edit begins, so it lists the calendars the company has
	 * at that moment.
	 */
	protected class CalendarEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;

		public CalendarEditor(JComboBox comboBox) {
			super(comboBox);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			JComboBox editor = (JComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
			List<Object> values = new LinkedList<Object>(project.getCompany().getCalendarList());
			// Index 0 holds the localized "use company calendar" entry, ahead of the company's own
			// calendars.
			values.add(0, I18nTexts.I18N_RP.getString("calendar.useCompanyCalendar"));
			DefaultComboBoxModel calendarModel = new DefaultComboBoxModel(values.toArray());
			// Preselects the cell's current value; if that value is not in the list, the model
			// still reports it as selected.
			calendarModel.setSelectedItem(value);
			editor.setModel(calendarModel);
			return editor;
		}
	}

	/**
	 * Renders the Long work value through TaskWorkDurationFormat, which also receives the row's
	 * task.
	 */
	protected class WorkCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		public WorkCellRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			TreePath path = getPathForRow(row);
			Task task = (Task) path.getLastPathComponent();
			if (task.isEmpty()) {
				return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
			}
			long value1 = (Long) value;
			return super.getTableCellRendererComponent(table, TaskWorkDurationFormat.formatWork(task, value1), isSelected, hasFocus, row, column);
		}
	}

	/**
	 * Renders the Long duration value through TaskDurationFormat, which also receives the row's
	 * task.
	 */
	protected class DurationCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		public DurationCellRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			TreePath path = getPathForRow(row);
			Task task = (Task) path.getLastPathComponent();
			if (task.isEmpty()) {
				return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
			}
			long value1 = (Long) value;
			return super.getTableCellRendererComponent(table, TaskDurationFormat.formatDuration(task, value1), isSelected, hasFocus, row, column);
		}
	}

	/**
	 * Renders the Double completion value with a fresh CompletionFormat on each call.
	 */
	protected class CompletionCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public CompletionCellRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.RIGHT);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			TreePath path = getPathForRow(row);
			Task task = (Task) path.getLastPathComponent();
			if (task.isEmpty()) {
				return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
			}
			double value1 = (Double) value;
			return super.getTableCellRendererComponent(table, new CompletionFormat().format(value1), isSelected, hasFocus, row, column);
		}
	}

	/**
	 * Edits completion through a formatted text field. The replacement delegate makes the editor
	 * value the field's parsed value instead of its raw text.
	 */
	protected class CompletionCellEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;

		private JFormattedTextField taskCompletion;
		private CompletionFormat format;

		public CompletionCellEditor(JFormattedTextField ftf) {
			super(ftf);
			this.taskCompletion = ftf;
			this.taskCompletion.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
			format = new CompletionFormat();
			delegate = new CompletionEditorDelegate();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The formatter factory is installed on every edit so that the text field parses and
			// shows input through CompletionFormat.
			taskCompletion.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(format)));
			taskCompletion.setValue(value);
			return taskCompletion;
		}

		private class CompletionEditorDelegate extends EditorDelegate {
			private static final long serialVersionUID = 1L;

			@Override
			public void setValue(Object value) {
				taskCompletion.setValue(value);
			}

			@Override
			public Object getCellEditorValue() {
				return taskCompletion.getValue();
			}

			@Override
			public boolean stopCellEditing() {
				try {
					// A ParseException is swallowed, so the field keeps its last valid value and
					// editing still ends.
					taskCompletion.commitEdit();
				} catch (ParseException ex) {
				}
				return super.stopCellEditing();
			}
		}
	}

	/**
	 * Edits work through a formatted text field whose TaskWorkDurationFormat is bound to the row's
	 * task when editing begins; its delegate later reads that task and the parsed unit back from
	 * the format.
	 */
	protected class WorkCellEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;

		private JFormattedTextField taskWorkDuration;
		private TaskWorkDurationFormat workFormat;

		public WorkCellEditor(JFormattedTextField taskWorkDuration) {
			super(taskWorkDuration);
			this.taskWorkDuration = taskWorkDuration;
			workFormat = new TaskWorkDurationFormat();
			delegate = new WorkEditorDelegate();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			TreePath path = getPathForRow(row);
			Task task = (Task) path.getLastPathComponent();
			// The format must know the row's task before it parses or formats, and stopCellEditing
			// later reads this same task back.
			workFormat.setTask(task);
			taskWorkDuration.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(workFormat)));
			taskWorkDuration.setValue(value);
			return taskWorkDuration;
		}

		private class WorkEditorDelegate extends EditorDelegate {
			private static final long serialVersionUID = 1L;

			@Override
			public void setValue(Object value) {
				taskWorkDuration.setValue(value);
			}

			@Override
			public Object getCellEditorValue() {
				return taskWorkDuration.getValue();
			}

			@Override
			public boolean stopCellEditing() {
				try {
					taskWorkDuration.commitEdit();
					// The unit comes from the format's last parse, so it reflects what the user
					// typed in the commit just above.
					String unit = workFormat.getUnit();
					Task task = workFormat.getTask();
					// The edit records the task's current unit before setWorkUnit overwrites it,
					// so an undo can restore it.
					TaskWorkUnitEdit twue = new TaskWorkUnitEdit(task, task.getWorkUnit(), unit, "10-01-2011 14:50:00");
					task.setWorkUnit(unit);
					UndoableEditEvent ev = new UndoableEditEvent(this, twue);
					// Fired through the table whenever commitEdit succeeds, whether or not the
					// unit actually changed.
					JTaskTreeTable.this.fireUndoableEditHappened(ev);
				} catch (ParseException ex) {
				}
				// Runs even after a ParseException, so editing always ends with the field's last
				// valid value.
				return super.stopCellEditing();
			}
		}
	}

	/**
	 * Same pattern as WorkCellEditor, using TaskDurationFormat and the task's duration unit.
	 */
	protected class DurationCellEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;

		private JFormattedTextField taskDuration;
		private TaskDurationFormat durationFormat;

		public DurationCellEditor(JFormattedTextField taskDuration) {
			super(taskDuration);
			this.taskDuration = taskDuration;
			durationFormat = new TaskDurationFormat();
			this.taskDuration.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
			delegate = new DurationEditorDelegate();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			TreePath path = getPathForRow(row);
			Task task = (Task) path.getLastPathComponent();
			// Binds the format to the edited row's task, which stopCellEditing reads back to apply
			// the unit.
			durationFormat.setTask(task);
			taskDuration.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(durationFormat)));
			taskDuration.setValue(value);
			return taskDuration;
		}

		private class DurationEditorDelegate extends EditorDelegate {
			private static final long serialVersionUID = 1L;

			@Override
			public void setValue(Object value) {
				taskDuration.setValue(value);
			}

			@Override
			public Object getCellEditorValue() {
				return taskDuration.getValue();
			}

			@Override
			public boolean stopCellEditing() {
				try {
					taskDuration.commitEdit();
					String unit = durationFormat.getUnit();
					Task task = durationFormat.getTask();
					// The edit records the task's current duration unit before setDurationUnit
					// overwrites it.
					TaskDurationUnitEdit twue = new TaskDurationUnitEdit(task, task.getDurationUnit(), unit, "07-01-2011 13:00:06");
					// Computed before setDurationUnit; after the set, the comparison would always
					// find the units equal.
					boolean unitChanged = !unit.equals(task.getDurationUnit());
					task.setDurationUnit(unit);
					UndoableEditEvent ev = new UndoableEditEvent(this, twue);
					// Fired only when commitEdit succeeds and the unit changes. Otherwise the unit
					// is left as it was and no edit is recorded.
					if (unitChanged)
						JTaskTreeTable.this.fireUndoableEditHappened(ev);
				} catch (ParseException ex) {
				}
				// Runs on both paths, so a parse failure still ends editing without changing the
				// unit.
				return super.stopCellEditing();
			}
		}
	}
}
