/*
 * Shows, in an editable single-selection table, the assignments of the tasks held by its
 * AssignmentTableModel, one row per resource, with a last empty row for entering a new one. The
 * resource column is edited through a shared editable combo with completion, whose items are
 * rebuilt from the first task's company each time editing starts. The work column is rendered and
 * parsed through work-duration formats. Removing a row and committing a work cell each build one
 * compound undoable edit. That edit is passed to every listener registered through
 * addUndoableEditListener.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.action.ActionMapper;
import com.raltalin.jpm.ui.component.model.AssignmentTableModel;
import com.raltalin.jpm.ui.component.renderer.CellEditorInvertedColorAndBorderModel;
import com.raltalin.jpm.ui.component.renderer.ComboBoxRenderer;
import com.raltalin.jpm.ui.component.util.ComboBoxCompletion;
import com.raltalin.jpm.ui.component.util.JCustomFormatedTextField;
import com.raltalin.jpm.ui.component.util.TaskListWorkDurationFormat;
import com.raltalin.jpm.ui.component.util.TaskWorkDurationFormat;
import com.raltalin.jpm.undo.AssignmentRemoveEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskWorkUnitEdit;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.Comparator;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CompoundEdit;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

/**
 * Assignment table to be used in task details.
 */
public class JAssignmentTable extends JXTable {

	private static final long serialVersionUID = 1L;
	
	private Action deleteAction;
	private JPopupMenu popupMenu;
	private EventListenerList listeners;
	private final JComboBox resourcesCombo;
	private ComboBoxCompletion automaticCompletion;

	
	/**
	 * Constructor.
	 */
	public JAssignmentTable() {
		// The model is created here, and setModel later casts whatever model it receives to
		// AssignmentTableModel, so only that type may be installed.
		super(new AssignmentTableModel());
		
		if(SystemUtilities.isOSMac()) {
			setSurrendersFocusOnKeystroke(false);
		} else {
			//We need to be able to start editing a cell by simply typing this way
			setSurrendersFocusOnKeystroke(true);
		}
		
		listeners = new EventListenerList();
		
		resourcesCombo = new JComboBox();
		resourcesCombo.setBorder(BorderFactory.createEmptyBorder(-1, 0, -1, -1));
		resourcesCombo.setEditable(true);
		// Orders resources for completion: a null sorts before any resource, and two nulls are
		// equal. Otherwise names compare ignoring case, so "alice" sorts before "Bob".
		automaticCompletion = new ComboBoxCompletion(resourcesCombo, new Comparator<Resource>(){
			@Override
			public int compare(Resource o1, Resource o2) {
				if(o1 == null) {
					return o2 == null ? 0 : -1;
				} else if(o2 == null) {
					return 1;
				} else {
					return o1.getName().compareToIgnoreCase(o2.getName());	
				}
			}});
		
		// The delete action acts only when exactly one row is selected, which single selection
		// keeps true whenever any row is selected.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		setSortable(false);

		if(SystemUtilities.isOSMac()) {
			putClientProperty ("Quaqua.Table.style","striped");  //$NON-NLS-1$//$NON-NLS-2$
			setShowHorizontalLines(false);
			setShowVerticalLines(true);
		}
		
		ActionMapper.getInstance().mapActions(this);
		
		KeyStroke deleteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		deleteAction = new AbstractAction(null, new ImageIcon(this.getClass().getResource("/com/raltalin/jpm/ui/images/delete.png"))) { //$NON-NLS-1$
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// With no row selected the action does nothing.
				if(getSelectedRowCount()==1) {
					// Cancels rather than stops an open editor, so a pending value is dropped
					// instead of being committed to a row about to be removed.
					if(getCellEditor()!=null) {
						getCellEditor().cancelCellEditing();
					}
					AssignmentTableModel model = (AssignmentTableModel)getModel();
					int selectedRow = getSelectedRow();
					
					//allow removal of all assignments, except the last (empty) row
					if(getSelectedRow() != model.getRowCount()-1) {
						// A row groups all assignments of one resource, so every one of them is
						// removed.
						List<AssignmentTableModel.ResourceAssignments> resourcesAssignments = model.getAssignments();
						List<Assignment> assignmentsList = resourcesAssignments.get(selectedRow).getAssignments();
						Assignment[] assignments = assignmentsList.toArray(new Assignment[0]);
						// The compound edit and the later reschedule both take the task of the
						// row's first assignment.
						CompoundEdit e1 = ExtendedCompoundEdit.createRescheduleMultipleEdit(assignments[0].getTask());
						
						// Each remove edit is built before its assignment is discarded, so the
						// indexes recorded for undo are the ones it had.
						for (int i = 0; i < assignments.length; i++) {
							Assignment assignment = assignments[i];
							e1.addEdit(new AssignmentRemoveEdit(assignment, 
									                            assignment.getTask().getAssignmentIndex(assignment), 
									                            assignment.getResource().getAssignmentIndex(assignment),
									                            "15-09-09 15:15:00"));
							assignment.discard();	
						}
						// Rescheduling runs once, after all assignments of the row are discarded.
						TaskPlanner.rescheduleTree(assignments[0].getTask());
						// The compound edit is closed before listeners receive it.
						e1.end();
						UndoableEditEvent undoEvent = new UndoableEditEvent(this, e1);
						fireUndoableEditHappened(undoEvent);
						// Reselects the same index, which now holds the following row. For
						// example, after removing row 1 of three, the old row 2 becomes row 1 and
						// stays selected.
						getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
					}
				}
			}
		};
		deleteAction.putValue(Action.ACCELERATOR_KEY, deleteKeyStroke);
		deleteAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("assignment.delete")); //$NON-NLS-1$
		
		ActionMap actionMap = getActionMap();

		// In viewer builds the Delete key is not bound to the action.
		if(!BuildFlags.VIEWER) {
			actionMap.put("delete", deleteAction); //$NON-NLS-1$
			// Using the ancestor input map lets Delete fire while focus is in a child component of
			// the table.
			getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(deleteKeyStroke, "delete"); //$NON-NLS-1$
		}
		
		popupMenu = new JPopupMenu();
		JMenuItem deleteMenuItem = new JMenuItem(deleteAction);
		deleteMenuItem.setText(I18nTexts.I18N_ACTIONS.getString("assignment.delete")); //$NON-NLS-1$
		popupMenu.add(deleteMenuItem);

		// The popup is checked on both press and release because isPopupTrigger is true on only
		// one of them, and which one depends on the platform.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);	
			}
			public void mouseReleased(MouseEvent e) {
				showPopup(e);	
			}
			private void showPopup(MouseEvent e) {
				if(e.isPopupTrigger()) {
					//select the clicked row unless it is already selected
					int row = rowAtPoint(e.getPoint());
					
					int[] selectedRows = getSelectedRows();
					
					boolean rightClickedRowIsSelected = false;
					
					if(selectedRows != null) {
						for (int i = 0; i < selectedRows.length; i++) {
							if(selectedRows[i] == row) {
								rightClickedRowIsSelected = true;
							}
						}
					}
					
					// Right-clicking an unselected row first moves the selection there, so the
					// popup's delete acts on the row under the pointer.
					if(!rightClickedRowIsSelected) {
						getSelectionModel().setSelectionInterval(row, row);
					}
					
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * Called at the end of every setModel, so the work column gets a fresh renderer and editor
	 * whenever the model is replaced.
	 */
	private void setRenderersAndEditors() {
		getColumnExt(AssignmentTableModel.ASSIGNMENT_WORK).setCellRenderer(
				new WorkCellRenderer());
		getColumnExt(AssignmentTableModel.ASSIGNMENT_WORK).setCellEditor(
				new WorkCellEditor(new JCustomFormatedTextField()));
	}

	public void selected() {
		highlightNextInputCell();
	}

	public void highlightNextInputCell() {
		// Deferred to the event queue so the selection is applied after the current event, such as
		// a model change, has finished. The last row selected is the empty input row.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {					
				if(getModel().getRowCount() > 0) {
					//select the last row
					getSelectionModel().setSelectionInterval(getModel().getRowCount()-1, 
							                                 getModel().getRowCount()-1);
				}
			}
		});
	}
	

	/*
	 * Overriding super methods.
	 */
	
	@Override
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		// Selecting all text means the first typed key replaces the cell value instead of
		// appending to it.
		Component comp = super.prepareEditor(editor, row, column);
		//select all text when editing cell
		if(comp instanceof JTextComponent) {
			JTextField txt = (JTextField)comp;
			txt.selectAll();
		}
		return comp;
	}	
	
	@Override
	public void setModel(TableModel dataModel) {
		super.setModel(dataModel);

		List<Task> tasks = ((AssignmentTableModel)dataModel).getTasks();
		// With no tasks, the combo items and the resource column's editor and renderer are left as
		// they were.
		if(!tasks.isEmpty()) {
			reloadAssignments(tasks);

			List<Resource> combosItems = tasks.get(0).getCompany().getNonEmptyResources();
			// A new ResourcesEditor is created on each model change, but each one wraps the same
			// resourcesCombo.
			TableCellEditor cellEditor = new ResourcesEditor(resourcesCombo);
			CellEditorInvertedColorAndBorderModel cellEditorIaBColorModel = new CellEditorInvertedColorAndBorderModel();
			ComboBoxRenderer cellCrenderer = new ComboBoxRenderer(combosItems.toArray(), 
			                                                      cellEditorIaBColorModel,
			                                                      !SystemUtilities.isOSMac(),
			                                                      true,
			                                                      false);

			TableColumn resourcesCol = getColumn(AssignmentTableModel.RESOURCE);
			resourcesCol.setCellRenderer(cellCrenderer);
			resourcesCol.setCellEditor(cellEditor);

			highlightNextInputCell();	
		}
		setRenderersAndEditors();
	}

	public void addUndoableEditListener(UndoableEditListener listener) {
		listeners.add(UndoableEditListener.class, listener);		
	}

	public void removeUndoableEditListener(UndoableEditListener listener) {
		listeners.remove(UndoableEditListener.class, listener);
	}

	/**
	 * Listeners are called synchronously, in the order that getListeners returns them.
	 */
	private void fireUndoableEditHappened(UndoableEditEvent undoEvent) {
		EventListener[] eventListeners = listeners.getListeners(UndoableEditListener.class);
		for (EventListener eventListener : eventListeners) {
			UndoableEditListener undoableEditListener = (UndoableEditListener)eventListener;
			undoableEditListener.undoableEditHappened(undoEvent);
		}
	}

	/**
	 * Reloads the resources offered by the completion combo from the company
	 * of the first task.
	 * @param tasks 
	 */
	private void reloadAssignments(List<Task> tasks) {
		List<Resource> comboItems = tasks.get(0).getCompany().getNonEmptyResources();
		// A new combo model is built on every call, so resources added to the company since the
		// last call appear in the list.
		ComboBoxModel resourcesCombosModel = new DefaultComboBoxModel(comboItems.toArray());
		automaticCompletion.setModel(resourcesCombosModel);
	}
	
	/**
	 * Cell editor for the resource column. It reloads the resource list each time editing starts,
	 * turns an empty typed string into null and ends editing on a mouse pick.
	 */
	private class ResourcesEditor extends ComboBoxCellEditor {
		private static final long serialVersionUID = 1L;		
		
		public ResourcesEditor(JComboBox combo) {
			super(combo);
			((JComponent)combo.getEditor().getEditorComponent()).addKeyListener(new KeyHandler());
			combo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					//a mouse click on an item ends the editing
					if(e.getModifiers() == InputEvent.BUTTON1_MASK) {
						stopEditing();
					}
				}
			});
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			JComboBox component = 
				(JComboBox)super.getTableCellEditorComponent(table, value, isSelected, row, column);

			// dataModel is the enclosing table's current model, so the list reflects the tasks
			// shown at the moment editing starts.
			List<Task> tasks = ((AssignmentTableModel)dataModel).getTasks();
			if(!tasks.isEmpty()) {
				reloadAssignments(tasks);
			}

			// The cell value is selected after the reload, so the list is refilled before the
			// current resource is shown.
			component.setSelectedItem(value);
			return component;
		}

		/**
		 * {@inheritDoc}<br>
		 * Ensures that an empty string becomes a null resource.
		 */
		@Override
		public Object getCellEditorValue() {
			Object resource = super.getCellEditorValue();
			// Only the empty string is mapped to null. Any other text is returned unchanged.
			if(resource instanceof String && resource.equals("")) { //$NON-NLS-1$
				return null; //we want only Resource objects here
			} else {
				return resource;
			}
		}
		
		@Override
		public void cancelCellEditing() {
			// Stops the completion helper, then notifies the table directly without going through
			// the superclass's cancel.
			automaticCompletion.stopEditing();
			fireEditingCanceled();
		}
		
		public void stopEditing() {
			automaticCompletion.stopEditing();
			//now stop editing the cell
			super.stopCellEditing();
		}
		
		@Override
		public boolean isCellEditable(EventObject anEvent) {
			
			// A null event, as when editing is started without an input event, is left to the
			// superclass to decide.
			if(anEvent == null) {
				return super.isCellEditable(anEvent);
			}
			
			JAssignmentTable table = (JAssignmentTable)anEvent.getSource();
										
			if (anEvent instanceof MouseEvent) {
				MouseEvent mouseEvent = (MouseEvent) anEvent;
				// A single click edits only when it lands on the already selected row. With row 2
				// selected, clicking row 2 starts editing, while clicking row 3 only selects it.
				if(mouseEvent.getClickCount() > 1) {
					//always edit if double clicked
					return true;
				} else {
					//edit if it's selected
					final int selectedRow = table.getSelectedRow();
					final int clickedRow = table.rowAtPoint(mouseEvent.getPoint());
					return selectedRow == clickedRow;
				}
			}
			
			// Any non-mouse event, such as a typed key, always starts editing.
			return true;
		}
		
		 /**
		 * KeyListener to capture the escape key in the combo editor 
		 */
		private class KeyHandler extends KeyAdapter {
			 @Override
			public void keyPressed(KeyEvent e) {
				// Escape cancels an open edit. When nothing is being edited, it reopens the editor
				// on the selected cell.
				if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					if(isEditing()) {
						cancelCellEditing();
					} else {
						//edit again
						editCellAt(getSelectedRow(), getSelectedColumn());
					}
				}
			 }
		}
	}
	
	/**
	 * Right-aligns work values and formats each non-null Double through the first task of the
	 * model. A null value renders as the default empty cell.
	 */
	protected class WorkCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public WorkCellRenderer() {
			setHorizontalAlignment(RIGHT);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if (value == null) {
				return super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
			} else {
				final String workStr = 
					TaskWorkDurationFormat.formatWork((Task)((AssignmentTableModel)dataModel).getTasks().get(0), (Double) value);
				return super.getTableCellRendererComponent(table, workStr, 
						                                   isSelected, hasFocus, row,	column);
			}
		}

	}
	
	protected class WorkCellEditor extends DefaultCellEditor {
		
		private static final long serialVersionUID = 1L;
		//we need a reference to the text field outside this class
		private JFormattedTextField taskWorkDuration;
		//we need to create and set a new formatter for each task selection, so keep a reference
		private TaskListWorkDurationFormat durationFormat; 
		
		public WorkCellEditor(JFormattedTextField taskWorkDuration) {
			super(taskWorkDuration);
			this.taskWorkDuration = taskWorkDuration;
			durationFormat = new TaskListWorkDurationFormat();
			// Replacing the delegate makes the editor read and write the formatted field's parsed
			// value instead of its raw text.
			delegate = new WorkEditorDelegate();
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
			
			//update the formatter with the selected tasks
			durationFormat.setTasks(((AssignmentTableModel)dataModel).getTasks());

			//set a formatter factory for this formatted text field
			taskWorkDuration.setFormatterFactory(new DefaultFormatterFactory(new 
					InternationalFormatter(durationFormat)));
			
			taskWorkDuration.setValue(value);
			return taskWorkDuration;			
		}
		
		private class WorkEditorDelegate extends DefaultCellEditor.EditorDelegate {
			
			private static final long serialVersionUID = 1L;
			
			@Override
			public void setValue(Object value) {
				taskWorkDuration.setValue(value);
			}
			
			/**
			 * {@inheritDoc}<br>
			 * We always want the formatted text value, that is an object.
			 */
			@Override
			public Object getCellEditorValue() {
				return taskWorkDuration.getValue();
			}
			
			@Override
			public boolean stopCellEditing() {
				try {
					// commitEdit parses the text into the field's value and throws ParseException
					// on invalid input. The unit is then read from the format that parsed it.
					taskWorkDuration.commitEdit();
					String unit = durationFormat.getUnit();
					List<Task> tasks = durationFormat.getTasks();
					CompoundEdit e = new ExtendedCompoundEdit();
					for (Task task : tasks) {
						// Each undo entry records the task's previous unit before setWorkUnit
						// overwrites it, so undo restores the old unit of every task.
						TaskWorkUnitEdit taskWorkUnitEdit = new TaskWorkUnitEdit(task, task.getWorkUnit(), unit, "10-01-2011 15:25:00");
						task.setWorkUnit(unit);
						e.addEdit(taskWorkUnitEdit);
					}
					e.end();
					UndoableEditEvent undoEvent = new UndoableEditEvent(this, e);
					fireUndoableEditHappened(undoEvent);
				} catch (ParseException e) {
					//unparsable text: the work units are left unchanged
				}

				// Runs whether or not parsing succeeded. After a failed parse, getValue still
				// returns the last committed value.
				return super.stopCellEditing();
			}
		}	
	}
}
