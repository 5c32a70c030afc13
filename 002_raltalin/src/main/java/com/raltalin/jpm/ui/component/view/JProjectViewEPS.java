/*
 * A Swing view that shows a company's projects as rows of a JEPSTable, with a row header, and
 * below it a detail panel in a vertical split pane that starts hidden. It offers actions to
 * insert, delete, move up and down, cut, copy and paste projects, and to set the current project.
 * Each editing action maps the selected rows to tasks with project.getProjectChildAt, changes the
 * task tree, collects undoable edits in one compound edit, fires it to listeners and reselects
 * rows. createContents must run before setProject and createToolBar, because it builds the table,
 * the popup menu and the detail panel that those methods use. Selection changes call
 * updateToolbar, and updateDetailsAndToolbar enables the actions from the selection and the
 * clipboard. Printing is delegated to the table.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.JProject;
import com.raltalin.jpm.ui.action.CustomFlavor;
import com.raltalin.jpm.ui.action.TaskSelection;
import com.raltalin.jpm.ui.component.JCorner;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.ProjectDetailView;
import com.raltalin.jpm.ui.treetablechart.JEPSTable;
import com.raltalin.jpm.undo.CompanyCurrentProjectEdit;
import com.raltalin.jpm.undo.DeleteEmptyTasksEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskConstraintEdit;
import com.raltalin.jpm.undo.TaskDownEdit;
import com.raltalin.jpm.undo.TaskInsertEdit;
import com.raltalin.jpm.undo.TaskPasteEdit;
import com.raltalin.jpm.undo.TaskPasteSerializableEdit;
import com.raltalin.jpm.undo.TaskUpEdit;
import com.raltalin.util.ExcelAdapter;
import com.raltalin.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

public class JProjectViewEPS extends JProjectView implements CustomPageable {
	// *****************************************************************
	// Variables
	// *****************************************************************
	private static final long serialVersionUID = 1L;
	/**
	 * The project table: a view row index is passed straight to project.getProjectChildAt, so row
	 * order follows the project's child order.
	 */
	private JEPSTable eps;
	/**
	 * The detail panel. It is created hidden and holds a task only while exactly one row is
	 * selected.
	 */
	private ProjectDetailView projectDetailsView;
	/**
	 * Row header bound to the table's model. setProject rebinds it after the table loads a
	 * project.
	 */
	private JRowHeader rowHeader;
	/**
	 * Vertical split between the table and the detail panel. detailsAction sets its divider size
	 * to 5 or 0 to show or hide the divider.
	 */
	private JSplitPane splitPane;
	// actions
	private Action insertAction;
	/**
	 * These actions are built in setPopup and shared by the key bindings, the popup menu items and
	 * the toolbar, so one setEnabled call updates every control that uses an action.
	 */
	private Action deleteAction;
	private Action upAction;
	private Action downAction;
	private Action cutAction;
	private Action copyAction;
	private Action pasteAction;
	private Action setCurrentProjectAction;
	private Action detailsAction;
	/**
	 * Created in createContents and filled in setPopup, so createContents must run before
	 * createToolBar.
	 */
	private JPopupMenu popupMenu;
	// Details Button
	private JToggleButton infoButton;
	/**
	 * Checkbox menu twin of infoButton. Its listener forwards a click to infoButton so the detail
	 * toggle runs only once.
	 */
	private JCheckBoxMenuItem infoItem;

	// *****************************************************************
	// Methods
	// *****************************************************************

	/**
	 * Create Contents Panel
	 */
	private JPanel createContentsEPS() {
		// First create top components
		JPanel panel = new JPanel();
		// A single grid cell with weights 1.0 and BOTH fill, so the scroll pane takes all the
		// panel's space.
		panel.setLayout(new GridBagLayout());
		// Define space interval
		Insets insets = new Insets(0, 0, 0, 0);
		// TreeTable
		eps = new JEPSTable();
		// Gives the table a back-reference to this view.
		eps.setProjectView(this);
		// Listen for selection
		eps.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent event) {
						// While a drag selection is in progress, events arrive with
						// getValueIsAdjusting true. Skipping them recomputes the toolbar once,
						// when the selection settles.
						if (!event.getValueIsAdjusting()) {
							updateToolbar();
						}
					}
				});
		// EPS Scrollpane
		JScrollPane scroll = new JScrollPane(eps);
		// Paints the empty viewport area below the last row in the table's own background colour.
		scroll.getViewport().setBackground(eps.getBackground());
		rowHeader = new JRowHeader(eps);
		// In the scroll pane's row header view, the header scrolls vertically together with the
		// table rows.
		scroll.setRowHeaderView(rowHeader);
		// The corners beside the row header are filled so the empty spaces at the ends of the row
		// header column match the header's look.
		scroll.setCorner("UPPER_LEFT_CORNER", new JCorner());
		scroll.setCorner("LOWER_LEFT_CORNER", new JCorner());
		// Add to panel
		panel.add(scroll, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets,
				9, 0));
		// Add the last piece
		return panel;
	}

	/**
	 * Create Contents Panel
	 */
	@Override
	protected JPanel createContents() {
		// The popup menu is created before the split pane. createContentsEPS builds the table and
		// createContentsTask builds the detail panel, both while the split pane's constructor
		// arguments are evaluated.
		JPanel panel = new JPanel(new BorderLayout());
		// Popup menu
		popupMenu = new JPopupMenu();
		// Split Pane
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				createContentsEPS(), createContentsTask());
		// Extra height goes 80% to the table and 20% to the detail panel. If the pane grows by 100
		// pixels, the table gains 80 and the details 20.
		splitPane.setResizeWeight(.8);
		splitPane.setDividerSize(5);
		splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		// Project View
		panel.add(splitPane, BorderLayout.CENTER);
		// Project Detail
		projectDetailsView.setTask(null);
		return panel;
	}

	/**
	 * Create Contents Panel
	 */
	private JPanel createContentsTask() {
		// Panel
		projectDetailsView = new ProjectDetailView();
		// Starts hidden. Only detailsAction or showInfo makes it visible.
		projectDetailsView.setVisible(false);
		projectDetailsView.setTask(null);
		return projectDetailsView;
	}

	/**
	 * Show Info Button
	 */
	public void showInfo() {
		// infoButton is created in createToolBar, so this needs createToolBar to have run first.
		projectDetailsView.setVisible(true);
		infoButton.setSelected(true);
	}

	/**
	 * Define Project
	 */
	@Override
	public void setProject(Task project, boolean keepSelected, UndoManager undoManager) {
		// The superclass call comes first because the table call and every action later read the
		// inherited project field.
		super.setProject(project, keepSelected, undoManager);
		eps.setProject(project, true);
		// The table's model is read again after setProject, so the row header follows whatever
		// model the table now holds.
		rowHeader.setTableModel(eps.getModel());
	}

	/**
	 * Get JEPSTable
	 */
	public JEPSTable getEps() {
		return eps;
	}

	/**
	 * Insert Task
	 */
	private void insertTask(Task parent, Task clone, int pos,
			CompoundEdit compoundEdit) {
		// Recursive. Each clone's children are inserted under the clone before the clone itself is
		// recorded under parent. For clone A with children B and C, the edits are added in the
		// order B at 0 under A, C at 1 under A, then A at pos under parent. The children are
		// copied into an array so the loop does not depend on later changes to the child list.
		Task[] cloneChildren = (Task[]) clone.getChildList().toArray(new Task[0]);
		int length = cloneChildren.length;
		for (int i = 0; i < length; i++) {
			Task child = cloneChildren[i];
			insertTask(clone, child, i, compoundEdit);
		}
		// The predecessor dependencies, successor dependencies and assignments are copied into new
		// lists, so the edit keeps its own snapshot of them as they are at this point.
		List<Dependency> predDependencies = new LinkedList<Dependency>();
		for (Dependency dependency : clone.getPredecessorDependencies()) {
			predDependencies.add(dependency);
		}
		List<Dependency> succDependencies = new LinkedList<Dependency>();
		for (Dependency dependency : clone.getSuccessorDependencies()) {
			succDependencies.add(dependency);
		}
		List<Assignment> assignments = new LinkedList<Assignment>();
		for (Assignment assignment : clone.getAssignments()) {
			assignments.add(assignment);
		}
		// Do
		TaskPasteEdit task = new TaskPasteEdit(parent, clone, pos,
				predDependencies, succDependencies, assignments,
				"02-10-2009 : 12:31:00");
		// The edit only joins the caller's compound edit. The caller ends and fires it.
		compoundEdit.addEdit(task);
		// Reschedule Tree
		TaskPlanner.rescheduleTree(parent);
	}

	/**
	 * Set Popup Menu
	 */
	private void setPopup() {
		// Delete takes no modifier. Every other shortcut below uses Meta (Command) on macOS and
		// Ctrl elsewhere, chosen by SystemUtilities.isOSMac.
		KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		KeyStroke up = (SystemUtilities.isOSMac()) ? KeyStroke.getKeyStroke(
				KeyEvent.VK_UP, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(
				KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK);
		KeyStroke down = (SystemUtilities.isOSMac()) ? KeyStroke.getKeyStroke(
				KeyEvent.VK_DOWN, InputEvent.META_DOWN_MASK) : KeyStroke
				.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
		KeyStroke cut = (SystemUtilities.isOSMac()) ? KeyStroke.getKeyStroke(
				KeyEvent.VK_X, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(
				KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
		KeyStroke copy = (SystemUtilities.isOSMac()) ? KeyStroke.getKeyStroke(
				KeyEvent.VK_C, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(
				KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		KeyStroke paste = (SystemUtilities.isOSMac()) ? KeyStroke.getKeyStroke(
				KeyEvent.VK_V, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(
				KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		KeyStroke details = (SystemUtilities.isOSMac()) ? KeyStroke
				.getKeyStroke(KeyEvent.VK_D, InputEvent.META_DOWN_MASK)
				: KeyStroke
						.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
		/*
		 * Actions to use with the menu and tool bar items
		 */
		insertAction = new AbstractAction(
				I18nTexts.I18N_ACTIONS.getString("project.new")) {
			// Creates a new project under the current project with a Start No Earlier Than
			// constraint of today, and selects it. No key binding or popup item is registered for
			// this action here.
			public void actionPerformed(ActionEvent ae) {
				// Block update
				BLOCK_UPDATE = true;
				// BLOCK_UPDATE is set just before this try and cleared in finally. Even if the
				// body throws, the flag is reset and updateToolbar runs.
				try {
					// New Task
					JProject app = SwingCommon.getApplication()
							.getWorkspace().getJProject();
					// The id comes from the company's generator. The name is the localized
					// "project" word plus the workspace counter, which is bumped afterwards. With
					// a counter of 3, the name ends in " 3" and the counter becomes 4.
					Task newTask = new Task(
							project.getCompany().getIdGenerator().getNewId(),
							I18nTexts.I18N_RP.getString("project") + " "
									+ app.getProjectNo(), project.getCompany().getTimeZone());
					app.setProjectNo(app.getProjectNo() + 1);
					// The new project shares the current project's calendar, so the working-time
					// lookup below uses it.
					newTask.setCalendar(project.getCalendar());
					project.addChild(newTask, false);
					// Edit and Update Model
					CompoundEdit compoundEdit = ExtendedCompoundEdit
							.createRescheduleMultipleEdit(project);
					// The position recorded is the project's child count read after addChild, so
					// it already includes the new task.
					compoundEdit.addEdit(new TaskInsertEdit(project, newTask,
							project.getProjectChildNumber(),
							"02-10-2009 12:44:03"));
					UndoableEditEvent edit = new UndoableEditEvent(this,
							compoundEdit);
					// The compound edit is fired while still open. The constraint edit added below
					// still joins it, because a CompoundEdit accepts edits until end() is called.
					fireUndoableEditHappened(edit);
					Calendar cal = Calendar.getInstance();
					// The start of today goes through getFirstTime on the task's used calendar to
					// find the SNET date.
					cal.setTimeInMillis(CalendarManager.getDayStartTime(cal));
					newTask.getUsedCalendar().getFirstTime(cal, true,
							Long.MAX_VALUE);
					SNET constraint = new SNET(cal.getTime());
					// The old constraint is captured in the edit before setConstraint replaces it,
					// so undo can restore it.
					compoundEdit.addEdit(new TaskConstraintEdit(newTask,
							newTask.getConstraint(), constraint,
							"09/11/09 12:37:10"));
					newTask.setConstraint(constraint);
					compoundEdit.end();
					// Reschedule Tree
					TaskPlanner.rescheduleTree(project);
					// Select Task
					SwingUtilities.invokeLater(new Runnable() {
						// Deferred with invokeLater so the table has handled the model changes
						// first. It then selects the last row, where the new project is expected.
						public void run() {
							int row = eps.getRowCount() - 1;
							eps.setRowSelectionInterval(row, row);
						}
					});
				} finally {
					// Unblock update
					BLOCK_UPDATE = false;
					updateToolbar();
				}
			}
		};
		deleteAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/delete.png"))) {
			// Deletes every selected project and the empty tasks left in its parent, then selects
			// the row that took the place of the deleted block.
			public void actionPerformed(ActionEvent ae) {
				int[] selectedRows = eps.getSelectedRows();
				int length = selectedRows.length;
				// Assumes at least one row is selected. updateDetailsAndToolbar disables this
				// action when the selection is empty.
				int rowNumber = selectedRows[length - 1];
				// Block update
				BLOCK_UPDATE = true;
				try {
					// All tasks are resolved from row indices before any deletion, because each
					// delete shifts the rows that follow it.
					List<Task> selectedTasks = new LinkedList<Task>();
					for (int i = 0; i < selectedRows.length; i++) {
						int row = selectedRows[i];
						Task task = project.getProjectChildAt(row);
						selectedTasks.add(task);
					}
					// Edit and Update Model
					CompoundEdit compoundEdit = ExtendedCompoundEdit
							.createRescheduleMultipleEdit(project);
					for (Task task : selectedTasks) {
						// Delete Task
						ViewCommon.deleteTask(task, compoundEdit);
						// After each deletion, the parent's empty tasks are removed and recorded,
						// so undo puts them back as well.
						List<Task> emptyTasks = task.getParent()
								.removeEmptyTasks();
						compoundEdit.addEdit(new DeleteEmptyTasksEdit(task
								.getParent(), emptyTasks, "15-09-09 12:37:00"));
					}
					// Reschedule Tree
					TaskPlanner.rescheduleTree(project);
					compoundEdit.end();
					UndoableEditEvent edit = new UndoableEditEvent(this,
							compoundEdit);
					fireUndoableEditHappened(edit);
					// Last selected row minus the count plus one. Deleting rows 3, 4 and 5 gives 5
					// - 3 + 1 = 3, the row that now follows the removed block.
					int rowToSelect = rowNumber - length + 1;
					// When the deleted block reached the end of the table the computed row no
					// longer exists, so the last remaining row is selected instead.
					if (rowToSelect >= eps.getRowCount()) {
						rowToSelect = eps.getRowCount() - 1;
					}
					// Select Row
					if (project.getProjectChildNumber() > 0) {
						// Select
						eps.setRowSelectionInterval(rowToSelect, rowToSelect);
					}
				} finally {
					// Unblock update
					BLOCK_UPDATE = false;
					updateToolbar();
				}
			}
		};
		deleteAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
				.getString("project.delete"));
		deleteAction.putValue(Action.ACCELERATOR_KEY, delete);
		upAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/up.png"))) {
			// Moves each selected project up one place inside its parent, in one compound edit,
			// and keeps the moved rows selected.
			public void actionPerformed(ActionEvent ae) {
				int[] selectedRows = eps.getSelectedRows();
				// Block update
				BLOCK_UPDATE = true;
				try {
					// Get Selected Tasks
					CompoundEdit compoundEdit = new ExtendedCompoundEdit();
					List<Task> selectedTasks = new LinkedList<Task>();
					for (int i = 0; i < selectedRows.length; i++) {
						int row = selectedRows[i];
						Task task = project.getProjectChildAt(row);
						selectedTasks.add(task);
					}
					// Iterating over an array snapshot allows safe removal from selectedTasks
					// during the loop.
					Task[] selectedTaskArray = selectedTasks
							.toArray(new Task[0]);
					// Remove Descendents
					for (int i = 0; i < selectedTaskArray.length; i++) {
						Task task1 = selectedTaskArray[i];
						// Drops every task for which isDescendent(selectedTasks) holds. Only the
						// remaining tasks are moved.
						if (task1.isDescendent(selectedTasks)) {
							// Remove Descendent
							selectedTasks.remove(task1);
						}
					}
					// Up Tasks
					for (Task task : selectedTasks) {
						// The edit is built before moveUp so it captures the task's position
						// before the move. The tasks go top first: with rows 2 and 3, row 2 moves
						// to 1 and then row 3 moves to 2, so the block shifts as a whole.
						TaskUpEdit edit = new TaskUpEdit(task,
								"01-10-2009 17:25:00");
						task.moveUp();
						compoundEdit.addEdit(edit);
					}
					// Update Tree
					compoundEdit.end();
					UndoableEditEvent edit = new UndoableEditEvent(this,
							compoundEdit);
					fireUndoableEditHappened(edit);
					// Select Tasks
					int first = project.getProjectChildIndex(selectedTaskArray[0]);
					int last = project
							.getProjectChildIndex(selectedTaskArray[selectedTaskArray.length - 1]);
					eps.setRowSelectionInterval(first, last);
				} finally {
					// Unblock update
					BLOCK_UPDATE = false;
					updateToolbar();
				}
			}
		};
		// The tooltip names the same platform shortcut that is bound as the accelerator.
		String out;
		if (SystemUtilities.isOSMac())
			out = I18nTexts.I18N_ACTIONS.getString("task.up") + " (Cmmd-Up)";
		else
			out = I18nTexts.I18N_ACTIONS.getString("task.up") + " (Ctrl-Up)";
		upAction.putValue(Action.SHORT_DESCRIPTION, out);
		upAction.putValue(Action.ACCELERATOR_KEY, up);
		downAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/down.png"))) {
			// Mirrors upAction, but moves the tasks down one place.
			public void actionPerformed(ActionEvent ae) {
				int[] selectedRows = eps.getSelectedRows();
				// Block update
				BLOCK_UPDATE = true;
				try {
					// Get Selected Tasks
					CompoundEdit compoundEdit = new ExtendedCompoundEdit();
					List<Task> selectedTasks = new LinkedList<Task>();
					for (int i = 0; i < selectedRows.length; i++) {
						int row = selectedRows[i];
						Task task = project.getProjectChildAt(row);
						selectedTasks.add(task);
					}
					Task[] selectedTaskArray = selectedTasks
							.toArray(new Task[0]);
					// Remove Descendents
					for (int i = 0; i < selectedTaskArray.length; i++) {
						Task task1 = selectedTaskArray[i];
						if (task1.isDescendent(selectedTasks)) {
							// Remove Descendent
							selectedTasks.remove(task1);
						}
					}
					// The array is rebuilt after the filter so the reverse loop and the
					// reselection only see the tasks that remain.
					selectedTaskArray = selectedTasks.toArray(new Task[0]);
					// Down Tasks
					for (int i = selectedTaskArray.length - 1; i >= 0; i--) {
						Task task1 = selectedTaskArray[i];
						TaskDownEdit edit = new TaskDownEdit(task1,
								"02-10-2009 13:29:00");
						task1.moveDown();
						compoundEdit.addEdit(edit);
					}
					// Update Tree
					compoundEdit.end();
					UndoableEditEvent edit = new UndoableEditEvent(this,
							compoundEdit);
					fireUndoableEditHappened(edit);
					// Select Tasks
					int first = project.getProjectChildIndex(selectedTaskArray[0]);
					int last = project
							.getProjectChildIndex(selectedTaskArray[selectedTaskArray.length - 1]);
					eps.setRowSelectionInterval(first, last);
				} finally {
					// Unblock update
					BLOCK_UPDATE = false;
					updateToolbar();
				}
			}
		};
		String out2;
		if (SystemUtilities.isOSMac())
			out2 = I18nTexts.I18N_ACTIONS.getString("task.down") + " (Cmmd-Down)";
		else
			out2 = I18nTexts.I18N_ACTIONS.getString("task.down") + " (Ctrl-Down)";
		downAction.putValue(Action.SHORT_DESCRIPTION, out2);
		downAction.putValue(Action.ACCELERATOR_KEY, down);
		cutAction = new AbstractAction(
				null,
				new ImageIcon(
						getClass()
								.getResource(
										"/toolbarButtonGraphics/general/Cut16.gif"))) {
			// Puts clones of the selected non-empty projects on the system clipboard, then deletes
			// the originals in one compound edit.
			public void actionPerformed(ActionEvent ae) {
				int[] selectedRows = eps.getSelectedRows();
				if (eps.getSelectedRowCount() == 0) {
					return;
				}
				// Sorting puts the tasks in table order, so the clones and the clipboard text
				// follow the rows from top to bottom.
				Arrays.sort(selectedRows);
				List<Task> selectedTasks = new LinkedList<Task>();
				// Edit and update model
				CompoundEdit compoundEdit = ExtendedCompoundEdit
						.createRescheduleMultipleEdit(project);
				// Get Selected Tasks
				for (int i = 0; i < selectedRows.length; i++) {
					Task task = project.getProjectChildAt(selectedRows[i]);
					// Empty tasks are never cut. If every selected row is empty, the clone list is
					// empty.
					if (!task.isEmpty())
						selectedTasks.add(task);
				}
				Task[] selectedTaskArray = selectedTasks.toArray(new Task[0]);
				// Remove Descendents
				for (int i = 0; i < selectedTaskArray.length; i++) {
					Task task1 = selectedTaskArray[i];
					if (task1.isDescendent(selectedTasks)) {
						// Remove Descendent
						selectedTasks.remove(task1);
					}
				}
				// Clones get fresh ids from the company generator, so pasting them cannot collide
				// with the originals.
				List<Task> wrappedCloneList = Task.cloneTasks(selectedTasks, project
						.getCompany().getIdGenerator(), false);
				
				// The clipboard content carries the task clones plus a text form of the table from
				// ExcelAdapter, for pasting into other applications.
				TaskSelection taskSelection = new TaskSelection(wrappedCloneList,
						ExcelAdapter.projectsToString(eps));
				// The clipboard is written before BLOCK_UPDATE is set and before anything is
				// deleted.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
						taskSelection, null);
				// Block update
				BLOCK_UPDATE = true;
				try {
					for (Task task : selectedTasks) {
						// Delete Task
						ViewCommon.deleteTask(task, compoundEdit);
						List<Task> emptyTasks = task.getParent()
								.removeEmptyTasks();
						compoundEdit.addEdit(new DeleteEmptyTasksEdit(task
								.getParent(), emptyTasks, "15-09-09 12:37:01"));
					}
					TaskPlanner.rescheduleTree(project);
					compoundEdit.end();
					UndoableEditEvent edit = new UndoableEditEvent(this,
							compoundEdit);
					fireUndoableEditHappened(edit);
					// Select
					int index = 0;
					for (int i = 0; i < selectedTaskArray.length; i++) {
						Task task = selectedTaskArray[i];
						index = project.getProjectChildIndex(task);
						eps.getSelectionModel().addSelectionInterval(index,
								index);
					}
					eps.scrollRowToVisible(index);
				} finally {
					// Unblock update
					BLOCK_UPDATE = false;
					updateToolbar();
				}
			}
		};
		cutAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
				.getString("cut"));
		cutAction.putValue(Action.ACCELERATOR_KEY, cut);
		copyAction = new AbstractAction(
				null,
				new ImageIcon(
						getClass()
								.getResource(
										"/toolbarButtonGraphics/general/Copy16.gif"))) {
			// Same selection, filtering and cloning as cutAction, but nothing is deleted and no
			// undoable edit is fired.
			public void actionPerformed(ActionEvent ae) {
				if (eps.getSelectedRowCount() == 0) {
					return;
				}
				int[] selectedRows = eps.getSelectedRows();
				Arrays.sort(selectedRows);
				List<Task> selectedTasks = new LinkedList<Task>();
				// Get Selected Tasks
				for (int i = 0; i < selectedRows.length; i++) {
					Task task = project.getProjectChildAt(selectedRows[i]);
					if (!task.isEmpty())
						selectedTasks.add(task);
				}
				Task[] selectedTaskArray = selectedTasks.toArray(new Task[0]);
				// Remove Descendents
				for (int i = 0; i < selectedTaskArray.length; i++) {
					Task task1 = selectedTaskArray[i];
					if (task1.isDescendent(selectedTasks)) {
						// Remove Descendent
						selectedTasks.remove(task1);
					}
				}
				List<Task> cloneList = Task.cloneTasks(selectedTasks, project
						.getCompany().getIdGenerator(), false);
				TaskSelection task = new TaskSelection(cloneList,
						ExcelAdapter.projectsToString(eps));
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
						task, null);
			}
		};
		copyAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
				.getString("copy"));
		copyAction.putValue(Action.ACCELERATOR_KEY, copy);
		pasteAction = new AbstractAction(
				null,
				new ImageIcon(
						getClass()
								.getResource(
										"/toolbarButtonGraphics/general/Paste16.gif"))) {
			// Inserts clones of the clipboard's task list just before the first selected project,
			// under that project's parent.
			public void actionPerformed(ActionEvent ae) {
				if (eps.getSelectedRowCount() == 0) {
					return;
				}
				// Block update
				BLOCK_UPDATE = true;
				try {
					// Edit and updateModel
					CompoundEdit compoundEdit = ExtendedCompoundEdit
							.createRescheduleMultipleEdit(project);
					// JTable.getSelectedRow returns the lowest selected index, so the paste goes
					// before the topmost selected project.
					int rowNumber = eps.getSelectedRow();
					Task ref = project.getProjectChildAt(rowNumber);
					Task parent = ref.getParent();
					int pos = parent.getChildIndex(ref);
					// If the clipboard content does not support taskListFlavor, or reading it
					// fails, the task list stays null.
					Transferable transferable = Toolkit.getDefaultToolkit()
							.getSystemClipboard().getContents(null);
					// Paste
					List<Task> task = null;
					try {
						if (transferable != null
								&& transferable
										.isDataFlavorSupported(CustomFlavor.taskListFlavor)) {
							task = (List<Task>) transferable
									.getTransferData(CustomFlavor.taskListFlavor);
						}
					} catch (UnsupportedFlavorException ufe) {
						LOGGER.logException("Error:", ufe);
						ufe.printStackTrace();
					} catch (IOException ioe) {
						LOGGER.logException("Error:", ioe);
						ioe.printStackTrace();
					}
					// Two clone passes are made. cloneList, with the true flag, is inserted into
					// the tree. originalClone, cloned again from it with the false flag, is paired
					// by index i with each inserted clone in a TaskPasteSerializableEdit.
					List<Task> cloneList = Task.cloneTasks(task, project
							.getCompany().getIdGenerator(), true);
					List<Task> originalClone = Task.cloneTasks(cloneList, project
							.getCompany().getIdGenerator(), false);
					// update tree
					int i = 0;
					// pos grows by one for each clone, so the clones land one after another in
					// clipboard order. If the reference task sits at index 2 and two clones are
					// pasted, they take indices 2 and 3, and the reference task moves to 4.
					for (Task clone : cloneList) {
						insertTask(parent, clone, pos, compoundEdit);
						compoundEdit.addEdit(new TaskPasteSerializableEdit(
								parent, (Task) originalClone.get(i++), pos, "16-09-2010 13:52:02"));
						// updateClonedAssignments is called with the company before addChild puts
						// the clone into the tree.
						clone.updateClonedAssignments(project.getCompany());
						parent.addChild(pos, clone);
						pos++;
						eps.getSelectionModel().addSelectionInterval(rowNumber,
								rowNumber);
					}
					parent.setDirty(true, false);
					// Reschedule Tree
					TaskPlanner.rescheduleTree(ref.getCompany().getRootTask());
					compoundEdit.end();
					UndoableEditEvent edit = new UndoableEditEvent(this,
							compoundEdit);
					fireUndoableEditHappened(edit);
				} finally {
					// Unblock update
					BLOCK_UPDATE = false;
					updateToolbar();
				}
			}
		};
		pasteAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
				.getString("paste"));
		pasteAction.putValue(Action.ACCELERATOR_KEY, paste);
		setCurrentProjectAction = new AbstractAction(
				null,
				new ImageIcon(getClass().getResource(
						"/com/raltalin/jpm/ui/images/currentProject.png"))) {
			// The row is resolved against the company's root task rather than the project field.
			// The edit captures the previous current task before it is replaced.
			public void actionPerformed(ActionEvent ae) {
				Task project1 = project.getCompany().getRootTask()
						.getProjectChildAt(eps.getSelectedRow());
				CompanyCurrentProjectEdit edit = new CompanyCurrentProjectEdit(
						project.getCompany(), project.getCompany()
								.getCurrentTask(), project1,
						"15/04/10 17:41:02");
				project.getCompany().setCurrentTask(project1);
				UndoableEditEvent e = new UndoableEditEvent(this, edit);
				fireUndoableEditHappened(e);
			}
		};
		setCurrentProjectAction.putValue(Action.SHORT_DESCRIPTION,
				I18nTexts.I18N_RP.getString("setAsCurrentProject"));
		detailsAction = new AbstractAction(
				null,
				new ImageIcon(getClass().getResource(
						"/com/raltalin/jpm/ui/images/info.png"))) {
			public void actionPerformed(ActionEvent ae) {
				// Toggles the detail panel. infoButton, infoItem and the divider size are set from
				// the same branch, so all three stay in step.
				if (projectDetailsView.isVisible() == false) {
					projectDetailsView.setVisible(true);
					infoButton.setSelected(true);
					infoItem.setSelected(true);
					// Division
					splitPane.setDividerLocation(-1);
					splitPane.setDividerSize(5);
				} else {
					projectDetailsView.setVisible(false);
					infoButton.setSelected(false);
					infoItem.setSelected(false);
					// Division
					splitPane.setDividerSize(0);
				}
			}
		};
		String out3;
		if (SystemUtilities.isOSMac())
			out3 = I18nTexts.I18N_ACTIONS.getString("details.tooltip")
					+ " (Cmmd-D)";
		else
			out3 = I18nTexts.I18N_ACTIONS.getString("details.tooltip")
					+ " (Ctrl-D)";
		detailsAction.putValue(Action.SHORT_DESCRIPTION, out3);
		detailsAction.putValue(Action.ACCELERATOR_KEY, details);
		/*
		 * Assign the actions to the table
		 */
		ActionMap eam = eps.getActionMap();
		eam.put("delete", deleteAction);
		eam.put("up", upAction);
		eam.put("down", downAction);
		eam.put("cut", cutAction);
		eam.put("copy", copyAction);
		eam.put("paste", pasteAction);
		eam.put("details", detailsAction);
		// Key Bindings
		InputMap eim = eps.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		eim.put(delete, "delete");
		eim.put(up, "up");
		eim.put(down, "down");
		eim.put(cut, "cut");
		eim.put(copy, "copy");
		eim.put(paste, "paste");
		eim.put(details, "details");
		// Popup Menu
		JMenuItem item;
		// The actions are built with a null name, so each menu item sets its own text. Otherwise
		// the menu would show only the icons.
		item = new JMenuItem(deleteAction);
		item.setText(I18nTexts.I18N_ACTIONS.getString("project.delete"));
		popupMenu.add(item);
		// Separator
		popupMenu.addSeparator();
		item = new JMenuItem(upAction);
		item.setText(I18nTexts.I18N_ACTIONS.getString("task.up"));
		popupMenu.add(item);
		item = new JMenuItem(downAction);
		item.setText(I18nTexts.I18N_ACTIONS.getString("task.down"));
		popupMenu.add(item);
		// Separator
		popupMenu.addSeparator();
		item = new JMenuItem(cutAction);
		item.setText(I18nTexts.I18N_ACTIONS.getString("cut"));
		popupMenu.add(item);
		item = new JMenuItem(copyAction);
		item.setText(I18nTexts.I18N_ACTIONS.getString("copy"));
		popupMenu.add(item);
		item = new JMenuItem(pasteAction);
		item.setText(I18nTexts.I18N_ACTIONS.getString("paste"));
		popupMenu.add(item);
		// Separator
		popupMenu.addSeparator();
		item = new JMenuItem(setCurrentProjectAction);
		item.setText(I18nTexts.I18N_RP.getString("setAsCurrentProject"));
		popupMenu.add(item);
		infoItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS
				.getString("details.project"), new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/info.png")));
		infoItem.setToolTipText(I18nTexts.I18N_ACTIONS
				.getString("details.tooltip"));
		infoItem.setAccelerator(details);
		infoItem.setSelected(false);
		// Forwarding to infoButton.doClick runs detailsAction once. detailsAction then sets
		// infoItem's checked state itself.
		infoItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				infoButton.doClick();
			}
		});
		popupMenu.add(infoItem);
		eps.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				showPopup(me);
			}

			public void mouseReleased(MouseEvent me) {
				showPopup(me);
			}

			// Called from both press and release because isPopupTrigger is true on press on some
			// platforms and on release on others.
			private void showPopup(MouseEvent me) {
				if (me.isPopupTrigger()) {
					int row = eps.rowAtPoint(me.getPoint());
					int[] selectedRows = eps.getSelectedRows();
					boolean contains = false;
					if (selectedRows != null) {
						for (int i = 0; i < selectedRows.length; i++) {
							if (selectedRows[i] == row) {
								contains = true;
							}
						}
					}
					// Right-clicking outside the current selection replaces it with the clicked
					// row. Right-clicking inside it keeps a multi-row selection for the menu.
					if (!contains)
						eps.getSelectionModel().setSelectionInterval(row, row);
					popupMenu.show(me.getComponent(), me.getX(), me.getY());
				}
			}
		});
	}

	/**
	 * Create Toolbar
	 */
	@Override
	protected void createToolBar() {
		// Create the toolbar
		super.createToolBar();
		// setPopup runs after super.createToolBar and needs the table, so createContents must
		// already have run.
		JButton button;
		// Set the popup menu
		setPopup();
		// Set Initial State
		insertAction.setEnabled(false);
		// Every action starts disabled until the first selection change runs the toolbar update.
		deleteAction.setEnabled(false);
		setCurrentProjectAction.setEnabled(false);
		upAction.setEnabled(false);
		downAction.setEnabled(false);
		cutAction.setEnabled(false);
		copyAction.setEnabled(false);
		pasteAction.setEnabled(false);
		// Tool Bar
		button = new JButton(insertAction);
		button.setFocusable(false);
		button = new JButton(deleteAction);
		button.setFocusable(false);
		button = new JButton(upAction);
		button.setFocusable(false);
		// The buttons are not focusable, so a click leaves keyboard focus on the table, where the
		// key bindings live.
		toolBar.add(button);
		button = new JButton(downAction);
		button.setFocusable(false);
		toolBar.add(button);
		button = new JButton(cutAction);
		button.setFocusable(false);
		button = new JButton(copyAction);
		button.setFocusable(false);
		button = new JButton(pasteAction);
		button.setFocusable(false);
		button = new JButton(setCurrentProjectAction);
		button.setFocusable(false);
		toolBar.add(button);
		// Project Details View
		infoButton = new JToggleButton(new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/info.png")), false);
		// setAction gives the toggle button detailsAction's icon, tooltip and handler. Its
		// selected state is set by detailsAction itself.
		infoButton.setAction(detailsAction);
		toolBar.addSeparator();
		toolBar.add(infoButton);
	}

	/**
	 * Update Details And Toolbar
	 */
	@Override
	protected void updateDetailsAndToolbar() {
		// Remove Elements from Details View
		projectDetailsView.setTask(null);
		// Get Selections
		int count = eps.getSelectedRowCount();
		int[] selectedRows = eps.getSelectedRows();
		// Define State for Toolbar and Popup Menu
		if (count != 0) {
			// Both flags start true and are ANDed over every selected task. For two tasks at
			// indices 0 and 2 among four children, up becomes false (index 0) and down stays true
			// (2 is not 3).
			boolean canMoveUp = true;
			boolean canMoveDown = true;
			boolean enableCut = false;
			boolean enableCopy = false;
			Arrays.sort(selectedRows);
			List<Task> selectedTasks = new LinkedList<Task>();
			for (int i = 0; i < selectedRows.length; i++) {
				int j = selectedRows[i];
				selectedTasks.add(project.getProjectChildAt(j));
			}
			// Enable or disable Copy and Cut
			for (Task task : selectedTasks) {
				if (!task.isEmpty()) {
					enableCopy = true;
					enableCut = true;
				}
			}
			for (Task task : selectedTasks) {
				Task parent = task.getParent();
				// A single empty task in the selection disables both moves, and the loop stops.
				if (task.isEmpty()) {
					canMoveUp = false;
					canMoveDown = false;
					break;
				} else {
					canMoveUp = (canMoveUp) && (parent.getChildIndex(task) != 0);
					canMoveDown = (canMoveDown)
							&& (parent.getChildIndex(task) != parent
									.getChildNumber() - 1);
				}
			}
			// Delete and set-current are enabled for any non-empty selection.
			deleteAction.setEnabled(true);
			setCurrentProjectAction.setEnabled(true);
			upAction.setEnabled(canMoveUp);
			downAction.setEnabled(canMoveDown);
			cutAction.setEnabled(enableCut);
			copyAction.setEnabled(enableCopy);
			// Check Paste Activation
			Transferable transferable = Toolkit.getDefaultToolkit()
					.getSystemClipboard().getContents(null);
			// Paste depends on the clipboard flavor read now. Later clipboard changes are only
			// seen at the next update.
			if (transferable != null
					&& transferable
							.isDataFlavorSupported(CustomFlavor.taskListFlavor)) {
				pasteAction.setEnabled(true);
			} else {
				pasteAction.setEnabled(false);
			}
		} else {
			// All false
			deleteAction.setEnabled(false);
			setCurrentProjectAction.setEnabled(false);
			upAction.setEnabled(false);
			downAction.setEnabled(false);
			cutAction.setEnabled(false);
			copyAction.setEnabled(false);
			pasteAction.setEnabled(false);
		}
		// Fill The Elements from Details View
		if (count == 1) {
			// Only the single-row case converts the view index to a model index before looking up
			// the task for the detail panel.
			int row = eps.convertRowIndexToModel(eps.getSelectedRow());
			Task task = project.getProjectChildAt(row);
			// Set Task
			projectDetailsView.setTask(task);
		}
	}

	/**
	 * Update Info Buttons
	 */
	public void updateInfoButtons() {
		// Syncs both controls from the panel's visibility, for code that shows or hides the panel
		// directly.
		infoButton.setSelected(projectDetailsView.isVisible());
		infoItem.setSelected(projectDetailsView.isVisible());
	}

	// *****************************************************************
	// Print Methods
	// *****************************************************************
	/**
	 * Print
	 */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		// The row header is white only for the table's print call. Afterwards it goes back to the
		// look-and-feel's TableHeader.background colour.
		rowHeader.setBackground(Color.white);
		int retValue = eps.print(g, pageFormat, pageIndex);
		rowHeader.setBackground((Color) UIManager.get("TableHeader.background"));
		return retValue;
	}

	/**
	 * get Number Of Pages
	 */
	public int getNumberOfPages() {
		// All CustomPageable methods forward to the table, so the page count, page formats and
		// print size come from the table alone.
		return eps.getNumberOfPages();
	}

	/**
	 * get PageFormat
	 */
	public PageFormat getPageFormat(int pageIndex)
			throws IndexOutOfBoundsException {
		return eps.getPageFormat(pageIndex);
	}

	/**
	 * get Printable
	 */

	public Printable getPrintable(int pageIndex)
			throws IndexOutOfBoundsException {
		return eps.getPrintable(pageIndex);
	}

	/**
	 * getHorizontal NumberOfPages
	 */
	public int getHorizontalNumberOfPages() {
		return eps.getHorizontalNumberOfPages();
	}

	/**
	 * getVertical NumberOfPages
	 */
	public int getVerticalNumberOfPages() {
		return eps.getVerticalNumberOfPages();
	}

	/**
	 * getPrintSize
	 */
	public Dimension getPrintSize() {
		return eps.getPrintSize();
	}

	// *****************************************************************
	// Custom Get Methods
	// *****************************************************************

	/**
	 * get RowHeader
	 */
	public JRowHeader getRowHeader() {
		return rowHeader;
	}

	/**
	 * get ProjectDetailsView
	 */
	public ProjectDetailView getProjectDetailsView() {
		return projectDetailsView;
	}

	/**
	 * get InfoButton
	 */
	public JToggleButton getInfoButton() {
		// Null until createToolBar has run.
		return infoButton;
	}

	/**
	 * get Split Pane
	 */
	public JSplitPane getSplitPane() {
		return splitPane;
	}
}
