/*
 * Builds a project's work-breakdown view: a tree table of tasks with a row header, above a
 * task-detail panel in a vertical split, plus the toolbar buttons, shortcuts and right-click menu
 * that edit the task tree. Each editing action reads the tree selection, changes the Task tree
 * directly, gathers the changes into one compound undoable edit and passes it on through
 * fireUndoableEditHappened. While an action runs, the inherited BLOCK_UPDATE flag is raised, and a
 * finally block clears it before calling updateToolbar. updateDetailsAndToolbar decides which
 * actions are enabled from the selection, the user's permissions and the clipboard. Printing and
 * paging are handed to the tree table.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.LimitsCheck;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.action.CustomFlavor;
import com.raltalin.jpm.ui.action.TaskSelection;
import com.raltalin.jpm.ui.component.JCorner;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.task.JWBSTaskDetailView;
import com.raltalin.jpm.ui.treetablechart.JWBSTreeTable;
import com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.model.TaskTreeTableModel;
import com.raltalin.jpm.undo.DeleteEmptyTasksEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskDownEdit;
import com.raltalin.jpm.undo.TaskIndentEdit;
import com.raltalin.jpm.undo.TaskInsertEdit;
import com.raltalin.jpm.undo.TaskNameEdit;
import com.raltalin.jpm.undo.TaskNonEmptyEdit;
import com.raltalin.jpm.undo.TaskOutdentEdit;
import com.raltalin.jpm.undo.TaskPasteSerializableEdit;
import com.raltalin.jpm.undo.TaskUpEdit;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.jpm.util.ExcelAdapter;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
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
import java.util.Collections;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * The view supplies the printable pages itself by forwarding every CustomPageable call to the tree
 * table.
 */
public class JProjectViewWBS extends JProjectView implements CustomPageable {

	private static final long serialVersionUID = 1L;

	/**
	 * Tree table holding the task tree; every action reads its selection and model, so it must
	 * exist before setPopup builds the actions.
	 */
	private JWBSTreeTable wbs;
	/**
	 * Detail panel under the table; it starts hidden and shows the task that
	 * updateDetailsAndToolbar passes to it.
	 */
	private JWBSTaskDetailView taskView;
	/**
	 * Row header drawn beside the table; it is given the table's model each time a project is set.
	 */
	private JRowHeader rowHeader;
	/**
	 * The toolbar toggle and the popup check item both show whether the detail panel is visible,
	 * and detailsAction keeps them in step.
	 */
	private JToggleButton infoButton;
	private JCheckBoxMenuItem infoItem;

	/**
	 * These actions are created in setPopup and are null until then; they are shared by the
	 * toolbar, the popup menu and the table's key bindings.
	 */
	private Action insertAction;
	private Action insertSubtaskAction;
	private Action deleteAction;
	private Action indentAction;
	private Action outdentAction;
	private Action upAction;
	private Action downAction;
	private Action cutAction;
	private Action copyAction;
	private Action pasteAction;
	private Action expandAllAction;
	private Action collapseAllAction;
	private Action newTaskAction;
	private Action detailsAction;

	/**
	 * Context menu created in createContents and filled in setPopup.
	 */
	private JPopupMenu popupMenu;
	/**
	 * Split pane with the table on top and the detail panel below; detailsAction changes its
	 * divider.
	 */
	private JSplitPane splitPane;

	/**
	 * Puts the tree table in a scroll pane with a row header and corner pieces, and wires
	 * selection changes to the toolbar refresh.
	 */
	private JPanel createContentsWBS() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		Insets insets = new Insets(0, 0, 0, 0);
		wbs = new JWBSTreeTable();
		wbs.setProjectView(this);
		// Each selection change pulls focus back to the table, but the toolbar is refreshed only
		// once the change has settled, not for each step of a mouse drag.
		wbs.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				wbs.grabFocus();
				if (!e.getValueIsAdjusting()) {
					updateToolbar();
				}
			}
		});

		JScrollPane wbsScrollPane = new JScrollPane(wbs);
		wbsScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		wbsScrollPane.getViewport().setBackground(wbs.getBackground());
		// The row header follows the table's rows; setProject later hands it the model of the
		// loaded project.
		rowHeader = new JRowHeader(wbs);
		wbsScrollPane.setRowHeaderView(rowHeader);
		wbsScrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new JCorner());
		wbsScrollPane.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, new JCorner());
		// The scroll pane takes all the space in both directions (weights 1 and fill BOTH); the
		// last two arguments are internal padding.
		panel.add(wbsScrollPane, new GridBagConstraints(0, 0, 1, 1, 1d, 1d, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, insets, 9, 0));

		return panel;
	}

	/**
	 * The detail panel stays hidden until the details action shows it.
	 */
	private JPanel createContentsTask() {
		taskView = new JWBSTaskDetailView();
		taskView.setVisible(false);

		return taskView;
	}

	/**
	 * Also creates the popup menu, so this has to run before setPopup fills it; setPopup further
	 * reads the wbs field created here.
	 */
	protected JPanel createContents() {
		JPanel contentsPanel = new JPanel(new BorderLayout());
		contentsPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		popupMenu = new JPopupMenu();

		// createContentsWBS and createContentsTask run here, so wbs and taskView exist as soon as
		// the split pane does.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createContentsWBS(), createContentsTask());
		// With a resize weight of 0.7, the table gets 70% of any extra height and the detail panel
		// 30%; for example, 100 extra pixels go 70 to the top and 30 to the bottom.
		splitPane.setResizeWeight(0.7d);
		splitPane.setDividerSize(5);
		splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));

		// On macOS a client property asks the look and feel for a bar-style divider; other
		// platforms ignore it.
		if (SystemUtilities.isOSMac()) {
			splitPane.putClientProperty("Quaqua.SplitPane.style", "bar");
		}
		contentsPanel.add(splitPane, BorderLayout.CENTER);

		// Starts the detail panel with no task, as it is before any row is selected.
		taskView.setTask(null);

		return contentsPanel;
	}

	/**
	 * The base view takes the project first, then the table loads it; the row header is given the
	 * model only after the table's setProject, so that it gets the model for this project. All
	 * nodes start expanded.
	 */
	public void setProject(Task project, boolean doStartUpdater, UndoManager undoManager) {
		super.setProject(project, doStartUpdater, undoManager);
		wbs.setProject(project, doStartUpdater, undoManager);
		rowHeader.setTableModel(wbs.getModel());
		wbs.expandAll();
	}

	/**
	 * setPopup creates every action, so it must run before the actions are disabled and wired to
	 * buttons below. Editing buttons are left out when the build's VIEWER flag is set; expand,
	 * collapse and details remain.
	 */
	protected void createToolBar() {
		super.createToolBar();
		setPopup();
		// The toggle's selected state is set by detailsAction and updateInfoButtons, not by the
		// button itself.
		infoButton = new JToggleButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")), false);
		infoButton.setAction(detailsAction);

		// Editing actions start disabled; updateDetailsAndToolbar enables them once a selection
		// allows it.
		insertAction.setEnabled(false);
		insertSubtaskAction.setEnabled(false);
		deleteAction.setEnabled(false);
		indentAction.setEnabled(false);
		outdentAction.setEnabled(false);
		upAction.setEnabled(false);
		downAction.setEnabled(false);
		cutAction.setEnabled(false);
		copyAction.setEnabled(false);
		pasteAction.setEnabled(false);

		if (!BuildFlags.VIEWER) {
			JButton insertButton = new JButton(insertAction);
			// Non-focusable buttons leave keyboard focus on the table when pressed, so the
			// selection the actions read and the table's key bindings stay active.
			insertButton.setFocusable(false);
			toolBar.add(insertButton);

			JButton insertSubtaskButton = new JButton(insertSubtaskAction);
			insertSubtaskButton.setFocusable(false);
			toolBar.add(insertSubtaskButton);

			JButton deleteButton = new JButton(deleteAction);
			deleteButton.setFocusable(false);

			toolBar.addSeparator();

			JButton indentButton = new JButton(indentAction);
			indentButton.setFocusable(false);
			toolBar.add(indentButton);

			JButton outdentButton = new JButton(outdentAction);
			outdentButton.setFocusable(false);
			toolBar.add(outdentButton);

			JButton upButton = new JButton(upAction);
			upButton.setFocusable(false);
			toolBar.add(upButton);

			JButton downButton = new JButton(downAction);
			downButton.setFocusable(false);
			toolBar.add(downButton);
		}

		// Expand and collapse only change what is shown, so they appear in both builds.
		JButton expandAll = new JButton(expandAllAction);
		expandAll.setFocusable(false);
		toolBar.add(expandAll);

		JButton collapseAll = new JButton(collapseAllAction);
		collapseAll.setFocusable(false);
		toolBar.add(collapseAll);

		if (!BuildFlags.VIEWER) {
			JButton cutButton = new JButton(cutAction);
			cutButton.setFocusable(false);

			JButton copyButton = new JButton(copyAction);
			copyButton.setFocusable(false);

			JButton pasteButton = new JButton(pasteAction);
			pasteButton.setFocusable(false);
		}

		// The details toggle sits last, after a separator.
		toolBar.addSeparator();
		toolBar.add(infoButton);
	}

	/**
	 * Creates every action with its icon, tooltip and shortcut, binds them to the table's keys,
	 * fills the popup menu and adds the right-click listener. On macOS the shortcuts use the Meta
	 * modifier, elsewhere Ctrl; insert is Meta+Enter on macOS and the bare Insert key elsewhere.
	 */
	private void setPopup() {
		KeyStroke insertKey = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
			InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
		KeyStroke deleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		KeyStroke indentKey = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
			InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
		KeyStroke outdentKey = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
			InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK);
		KeyStroke upKey = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.META_DOWN_MASK)
			: KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK);
		KeyStroke downKey = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
			InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
		// Expand and collapse each have two keystrokes: the keypad key and the main-keyboard
		// equals or minus key. Only the first one is set as the action's accelerator.
		KeyStroke expandKey1 = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_ADD,
			InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_DOWN_MASK);
		KeyStroke expandKey2 = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS,
			InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK);
		KeyStroke collapseKey1 = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,
			InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_DOWN_MASK);
		KeyStroke collapseKey2 = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,
			InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK);
		KeyStroke cutKey = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK)
			: KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
		KeyStroke copyKey = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK)
			: KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		KeyStroke pasteKey = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK)
			: KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		KeyStroke detailsKey = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.META_DOWN_MASK)
			: KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);

		// Inserts a blank task with a fresh id in the selected task's place, pushing the selected
		// task down one row. It adds no name and does not reschedule, unlike newTaskAction.
		insertAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/insertLine.png"))) {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				TreeSelectionModel selectionModel = wbs.getTreeSelectionModel();

				if (!selectionModel.isSelectionEmpty()) {
					BLOCK_UPDATE = true;

					try {
						TreePath path = selectionModel.getSelectionPath();
						Task selectedTask = (Task) path.getLastPathComponent();

						// A selected task with no parent gets nothing inserted, but the flag and
						// toolbar refresh still run.
						if (selectedTask.getParent() != null) {
							Task parent = (Task) selectedTask.getParent();
							int selectedTaskIndex = parent.getChildIndex(selectedTask);
							// The row is read before the insert; the new task then occupies that
							// row, so selecting the same row afterwards selects it. For example,
							// if the selected task is at row 4, the new task goes to row 4 and the
							// old one moves to row 5.
							final int selectedTaskRow = wbs.getRowForPath(path);
							Company company = parent.getCompany();

							Task task = new Task(company.getIdGenerator().getNewId());
							CompoundEdit undoableEdit = new ExtendedCompoundEdit();
							// The edit records parent, task and index so undo can remove the child
							// it put at that position; the same index is then given to addChild.
							UndoableEdit taskInsertUndoableEdit = new TaskInsertEdit(parent, task, selectedTaskIndex, "02-10-2009 12:44:06");
							parent.addChild(selectedTaskIndex, task);
							undoableEdit.addEdit(taskInsertUndoableEdit);

							undoableEdit.end();
							UndoableEditEvent taskMoveUpEvent = new UndoableEditEvent(this, undoableEdit);
							fireUndoableEditHappened(taskMoveUpEvent);

							// Selecting the row is deferred to the event queue so that it runs
							// after this handler and its edit notification have finished.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									wbs.setRowSelectionInterval(selectedTaskRow, selectedTaskRow);
								}
							});
						}
					} finally {
						BLOCK_UPDATE = false;
						updateToolbar();
					}
				}
			}
		};

		// Tooltips are HTML so the shortcut hint can be written with HTML entities; the macOS hint
		// differs from the Ctrl/Insert one.
		String insertTooltipTxt = "<html>";

		if (SystemUtilities.isOSMac()) {
			insertTooltipTxt += I18nTexts.I18N_ACTIONS.getString("insertLine") + " (&#8984;&crarr;)";
		} else {
			insertTooltipTxt += I18nTexts.I18N_ACTIONS.getString("insertLine") + " (Insert)";
		}
		insertTooltipTxt += "</html>";

		insertAction.putValue(Action.SHORT_DESCRIPTION, insertTooltipTxt);
		insertAction.putValue(Action.ACCELERATOR_KEY, insertKey);

		// Adds a task named with the localized new-task text, either just before the selected task
		// or, when the selected task has no parent, through the model's insertEmptyTasks. Either
		// way the changes sit inside a reschedule edit, and the new task is then marked dirty and
		// rescheduled.
		newTaskAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("task.new"), new ImageIcon(getClass().getResource(
			"/com/raltalin/jpm/ui/images/empty.png"))) {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				TreeSelectionModel selectionModel = wbs.getTreeSelectionModel();

				if (!selectionModel.isSelectionEmpty()) {
					BLOCK_UPDATE = true;

					try {
						TreePath path = selectionModel.getSelectionPath();
						Task selectedTask = (Task) path.getLastPathComponent();
						UndoableEdit undoableEdit;
						Task task;

						// Same placement as insertAction: the new task takes the selected task's
						// index in its parent and the same row is reselected later.
						if (selectedTask.getParent() != null) {
							Task parent = (Task) selectedTask.getParent();
							int selectedTaskIndex = parent.getChildIndex(selectedTask);
							final int selectedTaskRow = wbs.getRowForPath(path);
							Company company = parent.getCompany();

							task = new Task(company.getIdGenerator().getNewId());
							// The reschedule edit is built for the whole project before anything
							// changes, and the insert and rename edits are added inside it so that
							// one undo reverses all of them.
							CompoundEdit sheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(project);
							UndoableEdit taskInsertUndoableEdit = new TaskInsertEdit(parent, task, selectedTaskIndex, "02-10-2009 12:44:07");
							parent.addChild(selectedTaskIndex, task);
							task.setName(I18nTexts.I18N_ACTIONS.getString("task.new"));
							// The rename edit records the empty string as the old name and the new
							// name as set just above it.
							UndoableEdit setNameEdit = new TaskNameEdit(task, "", task.getName(), "02-10-2009 12:41:07");
							sheduleEdit.addEdit(taskInsertUndoableEdit);
							sheduleEdit.addEdit(setNameEdit);
							sheduleEdit.end();
							undoableEdit = sheduleEdit;

							UndoableEditEvent taskMoveUpEvent = new UndoableEditEvent(this, undoableEdit);
							fireUndoableEditHappened(taskMoveUpEvent);

							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									wbs.setRowSelectionInterval(selectedTaskRow, selectedTaskRow);
								}
							});
						} else {
							// Without a parent, the model's insertEmptyTasks supplies the task;
							// passing true and the edit lets it add its own changes to
							// sheduleEdit.
							CompoundEdit sheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(project);
							task = ((ChartTreeTableModel) wbs.getTreeTableModel()).insertEmptyTasks(selectedTask, sheduleEdit, true);
							// Unlike the other branch, the rename edit here is built before
							// setName, so the old name is read from the task returned by
							// insertEmptyTasks.
							UndoableEdit setNameEdit = new TaskNameEdit(task, task.getName(), I18nTexts.I18N_ACTIONS
								.getString("task.new"), "02-10-2009 12:41:08");
							task.setName(I18nTexts.I18N_ACTIONS.getString("task.new"));
							// TaskNonEmptyEdit goes into the compound edit ahead of the rename
							// edit.
							sheduleEdit.addEdit(new TaskNonEmptyEdit(task, "02-10-2009 : 12:40:06"));
							sheduleEdit.addEdit(setNameEdit);
							sheduleEdit.end();
							undoableEdit = sheduleEdit;
							UndoableEditEvent undoableEditEvent = new UndoableEditEvent(this, undoableEdit);
							fireUndoableEditHappened(undoableEditEvent);
						}

						// Runs in both branches after the edit has been fired; rescheduling starts
						// from the new task.
						task.setDirty(true, true);
						TaskPlanner.rescheduleTree(task);
					} finally {
						BLOCK_UPDATE = false;
						updateToolbar();
					}
				}
			}
		};
		newTaskAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("task.new"));

		// Appends a subtask named with the localized subtask text as the last child of the
		// selected task, expands the parent, selects the subtask and opens its name cell for
		// editing.
		insertSubtaskAction = new AbstractAction(null, new ImageIcon(getClass().getResource(
			"/com/raltalin/jpm/ui/images/insertSubtask.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				TreeSelectionModel selectionModel = wbs.getTreeSelectionModel();

				if (!selectionModel.isSelectionEmpty()) {
					CompoundEdit sheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(project);
					TreePath path = selectionModel.getSelectionPath();
					Task selected = (Task) path.getLastPathComponent();

					// Nothing happens for an empty selected task; the compound edit built above is
					// then dropped without being ended or fired.
					if (!selected.isEmpty()) {
						BLOCK_UPDATE = true;
						try {
							Company company = selected.getCompany();
							// getChildNumber gives the current child count, so the subtask goes at
							// the end: a task with 3 children gets the subtask at index 3.
							int regularChildNumber = selected.getChildNumber();
							Task subtask = new Task(company.getIdGenerator().getNewId());
							UndoableEdit taskInsertUndoableEdit = new TaskInsertEdit(selected, subtask, regularChildNumber, "11-02-2010 18:12:07");
							selected.addChild(regularChildNumber, subtask);
							subtask.setName(I18nTexts.I18N_ACTIONS.getString("subtask"));
							UndoableEdit setNameEdit = new TaskNameEdit(subtask, "", subtask.getName(), "11-02-2010 18:13:07");
							sheduleEdit.addEdit(taskInsertUndoableEdit);
							sheduleEdit.addEdit(setNameEdit);
							sheduleEdit.end();
							// The parent is marked dirty and rescheduled after the compound edit
							// is ended and before it is fired.
							selected.setDirty(true, false);
							TaskPlanner.rescheduleTree(selected);
							UndoableEdit undoableEdit = sheduleEdit;
							UndoableEditEvent undoableEditEvent = new UndoableEditEvent(this, undoableEdit);
							fireUndoableEditHappened(undoableEditEvent);

							// Expanding the parent makes the new subtask's row visible, so the
							// selection set next has a row to select.
							wbs.expandPath(new TreePath(selected.getPath((Task) wbs.getTreeTableModel().getRoot()).toArray()));

							wbs.getTreeSelectionModel().setSelectionPath(
								new TreePath(subtask.getPath((Task) wbs.getTreeTableModel().getRoot()).toArray()));
						} finally {
							BLOCK_UPDATE = false;
							updateToolbar();
						}
						// Runs after the finally block, so editing starts once the flag is cleared
						// and the toolbar refreshed; the row is read from the selection just set
						// on the subtask.
						int row = wbs.getRowForPath(selectionModel.getSelectionPath());
						// The name column is looked up by its model index and turned into a view
						// index, because editCellAt needs the position as displayed.
						int column = wbs.convertColumnIndexToView(wbs.getColumn(TaskTreeTableModel.TASK_NAME).getModelIndex());
						wbs.editCellAt(row, column);

						// The editor is cast to a text component so that its text can be selected
						// in full and typing replaces the default subtask name.
						JTextComponent textComponent = ((JTextComponent) wbs.getEditorComponent());
						textComponent.grabFocus();
						textComponent.selectAll();
					}
				}
			}
		};
		insertSubtaskAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("subtask.insert"));

		// Deletes every selected task that has a parent through UndoHandler, clears empty tasks
		// under the tree root when a top-level task was removed, reschedules the whole project,
		// and reselects a nearby row.
		deleteAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/delete.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				TreeSelectionModel selectionModel = wbs.getTreeSelectionModel();
				if (!selectionModel.isSelectionEmpty()) {
					final TreePath[] selectedTasks = selectionModel.getSelectionPaths();
					final int deletedTasks = selectedTasks.length;
					// The row of the last path in the selection array is taken before anything is
					// deleted; the deferred selection below is worked out from it.
					final int lastTask = wbs.getRowForPath(selectedTasks[deletedTasks - 1]);
					BLOCK_UPDATE = true;
					try {
						CompoundEdit undoableEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(project);

						for (int i = 0; i < selectedTasks.length; ++i) {
							Task taskToDelete = (Task) selectedTasks[i].getLastPathComponent();
							if (taskToDelete.getParent() != null) {
								int row = wbs.getRowForPath(selectedTasks[i]);
								// Tasks with no visible row (-1) and the table's last row are
								// skipped and stay in the tree.
								if (row < 0 || row >= (wbs.getRowCount() - 1)) {
									continue;
								}
								boolean root = false;
								// Remembers whether the task sat directly under the tree root
								// before it is deleted, since only that case triggers removal of
								// empty tasks.
								if (taskToDelete.getParent().equals((Task) wbs.getTreeTableModel().getRoot())) {
									root = true;
								}
								UndoHandler.deleteTask(taskToDelete, undoableEdit);
								if (root) {
									/* delete empty tasks and add the edit to the undo stack */
									List removedTasks = taskToDelete.getParent().removeEmptyTasks();
									// The removed empty tasks are recorded with their parent so
									// undo can put them back.
									DeleteEmptyTasksEdit deleteEmpryTasksEdit = new DeleteEmptyTasksEdit(taskToDelete.getParent(),
										removedTasks, "15-09-09 12:37:04");
									undoableEdit.addEdit(deleteEmpryTasksEdit);
								}
							}
						}
						// Rescheduling happens before the compound edit is ended, so changes it
						// records can fall inside the same undo step.
						TaskPlanner.rescheduleTree(project);
						undoableEdit.end();
						UndoableEdit taskDeletedUndoableEvent = undoableEdit;
						UndoableEditEvent undoableEditEvent = new UndoableEditEvent(this, taskDeletedUndoableEvent);
						fireUndoableEditHappened(undoableEditEvent);
						// The new selection is set on the event queue, after the table has taken
						// the deletion.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// With rows 5, 6 and 7 deleted, lastTask is 7 and the row is 7 - 3
								// + 1 = 5, the first row after the removed block. If lastTask then
								// equals the table's final row, the row above is used instead.
								int row = lastTask - deletedTasks + 1;
								if (lastTask == wbs.getRowCount() - 1) {
									row--;
								}
								wbs.setRowSelectionInterval(row, row);
							}
						});

					} finally {
						BLOCK_UPDATE = false;
						updateToolbar();
					}
				}
			}
		};
		deleteAction.putValue(Action.ACCELERATOR_KEY, deleteKey);
		deleteAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("task.delete") + " (Delete)");

		// Moves each selected task under the nearest preceding sibling that is neither empty nor
		// external, keeping each task's expanded or collapsed state, then reschedules the project
		// and reselects the moved tasks.
		indentAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/indent.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				TreeSelectionModel selectionModel = wbs.getTreeSelectionModel();

				if (!selectionModel.isSelectionEmpty()) {
					// Sorting the selected rows processes the tasks top to bottom.
					int[] rows = selectionModel.getSelectionRows();
					Arrays.sort(rows);

					List<Task> indentTaskList = new LinkedList<Task>();
					UndoableEdit undoableEdit;
					CompoundEdit sheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(project);
					for (int i = 0; i < rows.length; ++i) {
						Task indentTask = (Task) wbs.getPathForRow(rows[i]).getLastPathComponent();
						indentTaskList.add(indentTask);
					}

					// Tasks are removed from the list while an array copy is walked, which avoids
					// modifying the list it loops over. A task for which isDescendent is true
					// against the list is dropped, so it moves with its selected ancestor and is
					// not indented on its own.
					Task[] indentTaskArray = indentTaskList.toArray(new Task[0]);
					for (int i = 0; i < indentTaskArray.length; ++i) {
						Task indentTask = indentTaskArray[i];
						if (indentTask.isDescendent(indentTaskList)) {
							indentTaskList.remove(indentTask);
						}
					}

					BLOCK_UPDATE = true;
					try {
						// The label lets the inner scan jump to the next task once one is
						// indented, and stop the whole loop after an error.
						outerloop: for (Task indentTask : indentTaskList) {
							Task parent = (Task) indentTask.getParent();
							if (parent == null) {
								continue;
							}
							Task newParent = null;
							// newParent tracks the last sibling seen that is not empty, not
							// external and not the task itself. For children [A, empty, B],
							// indenting B: A becomes newParent, the empty one is passed over, and
							// at B the task goes under A.
							for (int i = 0; i < parent.getChildNumber(); ++i) {
								Task sibling = (Task) parent.getChildAt(i);
								if (sibling.isEmpty() || sibling.isExternal() || sibling.equals(indentTask)) {
									// True only when the sibling is the task itself and a target
									// was found above it; a first child, or a task that is itself
									// empty or external, is never indented.
									if (!sibling.isEmpty() && !sibling.isExternal() && newParent != null) {
										// The expanded state is read before the move, while the
										// task still has its old path.
										boolean expandedState = wbs.isExpanded(new TreePath(indentTask.getPath(
											(Task) wbs.getTreeTableModel().getRoot()).toArray()));
										UndoableEdit taskIndentUndoableEdit = new TaskIndentEdit(newParent, indentTask,
											"02-10-2009 12:48:02");
										try {
											indentTask.indent(newParent);
										} catch (CircularRelationshipException ex) {
											LOGGER.logException("Error:", ex);
											JOptionPane.showMessageDialog(SwingCommon.getApplication(), ex.getLocalizedMessage(),
												I18nTexts.I18N_MESSAGES.getString("task.schedulingConflict"),
												JOptionPane.ERROR_MESSAGE);
											// After a circular-relationship error, later tasks are
											// left as they are; the indents already made stay in
											// the compound edit that is still fired below.
											break outerloop;
										}
										wbs.expandPath(new TreePath(newParent.getPath((Task) wbs.getTreeTableModel().getRoot())
											.toArray()));
										if (expandedState) {
											wbs.expandPath(new TreePath(indentTask.getPath((Task) wbs.getTreeTableModel()
												.getRoot()).toArray()));
										} else {
											wbs.collapsePath(new TreePath(indentTask.getPath((Task) wbs.getTreeTableModel()
												.getRoot()).toArray()));
										}
										// The indent edit enters the compound edit only after
										// indent succeeded.
										sheduleEdit.addEdit(taskIndentUndoableEdit);
										continue outerloop;
									}
								} else {
									newParent = sibling;
								}
							}
						}
						sheduleEdit.end();
						TaskPlanner.rescheduleTree(project);
						undoableEdit = sheduleEdit;
						UndoableEditEvent undoableEditEvent = new UndoableEditEvent(this, undoableEdit);
						fireUndoableEditHappened(undoableEditEvent);
						// All originally selected tasks, including those skipped as descendants,
						// are added back to the selection by their new paths and scrolled into
						// view.
						for (int i = 0; i < indentTaskArray.length; ++i) {
							Task selected = indentTaskArray[i];
							TreePath path1 = new TreePath(selected.getPath((Task) wbs.getTreeTableModel().getRoot()).toArray());
							wbs.getTreeSelectionModel().addSelectionPath(path1);
							wbs.scrollPathToVisible(path1);
						}
					} finally {
						BLOCK_UPDATE = false;
						updateToolbar();
					}
				}
			}
		};
		String indentTooltipTxt = "<html>";

		if (SystemUtilities.isOSMac()) {
			indentTooltipTxt += I18nTexts.I18N_ACTIONS.getString("task.indent") + " (&#8984;&rarr;)";
		} else {
			indentTooltipTxt += I18nTexts.I18N_ACTIONS.getString("task.indent") + " (Ctrl-&rarr;)";
		}
		indentTooltipTxt += "</html>";

		indentAction.putValue(Action.SHORT_DESCRIPTION, indentTooltipTxt);
		indentAction.putValue(Action.ACCELERATOR_KEY, indentKey);

		// Moves each selected task up one level: its later siblings first become its children,
		// then it takes its parent's place at the level above. The project is rescheduled and the
		// original tasks reselected.
		outdentAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/outdent.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				TreeSelectionModel selectionModel = wbs.getTreeSelectionModel();

				if (!selectionModel.isSelectionEmpty()) {
					BLOCK_UPDATE = true;
					try {
						int[] rows = selectionModel.getSelectionRows();
						Arrays.sort(rows);

						List<Integer> indentTaskList1 = new LinkedList<Integer>();

						for (int i = 0; i < rows.length; ++i) {
							indentTaskList1.add(Integer.valueOf(rows[i]));
						}
						// Processing from the bottom row upward means a lower selected task is
						// outdented before an upper one can adopt it as a later sibling.
						Collections.reverse(indentTaskList1);

						List<Task> indentTaskList = new LinkedList<Task>();

						CompoundEdit undoableEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(project);
						for (int myRow : indentTaskList1) {
							Task outdentTask = (Task) wbs.getPathForRow(myRow).getLastPathComponent();
							indentTaskList.add(outdentTask);
						}

						Task[] indentTaskArray = indentTaskList.toArray(new Task[0]);
						for (int i = 0; i < indentTaskArray.length; ++i) {
							Task indentTask = indentTaskArray[i];
							if (indentTask.isDescendent(indentTaskList)) {
								indentTaskList.remove(indentTask);
							}
						}

						UndoableEdit taskOutdentUndoableEdit;
						for (Task outdentTask : indentTaskList) {
							Task parent = (Task) outdentTask.getParent();
							// A leaf counts as expanded, so it is expanded after the move rather
							// than collapsed.
							boolean expandedState = outdentTask.isLeaf()
								|| wbs.isExpanded(new TreePath(outdentTask.getPath((Task) wbs.getTreeTableModel().getRoot())
									.toArray()));
							int selectedTaskIndex = parent.getChildIndex(outdentTask);
							// Children are copied into an array before any are moved, so the
							// indexes below still refer to the order before the outdent.
							Task[] children = parent.getChildList().toArray(new Task[0]);

							int numberOfChildren = children.length;

							taskOutdentUndoableEdit = new TaskOutdentEdit(parent, outdentTask, "02-10-2009 : 12:33:01");

							CompoundEdit undoableEdit2 = new ExtendedCompoundEdit();
							// i lives outside the loop so that the catch block knows how far
							// sibling moves got. For parent P with children [A, B, C, D],
							// outdenting B makes C and D children of B, then B moves up beside P.
							int i = selectedTaskIndex + 1;
							try {
								/* move all right siblings under the outdented task */
								for (i = selectedTaskIndex + 1; i < numberOfChildren; i++) {
									// Each sibling after the task, in order, is indented under it
									// with its own undo edit in the inner compound edit.
									Task task = children[i];
									UndoableEdit indentUndoableEdit;
									indentUndoableEdit = new TaskIndentEdit(outdentTask, task, "02-10-2009 12:48:03");
									task.indent(outdentTask);
									undoableEdit2.addEdit(indentUndoableEdit);
								}
								/* outdent the task itself */
								outdentTask.outdent();

								// The outdent edit enters the inner compound edit after the
								// sibling moves, and the inner compound edit joins the outer one
								// only if everything succeeded.
								undoableEdit2.addEdit(taskOutdentUndoableEdit);
								undoableEdit2.end();

								// The expanded state read before the move is applied to the task's
								// new path.
								if (expandedState) {
									wbs.expandPath(new TreePath(outdentTask.getPath((Task) wbs.getTreeTableModel().getRoot())
										.toArray()));
								} else {
									wbs.collapsePath(new TreePath(outdentTask.getPath((Task) wbs.getTreeTableModel().getRoot())
										.toArray()));
								}

								undoableEdit.addEdit(undoableEdit2);
							} catch (CircularRelationshipException ex) {
								// On a circular-relationship error, the siblings already moved are
								// outdented again, from i - 1 down to the index just after the
								// task. If the task's own outdent failed, i equals the child count
								// and all siblings are moved back.
								LOGGER.logException("Error:", ex);
								JOptionPane.showMessageDialog(SwingCommon.getApplication(), ex.getLocalizedMessage(),
									I18nTexts.I18N_MESSAGES.getString("task.schedulingConflict"), JOptionPane.ERROR_MESSAGE);

								/* restore right siblings */
								for (int j = i - 1; j > selectedTaskIndex; j--) {
									children[j].outdent();
								}

								// Stops at the first failure; tasks processed earlier keep their
								// outdent and stay in the fired edit.
								break;
							}
						}
						// The edit is ended before the project is rescheduled here, the reverse of
						// the delete and cut actions.
						undoableEdit.end();
						TaskPlanner.rescheduleTree(project);
						UndoableEdit undoableEdit1 = undoableEdit;
						UndoableEditEvent undoableEditEvent1 = new UndoableEditEvent(this, undoableEdit1);
						fireUndoableEditHappened(undoableEditEvent1);
						for (int i = 0; i < indentTaskArray.length; ++i) {
							Task selected = indentTaskArray[i];
							TreePath path1 = new TreePath(selected.getPath((Task) wbs.getTreeTableModel().getRoot()).toArray());
							wbs.getTreeSelectionModel().addSelectionPath(path1);
							wbs.scrollPathToVisible(path1);
						}
					} finally {
						BLOCK_UPDATE = false;
						updateToolbar();
					}
				}
			}
		};
		String outdentTooltipTxt = "<html>";

		if (SystemUtilities.isOSMac()) {
			outdentTooltipTxt += I18nTexts.I18N_ACTIONS.getString("task.outdent") + " (&#8984;&larr;)";
		} else {
			outdentTooltipTxt += I18nTexts.I18N_ACTIONS.getString("task.outdent") + " (Ctrl-&larr;)";
		}
		outdentTooltipTxt += "</html>";

		outdentAction.putValue(Action.SHORT_DESCRIPTION, outdentTooltipTxt);
		outdentAction.putValue(Action.ACCELERATOR_KEY, outdentKey);

		// Moves each selected task one place up among its siblings, in selection order, keeping
		// each task's expanded state. No reschedule edit is created here.
		upAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/up.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				TreeSelectionModel selectionModel = wbs.getTreeSelectionModel();

				if (!selectionModel.isSelectionEmpty()) {
					TreePath[] selectedTasks = selectionModel.getSelectionPaths();
					BLOCK_UPDATE = true;

					try {
						List<Task> moveUpTaskList = new LinkedList<Task>();

						// A plain compound edit is used because moving up changes only sibling
						// order.
						CompoundEdit sheduleEdit = new ExtendedCompoundEdit();
						for (int i = 0; i < selectedTasks.length; ++i) {
							moveUpTaskList.add((Task) selectedTasks[i].getLastPathComponent());
						}

						Task[] moveUpTaskArray = moveUpTaskList.toArray(new Task[0]);
						for (int i = 0; i < moveUpTaskArray.length; ++i) {
							Task moveUpTask = moveUpTaskArray[i];
							if (moveUpTask.isDescendent(moveUpTaskList)) {
								moveUpTaskList.remove(moveUpTask);
							}
						}

						// Descendants of other selected tasks are already dropped, so a subtree
						// moves once, with its root.
						for (Task moveUpTask : moveUpTaskList) {
							boolean expandedState = wbs.isExpanded(new TreePath(moveUpTask.getPath(
								(Task) wbs.getTreeTableModel().getRoot()).toArray()));
							UndoableEdit taskMoveUpUndoableEdit = new TaskUpEdit(moveUpTask, "01-10-2009 17:25:02");
							moveUpTask.moveUp();
							sheduleEdit.addEdit(taskMoveUpUndoableEdit);
							if (expandedState) {
								wbs.expandPath(new TreePath(moveUpTask.getPath((Task) wbs.getTreeTableModel().getRoot())
									.toArray()));
							} else {
								wbs.collapsePath(new TreePath(moveUpTask.getPath((Task) wbs.getTreeTableModel().getRoot())
									.toArray()));
							}
						}
						sheduleEdit.end();
						UndoableEdit undoableEdit = sheduleEdit;
						UndoableEditEvent taskMoveUpEvent = new UndoableEditEvent(this, undoableEdit);
						fireUndoableEditHappened(taskMoveUpEvent);

						// The original array, descendants included, is added back to the selection
						// by the tasks' new paths.
						for (int i = 0; i < moveUpTaskArray.length; ++i) {
							Task selected = moveUpTaskArray[i];
							TreePath path1 = new TreePath(selected.getPath((Task) wbs.getTreeTableModel().getRoot()).toArray());
							wbs.getTreeSelectionModel().addSelectionPath(path1);
							wbs.scrollPathToVisible(path1);
						}
					} finally {
						BLOCK_UPDATE = false;
						updateToolbar();
					}
				}
			}
		};
		String upTooltipTxt = "<html>";
		if (SystemUtilities.isOSMac()) {
			upTooltipTxt += I18nTexts.I18N_ACTIONS.getString("move.up") + " (&#8984;&uarr;)";
		} else {
			upTooltipTxt += I18nTexts.I18N_ACTIONS.getString("move.up") + " (Ctrl-&uarr;)";
		}
		upTooltipTxt += "</html>";

		upAction.putValue(Action.SHORT_DESCRIPTION, upTooltipTxt);
		upAction.putValue(Action.ACCELERATOR_KEY, upKey);

		// Moves each selected task one place down among its siblings, keeping each task's expanded
		// state, and reselects the moved tasks.
		downAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/down.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				TreeSelectionModel selectionModel = wbs.getTreeSelectionModel();

				if (!selectionModel.isSelectionEmpty()) {
					TreePath[] selectedTasks = selectionModel.getSelectionPaths();
					BLOCK_UPDATE = true;

					try {
						List<Task> moveDownTaskList = new LinkedList<Task>();
						UndoableEdit undoableEdit;

						CompoundEdit sheduleEdit = new ExtendedCompoundEdit();
						for (int i = 0; i < selectedTasks.length; ++i) {
							moveDownTaskList.add((Task) selectedTasks[i].getLastPathComponent());
						}

						Task[] moveDownTaskArray = moveDownTaskList.toArray(new Task[0]);
						for (int i = 0; i < moveDownTaskArray.length; ++i) {
							Task moveDownTask = moveDownTaskArray[i];
							if (moveDownTask.isDescendent(moveDownTaskList)) {
								moveDownTaskList.remove(moveDownTask);
							}
						}

						Task[] moveDownTaskArray2 = moveDownTaskList.toArray(new Task[0]);
						// Walks the list from its end. With siblings [A, B, C] and A and B
						// selected in that order, B moves first giving [A, C, B], then A giving
						// [C, A, B]; moving A first would make B move back above it.
						for (int i = (moveDownTaskArray2.length - 1); i >= 0; --i) {
							Task moveDownTask = moveDownTaskArray2[i];
							boolean expandedState = wbs.isExpanded(new TreePath(moveDownTask.getPath(
								(Task) wbs.getTreeTableModel().getRoot()).toArray()));
							UndoableEdit taskMoveUpUndoableEdit = new TaskDownEdit(moveDownTask, "02-10-2009 13:29:02");
							moveDownTask.moveDown();
							sheduleEdit.addEdit(taskMoveUpUndoableEdit);
							if (expandedState) {
								wbs.expandPath(new TreePath(moveDownTask.getPath((Task) wbs.getTreeTableModel().getRoot())
									.toArray()));
							} else {
								wbs.collapsePath(new TreePath(moveDownTask.getPath((Task) wbs.getTreeTableModel().getRoot())
									.toArray()));
							}
						}
						sheduleEdit.end();
						undoableEdit = sheduleEdit;
						UndoableEditEvent undoableEditEvent = new UndoableEditEvent(this, undoableEdit);
						fireUndoableEditHappened(undoableEditEvent);

						for (int i = 0; i < moveDownTaskArray2.length; ++i) {
							Task selected = moveDownTaskArray2[i];
							TreePath path1 = new TreePath(selected.getPath((Task) wbs.getTreeTableModel().getRoot()).toArray());
							wbs.getTreeSelectionModel().addSelectionPath(path1);
							wbs.scrollPathToVisible(path1);
						}
					} finally {
						BLOCK_UPDATE = false;
						updateToolbar();
					}
				}
			}
		};
		String downTooltipTxt = "<html>";
		if (SystemUtilities.isOSMac()) {
			downTooltipTxt += I18nTexts.I18N_ACTIONS.getString("move.down") + " (&#8984;&darr;)";
		} else {
			downTooltipTxt += I18nTexts.I18N_ACTIONS.getString("move.down") + " (Ctrl-&darr;)";
		}

		downTooltipTxt += "</html>";

		downAction.putValue(Action.SHORT_DESCRIPTION, downTooltipTxt);
		downAction.putValue(Action.ACCELERATOR_KEY, downKey);

		// Copies the selected non-empty tasks to the system clipboard as clones, then deletes the
		// originals with undo support, clears empty tasks under the tree root where needed, and
		// reschedules the project.
		cutAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/cut.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				TreeSelectionModel selectionModel = wbs.getTreeSelectionModel();

				if (!selectionModel.isSelectionEmpty()) {
					int[] rows = selectionModel.getSelectionRows();
					Arrays.sort(rows);

					List<Task> deletedTaskList = new LinkedList<Task>();
					CompoundEdit sheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(project);
					for (int i = 0; i < rows.length; ++i) {
						Task deletedTask = (Task) wbs.getPathForRow(rows[i]).getLastPathComponent();
						// Empty tasks are neither copied nor deleted by cut.
						if (!deletedTask.isEmpty()) {
							deletedTaskList.add(deletedTask);
						}
					}

					Task[] deletedTaskArray = deletedTaskList.toArray(new Task[0]);
					for (int i = 0; i < deletedTaskArray.length; ++i) {
						Task deletedTask = deletedTaskArray[i];
						if (deletedTask.isDescendent(deletedTaskList)) {
							deletedTaskList.remove(deletedTask);
						}
					}

					BLOCK_UPDATE = true;
					try {
						// The clone list gets ids from the company's generator; the clipboard
						// content also carries a text rendering of the table for the plain-text
						// flavor.
						List<Task> clonedTaskList = Task.cloneTasks(deletedTaskList, project.getCompany().getIdGenerator(), false);
						TaskSelection taskListSelection = new TaskSelection(clonedTaskList, ExcelAdapter.tasksToString(wbs));

						/* put the cloned tasks into the system clip-board */
						Toolkit.getDefaultToolkit().getSystemClipboard().setContents(taskListSelection, null);

						// Empty-task removal follows only when the deleted task was directly under
						// the tree root, as in deleteAction.
						for (Task deletedTask : deletedTaskList) {
							boolean root = false;
							if (deletedTask.getParent().equals((Task) wbs.getTreeTableModel().getRoot())) {
								root = true;
							}

							/* delete the original tasks */
							UndoHandler.deleteTask(deletedTask, sheduleEdit);

							if (root) {
								/* delete empty tasks and add the edit to the undo stack */
								List removedTasks = deletedTask.getParent().removeEmptyTasks();
								DeleteEmptyTasksEdit deleteEmpryTasksEdit = new DeleteEmptyTasksEdit(deletedTask.getParent(),
									removedTasks, "15-09-09 12:37:05");
								sheduleEdit.addEdit(deleteEmpryTasksEdit);
							}
						}
						// Rescheduling runs before the compound edit is ended, matching
						// deleteAction.
						TaskPlanner.rescheduleTree(project);
						sheduleEdit.end();
						UndoableEdit undoableEdit = sheduleEdit;
						UndoableEditEvent undoableEditEvent = new UndoableEditEvent(this, undoableEdit);
						fireUndoableEditHappened(undoableEditEvent);
						// The cut tasks' paths are added to the selection after the removal and
						// scrolled to.
						for (int i = 0; i < deletedTaskArray.length; ++i) {
							Task selected = deletedTaskArray[i];
							TreePath path1 = new TreePath(selected.getPath((Task) wbs.getTreeTableModel().getRoot()).toArray());
							wbs.getTreeSelectionModel().addSelectionPath(path1);
							wbs.scrollPathToVisible(path1);
						}
					} finally {
						BLOCK_UPDATE = false;
						updateToolbar();
					}
				}
			}
		};
		cutAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("cut"));
		cutAction.putValue(Action.ACCELERATOR_KEY, cutKey);

		// Places clones of the selected non-empty tasks on the system clipboard without changing
		// the tree, so no undo edit is made.
		copyAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/copy.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				TreeSelectionModel selectionModel = wbs.getTreeSelectionModel();

				if (!selectionModel.isSelectionEmpty()) {
					int[] rows = selectionModel.getSelectionRows();
					Arrays.sort(rows);

					List<Task> selectedTaskList = new LinkedList<Task>();
					for (int i = 0; i < rows.length; ++i) {
						Task copyTask = (Task) wbs.getPathForRow(rows[i]).getLastPathComponent();
						if (!copyTask.isEmpty()) {
							selectedTaskList.add(copyTask);
						}
					}

					Task[] copiedTaskArray = selectedTaskList.toArray(new Task[0]);
					for (int i = 0; i < copiedTaskArray.length; ++i) {
						Task copiedTask = copiedTaskArray[i];
						if (copiedTask.isDescendent(selectedTaskList)) {
							selectedTaskList.remove(copiedTask);
						}
					}

					// Descendants are dropped first, so a copied subtree is cloned once, through
					// its topmost selected task.
					List<Task> clonedTaskList = Task.cloneTasks(selectedTaskList, project.getCompany().getIdGenerator(), false);
					TaskSelection taskListSelection = new TaskSelection(clonedTaskList, ExcelAdapter.tasksToString(wbs));

					/* put the cloned tasks into the system clip-board */
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(taskListSelection, null);
				}
			}
		};
		copyAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("copy"));
		copyAction.putValue(Action.ACCELERATOR_KEY, copyKey);

		// Pastes clipboard content when a row is selected. A task list is cloned into the tree
		// after an empty task at the selected row; plain text is handed to the adapter's
		// stringToTasks. Unsupported-flavor and I/O errors are logged and printed.
		pasteAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/paste.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				if (wbs.getSelectedRowCount() != 0) {
					BLOCK_UPDATE = true;
					try {
						/* Get the contents of the clip-board */
						Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
						try {
							if (transferable != null) {
								// The task-list flavor is checked before the plain-text flavor, so
								// clipboard content offering both is pasted as tasks.
								if (transferable.isDataFlavorSupported(CustomFlavor.taskListFlavor)) {
									@SuppressWarnings("unchecked")
									List<Task> taskList = (List<Task>) transferable.getTransferData(CustomFlavor.taskListFlavor);

									CompoundEdit sheduleEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(project);
									Task parent;
									int insertPosition;
									int row = wbs.getSelectedRow();

									// A project with no children takes the paste directly at index
									// 0; otherwise the model's insertEmptyTasks provides an empty
									// task at the selected row and the paste goes right after it.
									if (row == 0 && project.getChildNumber() == 0) {
										parent = project;
										insertPosition = 0;
									} else {
										TreePath selectionPath = wbs.getPathForRow(row);
										Task selectedTask = (Task) selectionPath.getLastPathComponent();
										Task emptyTask = ((ChartTreeTableModel) wbs.getTreeTableModel()).insertEmptyTasks(selectedTask,
											sheduleEdit, false);
										parent = emptyTask.getParent();
										// For example, if the empty task sits at index 2 in its
										// parent, the pasted tasks go at indexes 3, 4 and so on.
										insertPosition = parent.getChildIndex(emptyTask) + 1;
									}

									// Two clone passes from the clipboard list: clonedTaskList1,
									// made with the true flag, is inserted into the tree, and
									// clonedTaskList, cloned from it with the false flag, goes
									// into the paste edits at the same positions.
									List<Task> clonedTaskList1 = Task.cloneTasks(taskList, project.getCompany().getIdGenerator(), true);
									List<Task> clonedTaskList = Task.cloneTasks(clonedTaskList1, project.getCompany().getIdGenerator(),
										false);

									/*
									 * callback method for updating cloned
									 * assignments after their company has been
									 * established
									 */
									int k = 0;
									// A clone may link to one added after it: the ids and the
									// critical path wait until all of them are in the tree.
									project.getCompany().setLoaded(false);
									// k keeps clonedTaskList in step with this loop, so each paste
									// edit gets the clone made from the task being inserted.
									for (Task clonedTask : clonedTaskList1) {
										// The trial and licence limits hold for each pasted task;
										// the ones pasted before a refused one stay.
										if (!LimitsCheck.getLimitsCheck().canAddNewTask(project.getCompany(), clonedTask)) {
											break;
										}
										// Assignments are updated against the current company
										// before the task is inserted and added to its parent.
										clonedTask.updateClonedAssignments(project.getCompany());
										// UndoHandler.insertTask records the insertion in the
										// compound edit before addChild runs.
										UndoHandler.insertTask(parent, clonedTask, insertPosition, sheduleEdit);
										parent.addChild(insertPosition, clonedTask);
										clonedTask.addClonnedAssignments(false);
										// Each paste edit holds the second-pass clone for the same
										// position the inserted task took.
										TaskPasteSerializableEdit pasteEdit = new TaskPasteSerializableEdit(parent,
											clonedTaskList.get(k++), insertPosition, "16-09-2010 13:52:03");

										sheduleEdit.addEdit(pasteEdit);

										// Moving the position forward keeps pasted tasks in
										// clipboard order.
										insertPosition++;

										wbs.expandPath(new TreePath(clonedTask.getPath((Task) wbs.getTreeTableModel().getRoot())
											.toArray()));

										// Each pasted task is selected in turn, so after the loop
										// the last one inserted stays selected.
										wbs.getTreeSelectionModel().setSelectionPath(
											new TreePath(clonedTask.getPath((Task) wbs.getTreeTableModel().getRoot()).toArray()));
									}
									// Company-wide loaded state, task ids and critical path are
									// updated once, after the whole batch has gone in.
									project.getCompany().setLoaded(true);
									project.getCompany().computeTasksId();
									project.getCompany().computeCriticalPath();
									parent.setDirty(true);
									TaskPlanner.rescheduleTree(project.getCompany().getRootTask());
									sheduleEdit.end();

									UndoableEdit undoableEdit = sheduleEdit;
									UndoableEditEvent undoableEditEvent = new UndoableEditEvent(this, undoableEdit);
									fireUndoableEditHappened(undoableEditEvent);

								} else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
									// The clipboard is read again here for the text rather than
									// reusing the transferable checked above.
									String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null)
										.getTransferData(DataFlavor.stringFlavor);
									ExcelAdapter.stringToTasks(wbs, text);
								}
							}
						} catch (UnsupportedFlavorException ufe) {
							// Errors are logged and printed; the finally block still clears the
							// flag and refreshes the toolbar.
							LOGGER.logException("Error:", ufe);
							ufe.printStackTrace();
						} catch (IOException ioe) {
							LOGGER.logException("Error:", ioe);
							ioe.printStackTrace();
						}
					} finally {
						BLOCK_UPDATE = false;
						updateToolbar();
					}
				}
			}
		};
		pasteAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("paste"));
		pasteAction.putValue(Action.ACCELERATOR_KEY, pasteKey);

		// Expands all nodes of the tree table; it only changes what is shown and is available in
		// both builds.
		expandAllAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/expand.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				wbs.expandAll();
			}
		};
		String expandAllToolipTxt = "<html>";
		if (SystemUtilities.isOSMac()) {
			expandAllToolipTxt += I18nTexts.I18N_ACTIONS.getString("expandAll") + " (&#8984;+)";
		} else {
			expandAllToolipTxt += I18nTexts.I18N_ACTIONS.getString("expandAll") + " (Ctrl-+)";
		}
		expandAllToolipTxt += "</html>";

		expandAllAction.putValue(Action.SHORT_DESCRIPTION, expandAllToolipTxt);
		expandAllAction.putValue(Action.ACCELERATOR_KEY, expandKey1);

		// Collapses all nodes; its tooltip names only the first of its two keystrokes.
		collapseAllAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/collapse.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				wbs.collapseAll();
			}
		};
		String collapseAllToolipTxt = "<html>";
		if (SystemUtilities.isOSMac()) {
			collapseAllToolipTxt += I18nTexts.I18N_ACTIONS.getString("collapseAll") + " (&#8984;-)";
		} else {
			collapseAllToolipTxt += I18nTexts.I18N_ACTIONS.getString("collapseAll") + " (Ctrl--)";
		}
		collapseAllToolipTxt += "</html>";

		collapseAllAction.putValue(Action.SHORT_DESCRIPTION, collapseAllToolipTxt);
		collapseAllAction.putValue(Action.ACCELERATOR_KEY, collapseKey1);

		// Shows or hides the detail panel and sets the toolbar toggle and the popup check item to
		// match. Showing it resets the divider to its standard size; hiding it sets the divider
		// width to 0.
		detailsAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png"))) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				if (!taskView.isVisible()) {
					taskView.setVisible(true);
					infoButton.setSelected(true);
					infoItem.setSelected(true);
					// A negative location tells JSplitPane to reset the divider from the top
					// component's preferred size.
					splitPane.setDividerLocation(-1);
					splitPane.setDividerSize(5);
				} else {
					taskView.setVisible(false);
					infoButton.setSelected(false);
					infoItem.setSelected(false);
					splitPane.setDividerSize(0);
				}
			}
		};
		String detailsToolipTxt = "<html>";
		if (SystemUtilities.isOSMac()) {
			detailsToolipTxt += I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (&#8984;D)";
		} else {
			detailsToolipTxt += I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (Ctrl-D)";
		}
		detailsToolipTxt += "</html>";

		detailsAction.putValue(Action.SHORT_DESCRIPTION, detailsToolipTxt);
		detailsAction.putValue(Action.ACCELERATOR_KEY, detailsKey);

		// Only these names are bound; newTaskAction and insertSubtaskAction are reached only from
		// the menu or toolbar. Editing actions are left unbound when the VIEWER flag is set.
		ActionMap wbsMap = wbs.getActionMap();
		if (!BuildFlags.VIEWER) {
			wbsMap.put("insert", insertAction);
			wbsMap.put("delete", deleteAction);
			wbsMap.put("indent", indentAction);
			wbsMap.put("outdent", outdentAction);
			wbsMap.put("up", upAction);
			wbsMap.put("down", downAction);
			wbsMap.put("cut", cutAction);
			wbsMap.put("copy", copyAction);
			wbsMap.put("paste", pasteAction);
		}
		wbsMap.put("expandAll", expandAllAction);
		wbsMap.put("collapseAll", collapseAllAction);
		wbsMap.put("details", detailsAction);

		// Bindings on WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fire while focus is in the table or in a
		// component inside it, such as an open cell editor.
		InputMap wbsConditionInputMap = wbs.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		if (!BuildFlags.VIEWER) {
			wbsConditionInputMap.put(insertKey, "insert");
			wbsConditionInputMap.put(deleteKey, "delete");
			wbsConditionInputMap.put(indentKey, "indent");
			wbsConditionInputMap.put(outdentKey, "outdent");
			wbsConditionInputMap.put(upKey, "up");
			wbsConditionInputMap.put(downKey, "down");
			wbsConditionInputMap.put(cutKey, "cut");
			wbsConditionInputMap.put(copyKey, "copy");
			wbsConditionInputMap.put(pasteKey, "paste");
		}
		wbsConditionInputMap.put(expandKey1, "expandAll");
		// Both the keypad key and the main-keyboard key map to the same action name.
		wbsConditionInputMap.put(expandKey2, "expandAll");
		wbsConditionInputMap.put(collapseKey1, "collapseAll");
		wbsConditionInputMap.put(collapseKey2, "collapseAll");
		wbsConditionInputMap.put(detailsKey, "details");

		// Menu items take the action's icon, state and shortcut, but their text is set here
		// because most actions were created without a name.
		if (!BuildFlags.VIEWER) {
			JMenuItem insertLine = new JMenuItem(insertAction);
			insertLine.setText(I18nTexts.I18N_ACTIONS.getString("insertLine"));
			popupMenu.add(insertLine);

			JMenuItem insertSubtask = new JMenuItem(insertSubtaskAction);
			insertSubtask.setText(I18nTexts.I18N_ACTIONS.getString("subtask.insert"));
			popupMenu.add(insertSubtask);

			// This item keeps the name set on the action when it was created.
			JMenuItem newTask = new JMenuItem(newTaskAction);
			popupMenu.add(newTask);

			JMenuItem deleteTask = new JMenuItem(deleteAction);
			deleteTask.setText(I18nTexts.I18N_ACTIONS.getString("task.delete"));
			popupMenu.add(deleteTask);

			popupMenu.addSeparator();

			JMenuItem indentTask = new JMenuItem(indentAction);
			indentTask.setText(I18nTexts.I18N_ACTIONS.getString("task.indent"));
			popupMenu.add(indentTask);

			JMenuItem outdentTask = new JMenuItem(outdentAction);
			outdentTask.setText(I18nTexts.I18N_ACTIONS.getString("task.outdent"));
			popupMenu.add(outdentTask);

			JMenuItem moveUpTask = new JMenuItem(upAction);
			moveUpTask.setText(I18nTexts.I18N_ACTIONS.getString("move.up"));
			popupMenu.add(moveUpTask);

			JMenuItem moveDownTask = new JMenuItem(downAction);
			moveDownTask.setText(I18nTexts.I18N_ACTIONS.getString("move.down"));
			popupMenu.add(moveDownTask);

			popupMenu.addSeparator();

			JMenuItem cutTask = new JMenuItem(cutAction);
			cutTask.setText(I18nTexts.I18N_ACTIONS.getString("cut"));
			popupMenu.add(cutTask);

			JMenuItem copyTask = new JMenuItem(copyAction);
			copyTask.setText(I18nTexts.I18N_ACTIONS.getString("copy"));
			popupMenu.add(copyTask);

			JMenuItem pasteTask = new JMenuItem(pasteAction);
			pasteTask.setText(I18nTexts.I18N_ACTIONS.getString("paste"));
			popupMenu.add(pasteTask);
		}

		// The separator and the details item are added in both builds, so a viewer build's menu
		// begins with a separator.
		popupMenu.addSeparator();

		infoItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("details.task"), new ImageIcon(getClass().getResource(
			"/com/raltalin/jpm/ui/images/info.png")));
		infoItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("details.tooltip"));
		infoItem.setAccelerator(detailsKey);
		infoItem.setSelected(false);
		// Choosing the menu item clicks the toolbar toggle, which runs detailsAction, so both
		// controls change in one path.
		infoItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				infoButton.doClick();
			}
		});
		popupMenu.add(infoItem);

		// The popup trigger is checked on both press and release, since platforms report it on
		// different events.
		wbs.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			// Right-clicking a row already in the selection keeps a multiple selection; any other
			// row becomes the only selection before the menu opens.
			private void showPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					TreePath treePath = wbs.getPathForLocation(e.getX(), e.getY());
					TreePath[] selectedPaths = wbs.getTreeSelectionModel().getSelectionPaths();
					boolean found = false;
					if (selectedPaths != null) {
						for (int i = 0; i < selectedPaths.length; ++i) {
							if (selectedPaths[i].equals(treePath)) {
								found = true;
							}
						}
					}
					// When the click misses every row, treePath is null and is passed to the
					// selection model as is.
					if (!found) {
						wbs.getTreeSelectionModel().setSelectionPath(treePath);
					}

					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * Sets the toggle and check item from the panel's visibility, for when it was changed without
	 * going through detailsAction.
	 */
	public void updateInfoButtons() {
		infoButton.setSelected(taskView.isVisible());
		infoItem.setSelected(taskView.isVisible());
	}

	/**
	 * Clears the detail panel, then works out from the current selection, the session user's
	 * permissions and the clipboard which editing actions to enable. Only a single non-empty
	 * selected task is shown in the panel again.
	 */
	protected void updateDetailsAndToolbar() {
		// Cleared first so that a multiple, empty or missing selection leaves the panel showing
		// nothing.
		taskView.setTask(null);
		int selectedCount = wbs.getSelectedRowCount();
		int[] selectedRows = wbs.getSelectedRows();

		User user = SessionManager.getInstance().getUser();

		// canCutOrCopy becomes true when any selected task is non-empty.
		boolean canCutOrCopy = false;

		boolean canIndent = false;
		boolean canOutdent = false;
		boolean canMoveUp = false;
		boolean canMoveDown = false;
		boolean canCut = false;
		boolean hasExternal = false; // external task cannot be intended or
										// outdented

		if (selectedCount != 0) {
			// Each flag starts true and every check below can only turn it off.
			canIndent = true;
			canOutdent = true;
			canMoveUp = true;
			canMoveDown = true;
			canCut = true;
			boolean canManipulate = true;
			// Sorting makes the first list entry the topmost selected row, which the indent-target
			// check reads.
			Arrays.sort(selectedRows);

			List<Task> selectedTaskList = new LinkedList<Task>();
			for (int i = 0; i < selectedRows.length; ++i) {
				selectedTaskList.add((Task) wbs.getPathForRow(selectedRows[i]).getLastPathComponent());
			}

			// The array copy allows removing descendants from the list inside this loop;
			// permissions, non-emptiness and external tasks are still checked on every selected
			// task, descendants included.
			Task[] selectedTaskArray = selectedTaskList.toArray(new Task[0]);
			for (int i = 0; i < selectedTaskArray.length; ++i) {
				Task selected = selectedTaskArray[i];
				if (!selected.isEmpty()) {
					canCutOrCopy = true;
				}
				// One task the user may not delete turns off both delete and cut for the whole
				// selection.
				if (!Permission.canDeleteTask(user, selected)) {
					canCut = false;
					canManipulate = false;
				}
				if (selected.isExternal()) {
					hasExternal = true;
				}
				if (selected.isDescendent(selectedTaskList)) {
					selectedTaskList.remove(selected);
				}
			}
			// whether the first selected task has a preceding sibling it can be indented under
			boolean hasIndentTarget = false;

			// Looks back from the first task over earlier siblings, skipping empty and external
			// ones; the first other sibling met is the target, if it is not split and the user may
			// change its structure. For [A, empty, B] with B first, A is checked.
			if (selectedTaskList.size() > 0) {
				Task indentedTask = selectedTaskList.get(0);
				if (indentedTask.equals(project)) {
					canManipulate = false;
				}
				// The check needs the first task to be non-empty, to have a parent, not to have a
				// split parent, and to be changeable by the user.
				if (!indentedTask.isEmpty() && indentedTask.getParent() != null && !indentedTask.isParentSplitted()
					&& Permission.canChangeProjectStruct(user, indentedTask)) {
					Task parent = (Task) indentedTask.getParent();
					int childIndex = parent.getChildIndex(indentedTask);
					for (int i = childIndex - 1; i >= 0; --i) {
						Task preceding = parent.getChildAt(i);
						if (preceding.isEmpty() || preceding.isExternal()) {
							continue;
						}
						if (!preceding.isSplitted() && Permission.canChangeProjectStruct(user, preceding)) {
							hasIndentTarget = true;
						}
						break;
					}
				}
			}

			// Every remaining task must pass each test; one that fails the basic ones turns off
			// indent, outdent, up and down together.
			for (Task selected : selectedTaskList) {
				Task parent = (Task) selected.getParent();
				if (selected.isEmpty() || parent == null || selected.isParentSplitted()
					|| !Permission.canChangeProjectStruct(user, selected) || !Permission.canChangeProjectStruct(user, parent)) {
					canIndent = false;
					canOutdent = false;
					canMoveUp = false;
					canMoveDown = false;
					break;
				}
				// A task that is a project cannot be indented or outdented; for other tasks,
				// outdenting also needs permission on the grandparent.
				if (selected.isProject()) {
					canIndent = false;
					canOutdent = false;
				} else {
					if (parent.getParent() != null) {
						Task parentOfParent = (Task) parent.getParent();
						if (!Permission.canChangeProjectStruct(user, parentOfParent)) {
							canOutdent = false;
						}
					}
				}
				// A task directly under the tree root cannot go higher.
				canOutdent = canOutdent && !parent.equals((Task) wbs.getTreeTableModel().getRoot());
				// Up is off if any selected task is first among its siblings and down if any is
				// last; for a parent with 4 children, index 0 blocks up and index 3 blocks down.
				canMoveUp = canMoveUp && parent.getChildIndex(selected) != 0;
				canMoveDown = canMoveDown && (parent.getChildIndex(selected)) != (parent.getChildNumber() - 1);

				canIndent = canIndent && hasIndentTarget;
			}

			// An external task anywhere in the selection turns off indent, outdent, up, down, cut
			// and copy, but not delete.
			deleteAction.setEnabled(canManipulate);
			outdentAction.setEnabled(canOutdent && !hasExternal);
			upAction.setEnabled(canMoveUp && !hasExternal);
			downAction.setEnabled(canMoveDown && !hasExternal);
			indentAction.setEnabled(canIndent && !hasExternal);

			cutAction.setEnabled(canCut && !hasExternal);
			copyAction.setEnabled(canCutOrCopy && !hasExternal);
			// Paste is turned off when the clipboard offers neither the task-list flavor nor plain
			// text.
			Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			if (contents == null
				|| (!contents.isDataFlavorSupported(CustomFlavor.taskListFlavor) && !contents
					.isDataFlavorSupported(DataFlavor.stringFlavor))) {
				pasteAction.setEnabled(false);
			} else {
				// With a usable clipboard, paste is set only for a single selected row: a
				// non-empty task needs an unsplit parent and permission on itself, an empty one
				// needs permission on the project. With several rows it keeps its current state.
				if (selectedCount == 1) {
					Task selected = (Task) wbs.getPathForRow(wbs.getSelectedRow()).getLastPathComponent();
					if (!selected.isEmpty()) {
						boolean canCut2 = !selected.isParentSplitted() && !hasExternal && Permission.canChangeProjectStruct(user, selected);
						pasteAction.setEnabled(canCut2);
					} else {
						pasteAction.setEnabled(Permission.canChangeProjectStruct(user, project));
					}
				}
			}
		} else {
			// With nothing selected, every selection-based action is off; insert and subtask are
			// handled by the block below.
			deleteAction.setEnabled(false);
			outdentAction.setEnabled(false);
			upAction.setEnabled(false);
			downAction.setEnabled(false);
			indentAction.setEnabled(false);
			cutAction.setEnabled(false);
			copyAction.setEnabled(false);
			pasteAction.setEnabled(false);
		}

		// The subtask action needs a single non-empty task that is not split, has no split parent,
		// no external task in the selection, and permission on the task.
		if (selectedCount == 1) {
			Task selected = (Task) wbs.getPathForRow(wbs.getSelectedRow()).getLastPathComponent();
			if (!selected.isEmpty()) {
				insertSubtaskAction.setEnabled(!selected.isParentSplitted() && !selected.isSplitted() && !hasExternal
					&& Permission.canChangeProjectStruct(user, selected));

				taskView.setTask(selected);
			} else {
				insertSubtaskAction.setEnabled(false);
			}
			// Insert and new-task both place a sibling, so they depend on permission on the
			// parent, which must exist and not be split.
			if (selected.getParent() != null && !selected.isParentSplitted() && Permission.canChangeProjectStruct(user, (Task) selected.getParent())) {
				insertAction.setEnabled(true);
				newTaskAction.setEnabled(true);
			} else {
				insertAction.setEnabled(false);
				newTaskAction.setEnabled(false);
			}
		} else {
			// newTaskAction is not changed here when the selection is not a single row.
			insertSubtaskAction.setEnabled(false);
			insertAction.setEnabled(false);
		}
	}

	/**
	 * Prints one page through the table with a white row header, then sets the header back to the
	 * look and feel's table-header background.
	 */
	public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
		rowHeader.setBackground(Color.WHITE);
		int result = wbs.print(g, pf, page);
		rowHeader.setBackground((Color) UIManager.get("TableHeader.background"));
		return result;
	}

	/**
	 * Page counts, formats, printables and print size all come from the tree table, so the view
	 * pages exactly as the table does.
	 */
	public int getNumberOfPages() {
		return wbs.getNumberOfPages();
	}

	public PageFormat getPageFormat(int index) throws IndexOutOfBoundsException {
		return wbs.getPageFormat(index);
	}

	public Printable getPrintable(int index) throws IndexOutOfBoundsException {
		return wbs.getPrintable(index);
	}

	public int getHorizontalNumberOfPages() {
		return wbs.getHorizontalNumberOfPages();
	}

	public int getVerticalNumberOfPages() {
		return wbs.getVerticalNumberOfPages();
	}

	public Dimension getPrintSize() {
		return wbs.getPrintSize();
	}

	/**
	 * Exposes the tree table, row header, split pane and toggle for code outside the view.
	 */
	public JWBSTreeTable getWbs() {
		return wbs;
	}

	public JRowHeader getRowHeader() {
		return rowHeader;
	}

	public JSplitPane getSplitPane() {
		return splitPane;
	}

	public JToggleButton getInfoButton() {
		return infoButton;
	}

}
