package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.LimitsCheck;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.filter.FilterCapable;
import com.raltalin.jpm.filter.FilterManager;
import com.raltalin.jpm.filter.TaskAllFilter;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.action.CustomFlavor;
import com.raltalin.jpm.ui.action.TaskSelection;
import com.raltalin.jpm.ui.component.filter.JFilterTasksButton;
import com.raltalin.jpm.ui.component.JCatchUpDialog;
import com.raltalin.jpm.ui.component.JConflictDropDownButton;
import com.raltalin.jpm.ui.component.JDependencyDropDownButton;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JZoomDropDownButton;
import com.raltalin.jpm.ui.component.task.JTaskView;
import com.raltalin.jpm.ui.treetablechart.JChartArea;
import com.raltalin.jpm.ui.treetablechart.JGanttChart;
import com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.model.TaskTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.time.GanttScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.SheetScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleAdapter;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleEvent;
import com.raltalin.jpm.undo.DeleteEmptyTasksEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskAddDependencyEdit;
import com.raltalin.jpm.undo.TaskDownEdit;
import com.raltalin.jpm.undo.TaskIndentEdit;
import com.raltalin.jpm.undo.TaskInsertEdit;
import com.raltalin.jpm.undo.TaskNameEdit;
import com.raltalin.jpm.undo.TaskNonEmptyEdit;
import com.raltalin.jpm.undo.TaskOutdentEdit;
import com.raltalin.jpm.undo.TaskPasteSerializableEdit;
import com.raltalin.jpm.undo.TaskRemoveDependencyEdit;
import com.raltalin.jpm.undo.TaskUpEdit;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.jpm.util.ExcelAdapter;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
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
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * Defines a Gantt view component.
 */
public class JProjectViewGantt extends JProjectView implements CustomPageable, FilterCapable {

	/**
	 * Define a serial ID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Defines if the current project view is really a filtered project view or
	 * not.
	 */
	private boolean filter;

	// the filter applied last; the all-tasks filter when none is
	private Filter currentFilter = new TaskAllFilter();
	/**
	 * The gantt component.
	 */
	protected JGanttChart gantt;
	/**
	 * The task view component.
	 */
	private JTaskView taskView;

	/**
	 * The project resoure sheet view.
	 */
	private JProjectViewResourceSheet resourceSheetView;

	// Content objects.
	/**
	 * The content split panel.
	 */
	private JSplitPane splitPane;
	/**
	 * The content split panel for the leveling.
	 */
	private JSplitPane levelingSplitPane;

	// Content and details buttons and items.
	/**
	 * Toggle the details of a task.
	 */
	private JToggleButton infoButton;
	/**
	 * Toggle the leveling split of resources.
	 */
	private JToggleButton levelingButton;
	/**
	 * The info item.
	 */
	private JCheckBoxMenuItem infoItem;
	/**
	 * Toggle the critical path.
	 */
	private JToggleButton showCriticalPathButton;
	/**
	 * The assign resource button.
	 */
	private JButton assignResourceButton;
	/**
	 * The zoom in button.
	 */
	private JZoomDropDownButton zoomInButton;

	/**
	 * The conflict drop down button.
	 */
	private JConflictDropDownButton conflictButton;
	/**
	 * The link button.
	 */
	private JDependencyDropDownButton linkButton;
	/**
	 * The break button.
	 */
	private JButton breakButton;

	/**
	 * The filter button.
	 */
	private JFilterTasksButton filterButton;

	/**
	 * The insert task button.
	 */
	private JButton insertTaskButton;

	/**
	 * The zoom out button.
	 */
	private JZoomDropDownButton zoomOutButton;

	// Actions.
	/**
	 * The insert action.
	 */
	private Action insertAction;
	/**
	 * The insert task action.
	 */
	private Action taskInsertAction;
	/**
	 * The new task action.
	 */
	private Action newTaskAction;
	/**
	 * The insert subtask action.
	 */
	private Action insertSubtaskAction;
	/**
	 * The delete action.
	 */
	private Action deleteAction;
	/**
	 * The indent action.
	 */
	private Action indentAction;
	/**
	 * The outdent action.
	 */
	private Action outdentAction;
	/**
	 * The cut action.
	 */
	private Action cutAction;
	/**
	 * The copy action.
	 */
	private Action copyAction;
	/**
	 * The paste action.
	 */
	private Action pasteAction;
	/**
	 * The up action.
	 */
	private Action upAction;
	/**
	 * The down action.
	 */
	private Action downAction;
	/**
	 * The expand all action.
	 */
	private Action expandAllAction;
	/**
	 * The collapse all action.
	 */
	private Action collapseAllAction;
	/**
	 * The focus on action.
	 */
	private GotoAction gotoAction;
	/**
	 * The details action.
	 */
	private Action detailsAction;
	/**
	 * The break task action.
	 */
	private Action splitAction;
	/**
	 * The catch up action.
	 */
	private Action catchUpAction;
	/**
	 * The leveling action.
	 */
	private Action levelingAction;

	/**
	 * The go to the task in the gantt view action.
	 */
	private Action gotoTaskAction;

	/**
	 * The break task cursor.
	 */
	public final Cursor BREAK_TASK_CURSOR = Toolkit.getDefaultToolkit()
			.createCustomCursor(
					new ImageIcon(getClass().getResource(
							"/com/raltalin/jpm/ui/images/breakTaskCursor.png")).getImage(),
					new Point(0, 0), "BreakTaskCursor");

	/**
	 * The insert task cursor.
	 */
	public final Cursor INSERT_TASK_CURSOR = Toolkit.getDefaultToolkit()
			.createCustomCursor(
					new ImageIcon(getClass().getResource(
							"/com/raltalin/jpm/ui/images/insertTaskCursor.png")).getImage(),
					new Point(0, 0), "InsertTaskCursor");;

	/**
	 * The link action.
	 */
	private Action linkAction;
	/**
	 * The unlink action.
	 */
	private Action unlinkAction;

	/**
	 * The popup menu.
	 */
	private JPopupMenu popupMenu;

	/**
	 * Default constructor.
	 */
	public JProjectViewGantt() {
		// The superclass constructor builds the contents and toolbar, so gantt and the zoom
		// buttons already exist when the listener is added.
		super();
		
		// Keep the zoom buttons in sync with the time scale manager.
		this.gantt.getArea().getTimeScaleManager().addTimeScaleListener(new TimeScaleAdapter() {			
			@Override
			public void timeScaleChanged(final TimeScaleEvent e) {
				// Zoom buttons are enabled only when the manager that fired the event can zoom
				// further in or out.
				TimeScaleManager m = (TimeScaleManager) e.getSource();
				zoomInButton.setEnabled(m.canZoomIn());
				zoomOutButton.setEnabled(m.canZoomOut());
			}			
		});
	}

	/**
	 * Creates the gantt component. Subclasses may override this method to use
	 * a custom gantt.
	 */
	protected void createGantt() {
		gantt = new JGanttChart();
	}

	/**
	 * Creates the Gantt content panel.
	 */
	protected JPanel createContentsGantt() {
		// Create the panel.
		JPanel res = new JPanel();
		res.setLayout(new GridBagLayout());
		Insets in = new Insets(0, 0, 0, 0);

		createGantt();
		gantt.getTreeTable().setProjectView(this);
		gantt.getTreeTable().getSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {
					/*
					 * @see
					 * javax.swing.event.ListSelectionListener#valueChanged(
					 * javax.swing.event.ListSelectionEvent)
					 */
					@Override
					public void valueChanged(ListSelectionEvent e) {
						// Get focus for shortcuts.
						gantt.getTreeTable().grabFocus();

						// Perform operations with treetable selections.
						if (!e.getValueIsAdjusting()) {
							updateToolbar();
						}
					}
				});

		// Add a listener to resync horizontal scrollbars.
		gantt.getArea().getDownScrollPane().getHorizontalScrollBar()
				.addAdjustmentListener(new AdjustmentListener() {
					@Override
					public void adjustmentValueChanged(final AdjustmentEvent e) {
						JChartArea chartArea = gantt.getArea().getChartArea();
						JChartArea resChartArea = resourceSheetView
								.getResourceSheet().getArea().getChartArea();
						// Copies only the horizontal scroll position of the gantt onto the
						// resource sheet, whose own horizontal scrollbar is hidden, and keeps the
						// sheet's vertical position and size.
						resChartArea.scrollRectToVisible(new Rectangle(
								chartArea.getVisibleRect().x, resChartArea
										.getVisibleRect().y, resChartArea
										.getVisibleRect().width, resChartArea
										.getVisibleRect().height));
					}
				});
		
		PropertyChangeListener listener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				JSplitPane pane = (JSplitPane) e.getSource();
				// Keeps the two dividers aligned: the resource sheet divider sits 72 pixels to the
				// left of the gantt divider. For example, a gantt divider at 300 puts the sheet
				// divider at 228.
				if(e.getPropertyName().equals("dividerLocation")) {
					int dP = pane.getDividerLocation();
					resourceSheetView
						.getResourceSheet().getSplitPane().setDividerLocation(dP - 72);
				}
			}
		};
		gantt.getSplitPane().addPropertyChangeListener(listener);
		
		// Add the gantt to the panel.
		res.add(gantt, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, in,
				9, 0));
		return res;
	}

	protected JPanel createResourceSheet() {
		// create the panel.
		resourceSheetView = new JProjectViewResourceSheet();
		// Associate the same time scale manager with the gantt and the
		// resource sheet view.
		resourceSheetView
				.getResourceSheet()
				.getArea()
				.setTimeScaleManager(gantt.getArea().getTimeScaleManager());
		// Hide the horizontal scroll bar.
		resourceSheetView
				.getResourceSheet()
				.getArea()
				.getDownScrollPane()
				.setHorizontalScrollBarPolicy(
						JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		resourceSheetView.getResourceSheet().getResourceSheetData()
				.addWorkData(Calendar.SATURDAY);
		resourceSheetView.getResourceSheet().getTreeTable().getSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(final ListSelectionEvent e) {
						if (!e.getValueIsAdjusting()) {
							// Go to task is only enabled for a single selected row that is an
							// assignment; resource rows and multi-row selections disable it.
							if(resourceSheetView.getResourceSheet().getTreeTable().getSelectedRowCount() == 1) {
								TreePath path = resourceSheetView.getResourceSheet().getTreeTable().getPathForRow(resourceSheetView.getResourceSheet().getTreeTable().getSelectedRow());
								// Ensure the last path is an assignment.
								if(path.getLastPathComponent() instanceof Assignment) {
									gotoTaskAction.setEnabled(true);
								} else {
									gotoTaskAction.setEnabled(false);
								}
							} else {
								gotoTaskAction.setEnabled(false);
							}
						}
					}	
				});
		
		PropertyChangeListener listener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				JSplitPane pane = (JSplitPane) e.getSource();
				if(e.getPropertyName().equals("dividerLocation")) {
					int dP = pane.getDividerLocation();
					// This is the mirror of the gantt listener, adding back the 72 pixel offset.
					// Each setDividerLocation fires the other listener, which stops once the value
					// it sets is already in place.
					gantt.getSplitPane().setDividerLocation(dP + 72);
				}
			}
		};
		resourceSheetView.getResourceSheet().getSplitPane().addPropertyChangeListener(listener);
		// By default, we do not display that.
		resourceSheetView.setVisible(false);
		return resourceSheetView;
	}

	/**
	 * Creates the details from the content panel.
	 */
	private JPanel createContentsTask() {
		taskView = new JTaskView(true);
		taskView.setVisible(false);
		return taskView;
	}
	
	/**
	 * @see com.raltalin.jpm.ui.component.JProjectView#createContents()
	 */
	protected JPanel createContents() {
		// Create the panel.
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(new EmptyBorder(0, 0, 0, 0));

		// Create the popup menu before the gantt.
		popupMenu = new JPopupMenu();

		// Create the split panel.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				createContentsGantt(), createContentsTask());
		splitPane.setResizeWeight(0.8);
		splitPane.setDividerSize(5);
		splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		
		// Create the leveling split panel.
		levelingSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, splitPane, createResourceSheet());
		levelingSplitPane.setResizeWeight(0.8);
		levelingSplitPane.setDividerSize(5);
		levelingSplitPane.setBorder(new EmptyBorder(0, 0, 0, 0));		
		if (SystemUtilities.isOSMac()) {
			splitPane.putClientProperty("Quaqua.SplitPane.style", "bar");
			levelingSplitPane.putClientProperty("Quaqua.SplitPane.style", "bar");
		}
		// Add the splitted timesheet to the panel.
		panel.add(levelingSplitPane, BorderLayout.CENTER);
		taskView.setTasks(new LinkedList<>());
		return panel;
	}

	/**
	 * @see com.raltalin.jpm.ui.component.JProjectView#setProject(com.raltalin.jpm.core.Task,
	 *      boolean, javax.swing.undo.UndoManager)
	 */
	public void setProject(Task projectTask, boolean reschedule,
			UndoManager undoManager) {
		super.setProject(projectTask, reschedule, undoManager);
		if (filter) {
			filter = false;
			filterButton.reset();
			FilterManager.resetFilter(projectTask.getCompany());
			currentFilter = new TaskAllFilter();
			taskInsertAction.setEnabled(true);
			splitAction.setEnabled(true);
		}
		gantt.setProject(projectTask, reschedule, undoManager);

		// We expand the tree so as to show the right rows coloring rows from
		// the gantt chart.
		loadExpandedState(projectTask);

		resourceSheetView.setProject(projectTask, reschedule, undoManager);
		// Initialize the resource sheet
		resourceSheetView.getResourceSheet().getTreeTable().collapseAll();
		conflictButton.setConflictManager(projectTask.getCompany()
				.getConflictManager());
	}

	/**
	 * Expand the tree up to the expanded state.
	 * 
	 * @param task
	 *            The root task.
	 */
	private void loadExpandedState(final Task task) {
		Task t;
		for (Iterator<Task> it = task.getChildList().iterator(); it.hasNext();) {
			t = it.next();
			// Empty tasks are skipped together with their subtrees.
			if (!t.isEmpty()) {
				if (t.isExpanded()) {
					gantt.getTreeTable().expandPath(new TreePath(t.getPath(project).toArray()));
				}
				loadExpandedState(t);
			}
		}
	}

	/**
	 * Gets the gantt component.
	 * 
	 * @return The gantt component.
	 */
	public JGanttChart getGantt() {
		return gantt;
	}

	public void showInfo() {
		taskView.setVisible(true);
		infoButton.setSelected(true);
		// Passing -1 lets the split pane go back to the preferred sizes of its children.
		splitPane.setDividerLocation(-1);
		splitPane.setDividerSize(5);
	}
	
	public void showLeveling() {
		// Before showing the resources, we associate the same time scale manager for both parties.
		TimeScaleManager tm = gantt.getArea().getTimeScaleManager();
		// Built from the current manager, so the zoom state carries over to the new manager.
		SheetScaleManager newManager = new SheetScaleManager(tm);
			
		resourceSheetView.setVisible(true);
		levelingButton.setSelected(true);
		levelingSplitPane.setDividerLocation(-1);
		levelingSplitPane.setDividerSize(5);
		
		// Replace the time scale managers to only allow for months, weeks and days zoom level.
		gantt.getArea().setTimeScaleManager(newManager);
		resourceSheetView
			.getResourceSheet()
			.getArea()
			.setTimeScaleManager(newManager);
		zoomInButton.setScaleManager(newManager);
		zoomOutButton.setScaleManager(newManager);		
	}

	/**
	 * Set up the action and the popups.
	 */
	private void setPopup() {
		// Create the keystrokes.
		KeyStroke insertKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(
				KeyEvent.VK_ENTER, KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
				0);
		KeyStroke deleteKS = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		KeyStroke indentKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(
				KeyEvent.VK_RIGHT, KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
				KeyEvent.CTRL_DOWN_MASK);
		KeyStroke outdentKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(
				KeyEvent.VK_LEFT, KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
				KeyEvent.CTRL_DOWN_MASK);
		KeyStroke upKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_UP,
				KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke downKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
				KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke expandKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_ADD,
				KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_ADD, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke altExpandKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS,
				KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke collapseKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,
				KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke altCollapseKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,
				KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke gotoKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_G,
				KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke linkKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_L,
				KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke unlinkKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_U,
				KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke cutKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_X,
				KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke copyKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_C,
				KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke pasteKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_V,
				KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK);
		KeyStroke detailsKS = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_D,
				KeyEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK);

		insertAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/insertLine.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				TreeSelectionModel tsm = gantt.getTreeTable()
						.getTreeSelectionModel();
				// The root task has no parent, so nothing is inserted when it is selected.
				if (!tsm.isSelectionEmpty()) {
					User user = SessionManager.getInstance().getUser();
					// BLOCK_UPDATE is raised while the model changes and always cleared in
					// finally, even if an edit throws. The toolbar is then refreshed by hand.
					JProjectView.BLOCK_UPDATE = true;
					try {
						// get all
						TreePath path = tsm.getSelectionPath();
						Task task = (Task) path.getLastPathComponent();
						Task parent = task.getParent();
						// we just try with insert in root task
						if (parent != null) {

							// get task index
							int junctionIndex = parent.getChildIndex(task);
							final int junctionLine = gantt.getTreeTable()
									.getRowForPath(path);

							// Update task directly in data model BUT not in
							// Undo cause it will be called by TaskInsertEdit
							Company company = task.getCompany();
							Task newTask = new Task(company.getIdGenerator()
									.getNewId());
							CompoundEdit compoundEdit = new ExtendedCompoundEdit();
							TaskInsertEdit edit = new TaskInsertEdit(parent,
									newTask, junctionIndex,
									"02-10-2009 12:44:04");
							// The edit is built before addChild so it records the state before the
							// insertion; undo replays it through TaskInsertEdit.
							parent.addChild(junctionIndex, newTask);
							compoundEdit.addEdit(edit);
							compoundEdit.end();

							UndoableEditEvent evt = new UndoableEditEvent(this,
									compoundEdit);
							fireUndoableEditHappened(evt);

							// needed to resync with table
							Runnable runnable = new Runnable() {
								public void run() {
									// Update the selection.
									gantt.getTreeTable()
											.setRowSelectionInterval(
													junctionLine, junctionLine);
								}
							};
							SwingUtilities.invokeLater(runnable);
						}
					} finally {
						JProjectView.BLOCK_UPDATE = false;

						// Force update button status.
						updateToolbar();
					}
				}
			}
		};
		String tt = "<html>";
		if (SystemUtilities.isOSMac())
			tt += I18nTexts.I18N_ACTIONS.getString("insertLine") + " (&#8984;&crarr;)";
		else
			tt += I18nTexts.I18N_ACTIONS.getString("insertLine") + " (Insert)";
		tt += "</html>";
		insertAction.putValue(Action.SHORT_DESCRIPTION, tt);
		insertAction.putValue(Action.ACCELERATOR_KEY, insertKS);

		newTaskAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("task.new"), new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/empty.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				TreeSelectionModel tsm = gantt.getTreeTable()
						.getTreeSelectionModel();
				if (!tsm.isSelectionEmpty()) {
					User user = SessionManager.getInstance().getUser();
					JProjectView.BLOCK_UPDATE = true;
					try {
						// get all
						TreePath path = tsm.getSelectionPath();
						Task task = (Task) path.getLastPathComponent();
						Task parent = task.getParent();
						Task newTask;
						// we just try with insert in root task
						if (parent != null) {

							// get task index
							int junctionIndex = parent.getChildIndex(task);
							final int junctionLine = gantt.getTreeTable()
									.getRowForPath(path);

							// Update task directly in data model BUT not in
							// Undo cause it will be called by TaskInsertEdit
							Company company = parent.getCompany();
							newTask = new Task(company.getIdGenerator()
									.getNewId());
							CompoundEdit compoundEdit = ExtendedCompoundEdit
									.createRescheduleMultipleEdit(parent);
							TaskInsertEdit edit = new TaskInsertEdit(parent,
									newTask, junctionIndex,
									"02-10-2009 12:44:05");
							parent.addChild(junctionIndex, newTask);

							// Set name.
							newTask.setName(I18nTexts.I18N_ACTIONS.getString("task.new"));
							TaskNameEdit nameEdit = new TaskNameEdit(newTask,
									"", newTask.getName(), "02-10-2009 12:41:04");
							// Compound edit the two parts: creation + name
							// setting.
							compoundEdit.addEdit(edit);
							compoundEdit.addEdit(nameEdit);
							compoundEdit.end();

							UndoableEditEvent evt = new UndoableEditEvent(this,
									compoundEdit);
							fireUndoableEditHappened(evt);

							// needed to resync with table
							Runnable runnable = new Runnable() {
								public void run() {
									// Update the selection.
									gantt.getTreeTable()
											.setRowSelectionInterval(
													junctionLine, junctionLine);
								}
							};
							SwingUtilities.invokeLater(runnable);
						} else {
							// We insert a copy of selected empty tasks and
							// place tasks must be auto-updated
							CompoundEdit compoundEdit = ExtendedCompoundEdit
									.createRescheduleMultipleEdit(project);
							newTask = ((ChartTreeTableModel) gantt
									.getTreeTable().getTreeTableModel())
									.insertEmptyTasks(task, compoundEdit, true);

							// We set the name of the previously created task.
							newTask.setName(I18nTexts.I18N_ACTIONS.getString("task.new"));
							// We set the part of the undo/redo.
							TaskNonEmptyEdit nonEmptyEdit = new TaskNonEmptyEdit(
									newTask, "02-10-2009 : 12:40:03");
							TaskNameEdit nameEdit = new TaskNameEdit(newTask,
									newTask.getName(), I18nTexts.I18N_ACTIONS.getString("task.new"),
									"02-10-2009 12:41:05");
							compoundEdit.addEdit(nonEmptyEdit);
							compoundEdit.addEdit(nameEdit);
							compoundEdit.end();
							UndoableEditEvent evt = new UndoableEditEvent(this,
									compoundEdit);
							fireUndoableEditHappened(evt);

						}

						// Mark the new task as dirty and reschedule it so the
						// changes are shown live.
						newTask.setDirty(true, true);
						TaskPlanner.rescheduleTree(newTask);
					} finally {
						JProjectView.BLOCK_UPDATE = false;

						// Force update button status.
						updateToolbar();
					}
				}
			}
		};
		newTaskAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("task.new"));

		insertSubtaskAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/insertSubtask.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				// Get the tree table selection model.
				TreeSelectionModel tsm = gantt.getTreeTable()
						.getTreeSelectionModel();
				// Check if something is selected.
				if (!tsm.isSelectionEmpty()) {
					// The compound edit reschedules the project on undo/redo.
					CompoundEdit ce = ExtendedCompoundEdit
							.createRescheduleMultipleEdit(project);
					// get all selected
					TreePath path = tsm.getSelectionPath();
					// Get task.
					Task task = (Task) path.getLastPathComponent();
					User user = SessionManager.getInstance().getUser();

					// Only non empty tasks can insert subtasks.
					if (!task.isEmpty()) {
						JProjectView.BLOCK_UPDATE = true;
						try {
							Company company = task.getCompany();

							// Insert task
							Task newTask = new Task(company.getIdGenerator()
									.getNewId());
							// Using the child count as the index appends the subtask after the
							// existing children.
							int childIndex = task.getChildNumber();
							TaskInsertEdit insertEdit = new TaskInsertEdit(
									task, newTask, childIndex,
									"11-02-2010 18:12:07");
							task.addChild(childIndex, newTask);

							// Set name.
							newTask.setName(I18nTexts.I18N_ACTIONS.getString("subtask"));
							TaskNameEdit nameEdit = new TaskNameEdit(newTask,
									"", newTask.getName(), "11-02-2010 18:13:07");

							// Compound edit the two parts: creation + name
							// setting.
							ce.addEdit(insertEdit);
							ce.addEdit(nameEdit);
							ce.end();

							// Mark the task as dirty and reschedule it.
							task.setDirty(true, false);
							TaskPlanner.rescheduleTree(task);

							UndoableEditEvent evt = new UndoableEditEvent(this,
									ce);
							fireUndoableEditHappened(evt);

							// Expand the path to the node.
							gantt.getTreeTable().expandPath(
									new TreePath(task.getPath(
											(Task) gantt.getTreeTable()
													.getTreeTableModel()
													.getRoot()).toArray()));

							// Select the path to the node.
							gantt.getTreeTable()
									.getTreeSelectionModel()
									.setSelectionPath(
											new TreePath(newTask.getPath(
													(Task) gantt
															.getTreeTable()
															.getTreeTableModel()
															.getRoot())
													.toArray()));
						} finally {
							JProjectView.BLOCK_UPDATE = false;

							// Force update button status.
							updateToolbar();
						}
						// needed to resync with table
						final int junctionLine = gantt.getTreeTable()
								.getRowForPath(tsm.getSelectionPath());
						final int col = gantt.getTreeTable()
								.convertColumnIndexToView(
										gantt.getTreeTable()
												.getColumn(
														TaskTreeTableModel.TASK_NAME)
												.getModelIndex());
						// Edit the task name.
						gantt.getTreeTable().editCellAt(junctionLine, col);
						// Focus the editor and select its text.
						JTextComponent editbox = (JTextComponent) gantt
								.getTreeTable().getEditorComponent();
						editbox.grabFocus();
						editbox.selectAll();
					}
				}
			}
		};
		insertSubtaskAction.putValue(Action.SHORT_DESCRIPTION,
				I18nTexts.I18N_ACTIONS.getString("subtask.insert"));

		taskInsertAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/insertTask.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				// Update the global cursor.
				SwingCommon.getApplication().setCursor(INSERT_TASK_CURSOR);
				// Activate insert task mode.
				gantt.getArea().setInsertTask(true);
			}
		};
		taskInsertAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("task.insert"));

		deleteAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/delete.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				TreeSelectionModel tsm = gantt.getTreeTable()
						.getTreeSelectionModel();
				if (!tsm.isSelectionEmpty()) {
					TreePath paths[] = tsm.getSelectionPaths();
					// for focus
					final int junctionLine = gantt.getTreeTable()
							.getRowForPath(paths[paths.length - 1]);
					User user = SessionManager.getInstance().getUser();

					JProjectView.BLOCK_UPDATE = true;
					try {
						// Create the compound edit.
						CompoundEdit compoundEdit = ExtendedCompoundEdit
								.createRescheduleMultipleEdit(project);

						List<Task> removedEmptyTaskList;
						Task task;
						for (int i = 0; i < paths.length; i++) {
							// Get the task.
							task = (Task) paths[i].getLastPathComponent();
							// Check if it is possible to delete the task.
							if (task.getParent() != null) {

								// Get the line of the task.
								final int line = gantt.getTreeTable()
										.getRowForPath(paths[i]);

								// Check if the line is correct and if it is not
								// the last line.
								if (line < 0
										|| line >= gantt.getTreeTable()
												.getRowCount() - 1) {
									continue;
								}

								// Check if the task is directly attached to the
								// project.
								boolean directlyUnderProject = false;
								if (task.getParent()
										.equals((Task) gantt.getTreeTable()
												.getTreeTableModel().getRoot())) {
									directlyUnderProject = true;
								}
								// The task can be deleted, so we delete this
								// task and we add the edit.
								UndoHandler.deleteTask(task, compoundEdit);

								// We cleanup empty tasks when the task was
								// directly under the project.
								if (directlyUnderProject) {
									removedEmptyTaskList = task.getParent()
											.removeEmptyTasks();
									compoundEdit
											.addEdit(new DeleteEmptyTasksEdit(
													task.getParent(),
													removedEmptyTaskList,
													"15-09-09 12:37:02"));
								}
							}
						}

						TaskPlanner.rescheduleTree(project);
						// Declare the end of the compound edit.
						compoundEdit.end();

						// Create the event to forward to the undoable listener.
						UndoableEditEvent evt = new UndoableEditEvent(this,
								compoundEdit);
						fireUndoableEditHappened(evt);

						// needed to resync with table
						Runnable runnable = new Runnable() {
							public void run() {
								// Assumes the removed rows were contiguous and ended at
								// junctionLine: with rows 4, 5 and 6 deleted, junctionLine is 6
								// and the row to select is 6 - 3 + 1 = 4, the row that takes over
								// the first deleted position.
								int lineToSet = junctionLine - paths.length + 1;
								// If last row do not select a line not
								// displayed
								if (junctionLine == gantt.getTreeTable()
										.getRowCount() - 1)
									lineToSet--;
								gantt.getTreeTable().setRowSelectionInterval(
										lineToSet, lineToSet);
							}
						};
						SwingUtilities.invokeLater(runnable);
					} finally {
						JProjectView.BLOCK_UPDATE = false;

						// Force update button status.
						updateToolbar();
					}
				}
			}
		};
		deleteAction.putValue(Action.ACCELERATOR_KEY, deleteKS);
		deleteAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("task.delete") + " (Delete)");

		indentAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/indent.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				TreeSelectionModel tsm = gantt.getTreeTable()
						.getTreeSelectionModel();
				if (!tsm.isSelectionEmpty()) {

					int[] rows = tsm.getSelectionRows();
					// Rows are sorted so tasks are indented in visual order, top to bottom.
					Arrays.sort(rows);

					List<Task> tasks = new LinkedList<Task>();
					// Create the compound edit.
					CompoundEdit compoundEdit = ExtendedCompoundEdit
							.createRescheduleMultipleEdit(project);
					for (int i = 0; i < rows.length; i++) {
						tasks.add((Task) gantt.getTreeTable()
								.getPathForRow(rows[i]).getLastPathComponent());
					}

					// We remove descendents from tasks list.
					Task[] taskArray = (Task[]) tasks.toArray(new Task[0]);
					for (int i = 0; i < taskArray.length; i++) {
						Task task = taskArray[i];
						if (task.isDescendent(tasks)) {
							tasks.remove(task);
						}
					}

					User user = SessionManager.getInstance().getUser();
					JProjectView.BLOCK_UPDATE = true;
					try {
						// Indent every task in the list.
						taskLoop:
						for (Task task : tasks) {

							// We get the parent. It can be the root if we
							// select a task located on the first sub level.
							Task parent = task.getParent();
							if (parent != null) {
								// Find the previous non empty, non external
								// sibling to indent under.
								Task previousSibling = null;
								// Scans the children from the top: previousSibling keeps the last
								// usable child seen before the task, and the second branch fires
								// once the scan reaches the task itself. If no usable child comes
								// before the task, nothing is indented.
								for (int i = 0; i < parent.getChildNumber(); i++) {
									Task child = parent.getChildAt(i);
									if (!child.isEmpty()
											&& !child.isExternal()
											&& !child.equals(task)) {
										previousSibling = child;
									} else if (!child.isEmpty()
											&& !child.isExternal()
											&& previousSibling != null) {
										// Snapshot the expanded or collapsed
										// state.
										boolean expandedState = gantt
												.getTreeTable().isExpanded(
														new TreePath(task
																.getPath((Task) gantt
																		.getTreeTable()
																		.getTreeTableModel()
																		.getRoot())
																.toArray()));

										// We undo an indent just by using an
										// outdent.
										TaskIndentEdit edit = new TaskIndentEdit(
												previousSibling, task,
												"02-10-2009 12:48:00");

										try {
											task.indent(previousSibling);
											// We always expand indented
											// father in order
											// to display modified order.
											gantt.getTreeTable()
													.expandPath(
															new TreePath(
																	previousSibling
																			.getPath((Task) gantt
																					.getTreeTable()
																					.getTreeTableModel()
																					.getRoot())
																			.toArray()));
										} catch (CircularRelationshipException cre) {
											LOGGER.logException("Error:", cre);
											JOptionPane
													.showMessageDialog(
															SwingCommon
																	.getApplication(),
															cre.getLocalizedMessage(),
															I18nTexts.I18N_MESSAGES
																	.getString("task.schedulingConflict"),
															JOptionPane.ERROR_MESSAGE);
											// One circular relationship stops the whole loop;
											// tasks indented before the failure stay indented and
											// their edits are still ended and fired below.
											break taskLoop;
										}
										// We restore the expanded or collapsed
										// state.
										if (expandedState) {
											gantt.getTreeTable()
													.expandPath(
															new TreePath(
																	task.getPath((Task) gantt
																			.getTreeTable()
																			.getTreeTableModel()
																			.getRoot())
																			.toArray()));
										} else {
											// We collapse the task to always
											// see the parent.
											gantt.getTreeTable()
													.collapsePath(
															new TreePath(
																	task.getPath((Task) gantt
																			.getTreeTable()
																			.getTreeTableModel()
																			.getRoot())
																			.toArray()));
										}
										compoundEdit.addEdit(edit);
										break;
									}
								}
							}
						}
						compoundEdit.end();
						// Reschedule everything so as to take into
						// consideration the indenting modifications.
						TaskPlanner.rescheduleTree(project);

						// Create the event to forward to the undoable listener.
						UndoableEditEvent evt = new UndoableEditEvent(this,
								compoundEdit);
						fireUndoableEditHappened(evt);

						// correct selection after indent
						for (int i = 0; i < taskArray.length; i++) {
							Task task = taskArray[i];
							TreePath pathTask = new TreePath(task.getPath(
									(Task) gantt.getTreeTable()
											.getTreeTableModel().getRoot())
									.toArray());
							gantt.getTreeTable().getTreeSelectionModel()
									.addSelectionPath(pathTask);
							gantt.getTreeTable().scrollPathToVisible(pathTask);
						}
					} finally {
						JProjectView.BLOCK_UPDATE = false;

						// Force update button status.
						updateToolbar();
					}
				}
			}
		};
		String ttip = "<html>";
		if (SystemUtilities.isOSMac())
			ttip += I18nTexts.I18N_ACTIONS.getString("task.indent") + " (&#8984;&rarr;)";
		else
			ttip += I18nTexts.I18N_ACTIONS.getString("task.indent") + " (Ctrl-&rarr;)";
		ttip += "</html>";
		indentAction.putValue(Action.SHORT_DESCRIPTION, ttip);
		indentAction.putValue(Action.ACCELERATOR_KEY, indentKS);

		outdentAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/outdent.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				TreeSelectionModel tsm = gantt.getTreeTable()
						.getTreeSelectionModel();
				if (!tsm.isSelectionEmpty()) {
					User user = SessionManager.getInstance().getUser();
					JProjectView.BLOCK_UPDATE = true;
					try {
						int[] rows = tsm.getSelectionRows();
						Arrays.sort(rows);

						List<Integer> rowList = new LinkedList<Integer>();
						// For outdent, we work in the reverse row order.
						for (int i = 0; i < rows.length; i++) {
							rowList.add(rows[i]);
						}
						// Rows are handled bottom-up, so outdenting a lower task does not pull the
						// siblings of a higher selected task under it while they are still waiting
						// to be processed.
						Collections.reverse(rowList);

						List<Task> tasks = new LinkedList<Task>();
						// Create the compound edit.
						CompoundEdit compoundEdit = ExtendedCompoundEdit
								.createRescheduleMultipleEdit(project);
						for (int row : rowList) {
							tasks.add((Task) gantt.getTreeTable()
									.getPathForRow(row).getLastPathComponent());
						}

						// We remove descendents from tasks list.
						Task[] taskArray = (Task[]) tasks.toArray(new Task[0]);
						for (int i = 0; i < taskArray.length; i++) {
							Task task = taskArray[i];
							if (task.isDescendent(tasks)) {
								tasks.remove(task);
							}
						}

						// Outdent every task in the list.
						for (Task task : tasks) {
							Task parent = task.getParent();
							// Snapshot the expanded or collapsed state.
							boolean expandedState = task.isLeaf() ? true
									: gantt.getTreeTable().isExpanded(
											new TreePath(task.getPath((Task) gantt
													.getTreeTable()
													.getTreeTableModel()
													.getRoot()).toArray()));
							// Get the task index in the parent.
							int junctionIndex = parent.getChildIndex(task);
							/**
							 * We reindent every sibling with an index greater
							 * than the outdenting task under the outdenting
							 * task.
							 */
							Task[] siblings = (Task[]) parent.getChildList()
									.toArray(new Task[0]);
							int numSiblings = siblings.length;

							TaskOutdentEdit tOE = new TaskOutdentEdit(parent,
									task, "02-10-2009 : 12:33:00");

							// We keep track of indents during sub-outdents.
							// This is useful if
							// a task must be indented back because of a
							// circular relationship.
							CompoundEdit subCompoundEdit = new ExtendedCompoundEdit();

							// Declared outside the try so the catch block knows how far the
							// sibling transfer got before a circular relationship stopped it.
							int i = junctionIndex + 1;
							try {
								// Outdenting moves the task out to the grandparent; every sibling
								// below it is first re-parented under the task, so the rows keep
								// their visual order after the move.
								for (i = junctionIndex + 1; i < numSiblings; i++) {
									// We transfer all siblings after the
									// node to outdent to the node to
									// outdent.
									Task sibling = siblings[i];
									TaskIndentEdit edit = new TaskIndentEdit(
											task, sibling,
											"02-10-2009 12:48:01");
									sibling.indent(task);
									subCompoundEdit.addEdit(edit);
								}
								task.outdent();
								subCompoundEdit.addEdit(tOE);
								subCompoundEdit.end();

								// We restore expanded or collapsed state.
								if (expandedState) {
									gantt.getTreeTable()
											.expandPath(
													new TreePath(
															task.getPath((Task) gantt
																	.getTreeTable()
																	.getTreeTableModel()
																	.getRoot())
																	.toArray()));
								} else {
									gantt.getTreeTable()
											.collapsePath(
													new TreePath(
															task.getPath((Task) gantt
																	.getTreeTable()
																	.getTreeTableModel()
																	.getRoot())
																	.toArray()));
								}
								compoundEdit.addEdit(subCompoundEdit);
							} catch (CircularRelationshipException cre) {
								// We cancel the sub-indents already done by
								// outdenting the siblings back.
								LOGGER.logException("Error:", cre);
								JOptionPane.showMessageDialog(SwingCommon
										.getApplication(),
										cre.getLocalizedMessage(),
										I18nTexts.I18N_MESSAGES
												.getString("task.schedulingConflict"),
										JOptionPane.ERROR_MESSAGE);
								// Rolls back the sibling indents done before the failure: i is the
								// index that threw, so siblings junctionIndex+1 .. i-1 were moved
								// under the task and are outdented again in reverse order. The
								// task itself was never outdented, and the outer compound edit is
								// left unended and never fired.
								for (int j = i - 1; j > junctionIndex; j--) {
									siblings[j].outdent();
								}
								return;
							}
						}
						compoundEdit.end();
						TaskPlanner.rescheduleTree(project);

						// Create the event to forward to the undoable listener.
						UndoableEditEvent evt = new UndoableEditEvent(this,
								compoundEdit);
						fireUndoableEditHappened(evt);

						// correct selection after outdent
						for (int i = 0; i < taskArray.length; i++) {
							Task task = taskArray[i];
							TreePath pathTask = new TreePath(task.getPath(
									(Task) gantt.getTreeTable()
											.getTreeTableModel().getRoot())
									.toArray());
							gantt.getTreeTable().getTreeSelectionModel()
									.addSelectionPath(pathTask);
							gantt.getTreeTable().scrollPathToVisible(pathTask);
						}
					} finally {
						JProjectView.BLOCK_UPDATE = false;

						// Force update button status.
						updateToolbar();
					}
				}
			}
		};
		String ttip2 = "<html>";
		if (SystemUtilities.isOSMac())
			ttip2 += I18nTexts.I18N_ACTIONS.getString("task.outdent") + " (&#8984;&larr;)</html>";
		else
			ttip2 += I18nTexts.I18N_ACTIONS.getString("task.outdent") + " (Ctrl-&larr;)";
		ttip2 += "</html>";
		outdentAction.putValue(Action.SHORT_DESCRIPTION, ttip2);
		outdentAction.putValue(Action.ACCELERATOR_KEY, outdentKS);

		upAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/up.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				TreeSelectionModel tsm = gantt.getTreeTable()
						.getTreeSelectionModel();
				if (!tsm.isSelectionEmpty()) {
					TreePath[] paths = tsm.getSelectionPaths();
					User user = SessionManager.getInstance().getUser();

					JProjectView.BLOCK_UPDATE = true;
					try {
						List<Task> tasks = new LinkedList<Task>();
						CompoundEdit compoundEdit = new ExtendedCompoundEdit();
						for (int i = 0; i < paths.length; i++) {
							tasks.add((Task) paths[i].getLastPathComponent());
						}

						// We remove descendents from tasks list.
						Task[] taskArray = (Task[]) tasks.toArray(new Task[0]);
						for (int i = 0; i < taskArray.length; i++) {
							Task task = taskArray[i];
							if (task.isDescendent(tasks)) {
								tasks.remove(task);
							}
						}

						for (Task task : tasks) {
							// Snapshot the expanded or collapsed state.
							boolean expandedState = gantt.getTreeTable()
									.isExpanded(
											new TreePath(task.getPath((Task) gantt
													.getTreeTable()
													.getTreeTableModel()
													.getRoot()).toArray()));
							TaskUpEdit edit = new TaskUpEdit(task,
									"01-10-2009 17:25:01");
							task.moveUp();
							compoundEdit.addEdit(edit);
							// No changes on the date.

							// We restore expanded or collapsed state.
							if (expandedState) {
								gantt.getTreeTable()
										.expandPath(
												new TreePath(
														task.getPath((Task) gantt
																.getTreeTable()
																.getTreeTableModel()
																.getRoot())
																.toArray()));
							} else {
								gantt.getTreeTable()
										.collapsePath(
												new TreePath(
														task.getPath((Task) gantt
																.getTreeTable()
																.getTreeTableModel()
																.getRoot())
																.toArray()));
							}
						}
						compoundEdit.end();

						// Create the event to forward to the undoable listener.
						UndoableEditEvent evt = new UndoableEditEvent(this,
								compoundEdit);
						fireUndoableEditHappened(evt);

						// correct selection after move up
						for (int i = 0; i < taskArray.length; i++) {
							Task task = taskArray[i];
							TreePath pathTask = new TreePath(task.getPath(
									(Task) gantt.getTreeTable()
											.getTreeTableModel().getRoot())
									.toArray());
							gantt.getTreeTable().getTreeSelectionModel()
									.addSelectionPath(pathTask);
							gantt.getTreeTable().scrollPathToVisible(pathTask);
						}
					} finally {
						JProjectView.BLOCK_UPDATE = false;

						// Force update button status.
						updateToolbar();
					}

				}
			}
		};
		String ttip3 = "<html>";
		if (SystemUtilities.isOSMac())
			ttip3 += I18nTexts.I18N_ACTIONS.getString("move.up") + " (&#8984;&uarr;)";
		else
			ttip3 += I18nTexts.I18N_ACTIONS.getString("move.up") + " (Ctrl-&uarr;)";
		ttip3 += "</html>";
		upAction.putValue(Action.SHORT_DESCRIPTION, ttip3);
		upAction.putValue(Action.ACCELERATOR_KEY, upKS);

		downAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/down.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				TreeSelectionModel tsm = gantt.getTreeTable()
						.getTreeSelectionModel();
				if (!tsm.isSelectionEmpty()) {
					TreePath[] paths = tsm.getSelectionPaths();
					User user = SessionManager.getInstance().getUser();
					JProjectView.BLOCK_UPDATE = true;
					try {
						List<Task> tasks = new LinkedList<Task>();
						CompoundEdit compoundEdit = new ExtendedCompoundEdit();
						for (int i = 0; i < paths.length; i++) {
							tasks.add((Task) paths[i].getLastPathComponent());
						}

						// We remove descendents from tasks list.
						Task[] taskArray = (Task[]) tasks.toArray(new Task[0]);
						for (int i = 0; i < taskArray.length; i++) {
							Task task = taskArray[i];
							if (task.isDescendent(tasks)) {
								tasks.remove(task);
							}
						}

						// We move the tasks down in reverse order.
						Task[] taskArray2 = (Task[]) tasks.toArray(new Task[0]);
						// Tasks are moved down starting from the lowest one, so a task moving down
						// never swaps with a selected task that is still waiting to move.
						for (int i = taskArray2.length - 1; i >= 0; i--) {
							Task task = taskArray2[i];
							// Snapshot the expanded or collapsed state.
							boolean expandedState = gantt.getTreeTable()
									.isExpanded(
											new TreePath(task.getPath((Task) gantt
													.getTreeTable()
													.getTreeTableModel()
													.getRoot()).toArray()));
							TaskDownEdit edit = new TaskDownEdit(task,
									"02-10-2009 13:29:01");
							task.moveDown();
							compoundEdit.addEdit(edit);
							// No changes on the date.

							// We restore expanded or collapsed state.
							if (expandedState) {
								gantt.getTreeTable()
										.expandPath(
												new TreePath(
														task.getPath((Task) gantt
																.getTreeTable()
																.getTreeTableModel()
																.getRoot())
																.toArray()));
							} else {
								gantt.getTreeTable()
										.collapsePath(
												new TreePath(
														task.getPath((Task) gantt
																.getTreeTable()
																.getTreeTableModel()
																.getRoot())
																.toArray()));
							}
						}
						compoundEdit.end();

						// Create the event to forward to the undoable listener.
						UndoableEditEvent evt = new UndoableEditEvent(this,
								compoundEdit);
						fireUndoableEditHappened(evt);

						// correct selection after move down
						for (int i = 0; i < taskArray2.length; i++) {
							Task task = taskArray2[i];
							TreePath pathTask = new TreePath(task.getPath(
									(Task) gantt.getTreeTable()
											.getTreeTableModel().getRoot())
									.toArray());
							gantt.getTreeTable().getTreeSelectionModel()
									.addSelectionPath(pathTask);
							gantt.getTreeTable().scrollPathToVisible(pathTask);
						}
					} finally {
						JProjectView.BLOCK_UPDATE = false;

						// Force update button status.
						updateToolbar();
					}
				}
			}
		};
		String ttip4 = "<html>";
		if (SystemUtilities.isOSMac())
			ttip4 += I18nTexts.I18N_ACTIONS.getString("move.down") + " (&#8984;&darr;)";
		else
			ttip4 += I18nTexts.I18N_ACTIONS.getString("move.down") + " (Ctrl-&darr;)";
		ttip4 += "</html>";
		downAction.putValue(Action.SHORT_DESCRIPTION, ttip4);
		downAction.putValue(Action.ACCELERATOR_KEY, downKS);

		cutAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/cut.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				TreeSelectionModel tsm = gantt.getTreeTable()
						.getTreeSelectionModel();
				if (!tsm.isSelectionEmpty()) {
					int[] rows = tsm.getSelectionRows();
					Arrays.sort(rows);

					List<Task> tasks = new LinkedList<Task>();
					CompoundEdit compoundEdit = ExtendedCompoundEdit
							.createRescheduleMultipleEdit(project);
					for (int i = 0; i < rows.length; i++) {
						Task task = (Task) gantt.getTreeTable()
								.getPathForRow(rows[i]).getLastPathComponent();
						// Empty placeholder rows are never put on the clipboard.
						if (!task.isEmpty()) {
							tasks.add(task);
						}
					}

					// We remove descendents from tasks list.
					Task[] taskArray = (Task[]) tasks.toArray(new Task[0]);
					for (int i = 0; i < taskArray.length; i++) {
						Task task = taskArray[i];
						if (task.isDescendent(tasks)) {
							tasks.remove(task);
						}
					}

					// Clone task.
					List<Task> clonnedTasks = Task.cloneTasks(tasks, project
							.getCompany().getIdGenerator(), false);
					// The clipboard holds both the cloned task objects and a text form of the
					// table for spreadsheet pasting.
					TaskSelection taskSelection = new TaskSelection(
							clonnedTasks, ExcelAdapter
									.tasksToString(gantt.getTreeTable()));
					// Put the taskSelection in the system clipboard.
					Toolkit.getDefaultToolkit().getSystemClipboard()
							.setContents(taskSelection, null);

					// Delete them.
					User user = SessionManager.getInstance().getUser();
					JProjectView.BLOCK_UPDATE = true;
					try {
						for (Task task : tasks) {
							boolean directlyUnderProject = false;
							if (task.getParent()
									.equals((Task) gantt.getTreeTable()
											.getTreeTableModel().getRoot())) {
								directlyUnderProject = true;
							}
							// Cut deletes only tasks that are not empty, unlike delete, which also
							// has the last-row rule.
							UndoHandler.deleteTask(task, compoundEdit);

							// We cleanup empty tasks when the task was
							// directly under the project.
							if (directlyUnderProject) {
								List<Task> removedEmptyTaskList = task
										.getParent().removeEmptyTasks();
								compoundEdit
										.addEdit(new DeleteEmptyTasksEdit(task
												.getParent(),
												removedEmptyTaskList,
												"15-09-09 12:37:03"));
							}
						}

						TaskPlanner.rescheduleTree(project);
						compoundEdit.end();

						// Create the event to forward to the undoable listener.
						UndoableEditEvent evt = new UndoableEditEvent(this,
								compoundEdit);
						fireUndoableEditHappened(evt);

						// correct selection after cut
						for (int i = 0; i < taskArray.length; i++) {
							Task task = taskArray[i];
							TreePath pathTask = new TreePath(task.getPath(
									(Task) gantt.getTreeTable()
											.getTreeTableModel().getRoot())
									.toArray());
							gantt.getTreeTable().getTreeSelectionModel()
									.addSelectionPath(pathTask);
							gantt.getTreeTable().scrollPathToVisible(pathTask);
						}
					} finally {
						JProjectView.BLOCK_UPDATE = false;

						// Force update button status.
						updateToolbar();
					}
				}
			}
		};
		cutAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("cut"));
		cutAction.putValue(Action.ACCELERATOR_KEY, cutKS);

		copyAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/copy.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				TreeSelectionModel tsm = gantt.getTreeTable()
						.getTreeSelectionModel();
				if (!tsm.isSelectionEmpty()) {
					int[] rows = tsm.getSelectionRows();
					Arrays.sort(rows);

					List<Task> tasks = new LinkedList<Task>();
					for (int i = 0; i < rows.length; i++) {
						Task task = (Task) gantt.getTreeTable()
								.getPathForRow(rows[i]).getLastPathComponent();
						if (!task.isEmpty()) {
							tasks.add(task);
						}
					}

					// We remove descendents from tasks list.
					Task[] taskArray = (Task[]) tasks.toArray(new Task[0]);
					for (int i = 0; i < taskArray.length; i++) {
						Task task = taskArray[i];
						if (task.isDescendent(tasks)) {
							tasks.remove(task);
						}
					}

					List<Task> clonnedTasks = Task.cloneTasks(tasks, project
							.getCompany().getIdGenerator(), false);
					TaskSelection taskSelection = new TaskSelection(
							clonnedTasks, ExcelAdapter
									.tasksToString(gantt.getTreeTable()));
					// Put the taskSelection in the system clipboard.
					Toolkit.getDefaultToolkit().getSystemClipboard()
							.setContents(taskSelection, null);
				}
			}
		};
		copyAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("copy"));
		copyAction.putValue(Action.ACCELERATOR_KEY, copyKS);

		pasteAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/paste.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				if (gantt.getTreeTable().getSelectedRowCount() != 0) {
					User user = SessionManager.getInstance().getUser();

					JProjectView.BLOCK_UPDATE = true;
					try {
						Transferable contents = Toolkit.getDefaultToolkit()
								.getSystemClipboard().getContents(null);
						try {
							if (contents != null) {
								// List
								if (contents
										.isDataFlavorSupported(CustomFlavor.taskListFlavor)) {
									List<Task> tasks = (List<Task>) contents
											.getTransferData(CustomFlavor.taskListFlavor);

									CompoundEdit compoundEdit = ExtendedCompoundEdit
											.createRescheduleMultipleEdit(project);

									Task parent = project;
									int junctionIndex = 0;
									// we add to root task
									if (gantt.getTreeTable().getSelectedRow() != 0
											|| project.getChildNumber() != 0) {
										Task junctionTask = (Task) gantt
												.getTreeTable()
												.getPathForRow(
														gantt.getTreeTable()
																.getSelectedRow())
												.getLastPathComponent();

										// Insert a set of tasks. First, we
										// insert a task after the
										// junction task.
										Task firstInsertedTask = ((ChartTreeTableModel) gantt
												.getTreeTable()
												.getTreeTableModel())
												.insertEmptyTasks(
														junctionTask,
														compoundEdit, false);
										parent = firstInsertedTask.getParent();
										junctionIndex = parent
												.getChildIndex(firstInsertedTask) + 1;
									}

									// Insert the subtree with the appropriate
									// depth.
									List<Task> clonnedTasks = Task
											.cloneTasks(
													tasks,
													project.getCompany()
															.getIdGenerator(),
													true);
									// We clone a second time for the Undo /
									// Redo.
									List<Task> clones = Task.cloneTasks(
											clonnedTasks, project.getCompany()
													.getIdGenerator(), false);
									int i = 0;
									// A clone may link to one added after it: the ids and the
									// critical path wait until all of them are in the tree.
									project.getCompany().setLoaded(false);
									for (Task task : clonnedTasks) {
										// The trial and licence limits hold for each pasted task;
										// the ones pasted before a refused one stay.
										if (!LimitsCheck.getLimitsCheck().canAddNewTask(
												project.getCompany(), task)) {
											break;
										}
										task.updateClonedAssignments(project
												.getCompany());
										UndoHandler.insertTask(parent, task,
												junctionIndex, compoundEdit);
										parent.addChild(junctionIndex, task);
										// Restore all the clonned assignments.
										// We use clone == false because it's
										// not a clone anymore.
										task.addClonnedAssignments(false);
										compoundEdit
												.addEdit(new TaskPasteSerializableEdit(
														parent, clones.get(i++),
														junctionIndex,
														"16-09-2010 13:52:01"));
										// Each following clone goes after the one before, so the
										// pasted tasks keep their clipboard order.
										++junctionIndex;
										gantt.getTreeTable().expandPath(
												new TreePath(task.getPath(
														(Task) gantt
																.getTreeTable()
																.getTreeTableModel()
																.getRoot())
														.toArray()));
										gantt.getTreeTable()
												.getTreeSelectionModel()
												.setSelectionPath(
														new TreePath(task
																.getPath((Task) gantt
																		.getTreeTable()
																		.getTreeTableModel()
																		.getRoot())
																.toArray()));
									}
									project.getCompany().setLoaded(true);
									project.getCompany().computeTasksId();
									project.getCompany().computeCriticalPath();
									// The tree is rescheduled from the company root and only after
									// every clone has been added, so the dates take all the new
									// tasks into account.
									parent.setDirty(true);
									// This must be done after the insertion of
									// the tasks.
									TaskPlanner.rescheduleTree(project
											.getCompany().getRootTask());
									compoundEdit.end();
									// Create the event to forward to the
									// undoable listener.
									UndoableEditEvent evt = new UndoableEditEvent(
											this, compoundEdit);
									fireUndoableEditHappened(evt);
								} else
								// Plain text, e.g. from a spreadsheet.
								if (contents
										.isDataFlavorSupported(DataFlavor.stringFlavor)) {
									String value = (String) Toolkit
											.getDefaultToolkit()
											.getSystemClipboard()
											.getContents(null)
											.getTransferData(
													DataFlavor.stringFlavor);
									ExcelAdapter.stringToTasks(
											gantt.getTreeTable(), value);
								}
							}
						} catch (UnsupportedFlavorException ufe) {
							LOGGER.logException("Error:", ufe);
							ufe.printStackTrace();
						} catch (IOException ieo) {
							LOGGER.logException("Error:", ieo);
							ieo.printStackTrace();
						}
					} finally {
						JProjectView.BLOCK_UPDATE = false;

						// Force update button status.
						updateToolbar();
					}
				}
			}
		};
		pasteAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("paste"));
		pasteAction.putValue(Action.ACCELERATOR_KEY, pasteKS);

		expandAllAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/expand.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				gantt.getTreeTable().expandAll();
			}
		};
		String tx = "<html>";
		if (SystemUtilities.isOSMac())
			tx += I18nTexts.I18N_ACTIONS.getString("expandAll") + " (&#8984;+)";
		else
			tx += I18nTexts.I18N_ACTIONS.getString("expandAll") + " (Ctrl-+)";
		tx += "</html>";
		expandAllAction.putValue(Action.SHORT_DESCRIPTION, tx);
		expandAllAction.putValue(Action.ACCELERATOR_KEY, expandKS);

		collapseAllAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/collapse.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				gantt.getTreeTable().collapseAll();
			}
		};
		String ty = "<html>";
		if (SystemUtilities.isOSMac())
			ty += I18nTexts.I18N_ACTIONS.getString("collapseAll") + " (&#8984;-)";
		else
			ty += I18nTexts.I18N_ACTIONS.getString("collapseAll") + " (Ctrl--)";
		ty += "</html>";
		collapseAllAction.putValue(Action.SHORT_DESCRIPTION, ty);
		collapseAllAction.putValue(Action.ACCELERATOR_KEY, collapseKS);

		gotoAction = new GotoAction(null,
				new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/go_to.png")));
		String tz = "<html>";
		if (SystemUtilities.isOSMac())
			tz += I18nTexts.I18N_ACTIONS.getString("task.focusOn") + " (&#8984;G)";
		else
			tz += I18nTexts.I18N_ACTIONS.getString("task.focusOn") + " (Ctrl-G)";
		tz += "</html>";
		gotoAction.putValue(Action.SHORT_DESCRIPTION, tz);
		gotoAction.putValue(Action.ACCELERATOR_KEY, gotoKS);

		linkAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/link.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				// Mask all changes.
				JProjectView.BLOCK_UPDATE = true;
				User user = SessionManager.getInstance().getUser();
				try {
					int[] rows = gantt.getTreeTable().getSelectedRows();
					List<Task> tasks = new LinkedList<Task>();
					for (int i = 0; i < rows.length; i++) {
						Task task = (Task) gantt.getTreeTable()
								.getPathForRow(rows[i]).getLastPathComponent();
						if (!task.isEmpty()) {
							tasks.add(task);
						}
					}

					boolean canUpdateDependencies = true;
					// A single task cannot be linked, so nothing happens.
					if (tasks.size() > 1) {
						CompoundEdit compoundEdit = ExtendedCompoundEdit
								.createRescheduleMultipleEdit(tasks.get(0));
						List<Dependency> newDependencies = new LinkedList<Dependency>();
						/**
						 * Dependencies follow the selection order: for a
						 * selection <1,2,3,4,5> the dependencies are
						 * <(1,2), (2,3), (3,4), (4,5)>.
						 */
						for (int i = 0; i < tasks.size() - 1; i++) {
							Task beforeTask = tasks.get(i);
							Task afterTask = tasks.get(i + 1);
							// A null user skips permission checks. Once one successor is refused,
							// every later pair in the chain is skipped too, because the flag is
							// never set back to true.
							if (user != null
									&& !Permission.canChangeTaskSchedule(user,
											afterTask)) {
								canUpdateDependencies = false;
							}
							if (canUpdateDependencies) {
								Dependency dependency = new Dependency(beforeTask
										.getCompany().getIdGenerator()
										.getNewId());
								dependency.setPredecessor(beforeTask);
								dependency.setSuccessor(afterTask);
								dependency.adjustDependencyForSplit();
								try {
									// Edits and the rollback list only track dependencies that
									// addDependency accepted.
									if (Task.addDependency(dependency, true)) {
										TaskAddDependencyEdit edit = new TaskAddDependencyEdit(
												dependency, "09/11/09 13:02:02");
										newDependencies.add(dependency);
										compoundEdit.addEdit(edit);
									}
								} catch (CircularRelationshipException cre) {
									// We cancel the edit by removing the
									// previously added dependencies and
									// display an error message.
									LOGGER.logException("Error:", cre);
									JOptionPane.showMessageDialog(
											SwingCommon.getApplication(),
											cre.getLocalizedMessage(),
											I18nTexts.I18N_MESSAGES
													.getString("task.schedulingConflict"),
											JOptionPane.ERROR_MESSAGE);
									// We remove dependencies.
									for (Dependency d : newDependencies) {
										Task.removeDependency(d);
									}
									// Rescheduling starts from the first selected task because the
									// dependencies only changed within the chain starting there.
									TaskPlanner.rescheduleTree(tasks.get(0));
									return;
								}
							}
						}

						// The edit is fired only when at least one dependency was created.
						if (newDependencies.size() > 0) {
							compoundEdit.end();
							TaskPlanner.rescheduleTree(tasks.get(0));

							// Create the event to forward to the undoable
							// listener.
							UndoableEditEvent evt = new UndoableEditEvent(this,
									compoundEdit);
							fireUndoableEditHappened(evt);
						}
					}
				} finally {
					JProjectView.BLOCK_UPDATE = false;

					// Force update button status.
					updateToolbar();
				}
			}
		};
		String ta = "<html>";
		if (SystemUtilities.isOSMac())
			ta += I18nTexts.I18N_ACTIONS.getString("task.link") + " (&#8984;L)";
		else
			ta += I18nTexts.I18N_ACTIONS.getString("task.link") + " (Ctrl-L)";
		ta += "</html>";
		linkAction.putValue(Action.SHORT_DESCRIPTION, ta);
		linkAction.putValue(Action.ACCELERATOR_KEY, linkKS);

		unlinkAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/unlink.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				User user = SessionManager.getInstance().getUser();
				// Mask all changes.
				JProjectView.BLOCK_UPDATE = true;
				try {
					int[] rows = gantt.getTreeTable().getSelectedRows();
					CompoundEdit compoundEdit = ExtendedCompoundEdit
							.createRescheduleMultipleEdit(project);
					List<Task> tasks = new LinkedList<Task>();

					for (int i = 0; i < rows.length; i++) {
						Task task = (Task) gantt.getTreeTable()
								.getPathForRow(rows[i]).getLastPathComponent();
						// Tasks inside a split parent are left out, so their dependencies are
						// never removed here.
						if (!task.isEmpty() && !task.isParentSplitted()) {
							tasks.add(task);
						}
					}

					boolean canUpdateDependencies = true;
					for (int i = 0; i < tasks.size(); i++) {
						Task task1 = tasks.get(i);
						// Every ordered pair is visited twice, and each visit removes links in
						// both directions. The second pass finds nothing new because the first
						// pass already removed those links.
						for (int j = 0; j < tasks.size(); j++) {
							Task task2 = tasks.get(j);
							if (!task1.equals(task2)) {
								if (user != null
										&& !Permission.canChangeTaskSchedule(
												user, task2)) {
									canUpdateDependencies = false;
								}
								if (canUpdateDependencies) {
									// The successor list is copied to an array first, because
									// removeDependency changes that list while the loop walks over
									// it.
									Dependency[] array = (Dependency[]) task1
											.getSuccessorDependencies().toArray(
													new Dependency[0]);
									// Visit a copy of the list.
									for (int k = 0; k < array.length; k++) {
										Dependency dependency = array[k];
										if (dependency.getSuccessor().equals(
												task2)) {
											TaskRemoveDependencyEdit removeDependencyEdit = new TaskRemoveDependencyEdit(
													dependency,
													"01-10-2009 19:26:01");
											Task.removeDependency(dependency);
											// Each removal is fired as part of the compound edit below.
											compoundEdit.addEdit(removeDependencyEdit);
										}
									}
								}

								if (user != null
										&& !Permission.canChangeTaskSchedule(
												user, task1)) {
									canUpdateDependencies = false;
								}
								if (canUpdateDependencies) {
									Dependency[] array = (Dependency[]) task2
											.getSuccessorDependencies().toArray(
													new Dependency[0]);
									// Visit a copy of the list.
									for (int k = 0; k < array.length; k++) {
										Dependency dependency = array[k];
										if (dependency.getSuccessor().equals(
												task1)) {
											TaskRemoveDependencyEdit removeDependencyEdit = new TaskRemoveDependencyEdit(
													dependency,
													"01-10-2009 19:26:02");
											Task.removeDependency(dependency);
											compoundEdit.addEdit(removeDependencyEdit);
										}
									}
								}
							}
						}
					}
					compoundEdit.end();
					TaskPlanner.rescheduleTree(project);
					// Create the event to forward to the undoable listener.
					UndoableEditEvent evt = new UndoableEditEvent(this,
							compoundEdit);
					fireUndoableEditHappened(evt);
				} finally {
					JProjectView.BLOCK_UPDATE = false;

					// Force update button status.
					updateToolbar();
				}
			}
		};
		String tb = "<html>";
		if (SystemUtilities.isOSMac())
			tb += I18nTexts.I18N_ACTIONS.getString("task.unlink") + " (&#8984;U)";
		else
			tb += I18nTexts.I18N_ACTIONS.getString("task.unlink") + " (Ctrl-U)";
		tb += "</html>";
		unlinkAction.putValue(Action.SHORT_DESCRIPTION, tb);
		unlinkAction.putValue(Action.ACCELERATOR_KEY, unlinkKS);

		detailsAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/info.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				if (!taskView.isVisible()) {
					taskView.setVisible(true);
					infoButton.setSelected(true);
					infoItem.setSelected(true);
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
		String tc = "<html>";
		if (SystemUtilities.isOSMac())
			tc += I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (&#8984;D)";
		else
			tc += I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (Ctrl-D)";
		tc += "</html>";
		detailsAction.putValue(Action.SHORT_DESCRIPTION, tc);
		detailsAction.putValue(Action.ACCELERATOR_KEY, detailsKS);

		splitAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/break_task.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				// Update the global cursor.
				SwingCommon.getApplication().setCursor(BREAK_TASK_CURSOR);
				// Activate split mode.
				gantt.getArea().setSplit(true);
			}
		};
		splitAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("task.break"));

		catchUpAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/catch_up.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				User user = SessionManager.getInstance().getUser();
				List<Task> tasks = new LinkedList<Task>();
				// With no selection, the dialog opens with an empty task list.
				int[] rows = gantt.getTreeTable().getSelectedRows();
				if (gantt.getTreeTable().getSelectedRowCount() != 0) {
					Arrays.sort(rows);

					for (int i = 0; i < rows.length; i++) {
						Task task = (Task) gantt.getTreeTable()
								.getPathForRow(rows[i]).getLastPathComponent();
						if (!task.isEmpty()) {
							tasks.add(task);
						}
					}
					Task[] taskArray = (Task[]) tasks.toArray(new Task[0]);
					for (int i = 0; i < taskArray.length; i++) {
						Task task = taskArray[i];
						if (task.isDescendent(tasks)) {
							tasks.remove(task);
						}
					}
				}

				// Open the dialog.
				JCatchUpDialog dialog = new JCatchUpDialog(JProjectViewGantt.this,
						tasks, project);
				dialog.setVisible(true);
			}
		};
		catchUpAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("updateCompletion"));

		levelingAction = new AbstractAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/splitGantt.png"))) {
			/**
			 * Define the serial ID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(final ActionEvent e) {
				
				// get the current time scale manager.
				TimeScaleManager tm = gantt.getArea().getTimeScaleManager();
				
				// we create the empty manager.
				TimeScaleManager newManager;
				
				// Toggling the resource sheet also swaps the time scale manager; each new manager
				// is built from the current one.
				if (!resourceSheetView.isVisible()) {
					// create the new manager.
					newManager = new SheetScaleManager(tm);
					
					resourceSheetView.setVisible(true);
					levelingButton.setSelected(true);
					levelingSplitPane.setDividerLocation(-1);
					levelingSplitPane.setDividerSize(5);
				} else {
					// create the new manager.
					newManager = new GanttScaleManager(tm);
					
					resourceSheetView.setVisible(false);
					levelingButton.setSelected(false);
					levelingSplitPane.setDividerSize(0);
				}
				
				// Replace the time scale managers of the gantt, the resource
				// sheet and the zoom buttons.
				gantt.getArea().setTimeScaleManager(newManager);
				resourceSheetView
					.getResourceSheet()
					.getArea()
					.setTimeScaleManager(newManager);
				zoomInButton.setScaleManager(newManager);
				zoomOutButton.setScaleManager(newManager);		
			}
		};
		levelingAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("details.leveling"));

		// Put the action in the component.
		ActionMap actionMap = gantt.getTreeTable().getActionMap();
		// Viewer builds get no editing shortcuts or menu items; only navigation and details stay
		// available.
		if (!BuildFlags.VIEWER) {
			actionMap.put("insert", insertAction);
			actionMap.put("delete", deleteAction);
			actionMap.put("indent", indentAction);
			actionMap.put("outdent", outdentAction);
			actionMap.put("up", upAction);
			actionMap.put("down", downAction);
			actionMap.put("link", linkAction);
			actionMap.put("unlink", unlinkAction);
			actionMap.put("cut", cutAction);
			actionMap.put("copy", copyAction);
			actionMap.put("paste", pasteAction);
		}
		actionMap.put("expandAll", expandAllAction);
		actionMap.put("collapseAll", collapseAllAction);
		actionMap.put("goto", gotoAction);
		actionMap.put("details", detailsAction);

		// Populate the input map.
		InputMap mapJunction = gantt.getTreeTable().getInputMap(
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		if (!BuildFlags.VIEWER) {
			mapJunction.put(insertKS, "insert");
			mapJunction.put(deleteKS, "delete");
			mapJunction.put(indentKS, "indent");
			mapJunction.put(outdentKS, "outdent");
			mapJunction.put(upKS, "up");
			mapJunction.put(downKS, "down");
			mapJunction.put(linkKS, "link");
			mapJunction.put(unlinkKS, "unlink");
			mapJunction.put(cutKS, "cut");
			mapJunction.put(copyKS, "copy");
			mapJunction.put(pasteKS, "paste");
		}
		mapJunction.put(expandKS, "expandAll");
		mapJunction.put(altExpandKS, "expandAll");
		mapJunction.put(collapseKS, "collapseAll");
		mapJunction.put(altCollapseKS, "collapseAll");
		mapJunction.put(gotoKS, "goto");
		mapJunction.put(detailsKS, "details");

		// The actions.
		if (!BuildFlags.VIEWER) {
			JMenuItem menuItem = new JMenuItem(insertAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("insertLine"));
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(insertSubtaskAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("subtask.insert"));
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(newTaskAction);
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(deleteAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("task.delete"));
			popupMenu.add(menuItem);
			popupMenu.addSeparator();
			menuItem = new JMenuItem(indentAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("task.indent"));
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(outdentAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("task.outdent"));
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(upAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("move.up"));
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(downAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("move.down"));
			popupMenu.add(menuItem);
			popupMenu.addSeparator();
			menuItem = new JMenuItem(cutAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("cut"));
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(copyAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("copy"));
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(pasteAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("paste"));
			popupMenu.add(menuItem);
		}
		popupMenu.addSeparator();
		JMenuItem menuItem = new JMenuItem(gotoAction);
		menuItem.setText(I18nTexts.I18N_ACTIONS.getString("task.focusOn"));
		popupMenu.add(menuItem);
		if (!BuildFlags.VIEWER) {
			menuItem = new JMenuItem(linkAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("task.link"));
			popupMenu.add(menuItem);
			menuItem = new JMenuItem(unlinkAction);
			menuItem.setText(I18nTexts.I18N_ACTIONS.getString("task.unlink"));
			popupMenu.add(menuItem);
		}
		popupMenu.addSeparator();
		infoItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("details.task"),
				new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")));
		infoItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("details.tooltip"));
		infoItem.setAccelerator(detailsKS);
		infoItem.setSelected(false);
		// Listener.
		infoItem.addActionListener(new ActionListener() {
			// Clicking the toggle button keeps the button, the menu item and the details panel in
			// step through detailsAction.
			public void actionPerformed(final ActionEvent e) {
				infoButton.doClick();
			}
		});
		popupMenu.add(infoItem);
		
		gotoTaskAction = new GotoTaskAction(null, new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/selectTaskLine.png"))) ;
		
		gotoTaskAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("selectTaskInGantt"));
		
		menuItem = new JMenuItem(gotoTaskAction);
		menuItem.setText(I18nTexts.I18N_ACTIONS.getString("selectTaskInGantt"));
		// Add the goto item to the popup menu.
		resourceSheetView.getPopupMenu().addSeparator();
		resourceSheetView.getPopupMenu().add(menuItem);
		// We add a mouse listener to show a popup to resync selection and
		// popup menu.
		gantt.getTreeTable().addMouseListener(new MouseAdapter() {
			public void mousePressed(final MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(final MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(final MouseEvent e) {
				if (e.isPopupTrigger()) {
					TreePath tp = gantt.getTreeTable().getPathForLocation(
							e.getX(), e.getY());
					TreePath[] path = gantt.getTreeTable()
							.getTreeSelectionModel().getSelectionPaths();
					boolean isSelectedLine = false;
					if (path != null) {
						for (int i = 0; i < path.length; i++) {
							if (path[i].equals(tp)) {
								isSelectedLine = true;
							}
						}
					}
					// A right click on a row outside the current selection selects that row; a
					// right click inside a multi-row selection keeps the selection.
					if (!isSelectedLine) {
						gantt.getTreeTable().getTreeSelectionModel()
								.setSelectionPath(tp);
					}
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * Applies a filter to the project.
	 * 
	 * @param filter
	 *            The filter to apply.
	 */
	public void applyFilter(Filter filter) {
		// Editing actions are disabled while a filter is active; updateDetailsAndToolbar also
		// keeps them off while filter is true.
		this.filter = true;
		currentFilter = filter;

		// Disable buttons and actions.
		taskInsertAction.setEnabled(false);
		newTaskAction.setEnabled(false);
		insertSubtaskAction.setEnabled(false);
		deleteAction.setEnabled(false);
		indentAction.setEnabled(false);
		outdentAction.setEnabled(false);
		cutAction.setEnabled(false);
		copyAction.setEnabled(false);
		pasteAction.setEnabled(false);
		upAction.setEnabled(false);
		downAction.setEnabled(false);
		splitAction.setEnabled(false);
		toolBar.revalidate();

		// Custom names are reset after filtering and set again after the project reloads, because
		// the field updates depend on the filtered state.
		FilterManager.filter(project.getCompany(), filter, false);

		// Set custom fields just after filtering since an update on a custom
		// field
		// can invoke methods that rely on filtering.
		project.getCompany().getFieldManager().resetCustomNames();
		// Update the field settings in the UI manager.
		UIManager.getInstance().storeUISettings();

		gantt.setProject(project, true, undoManager);

		// We expand the tree so as to show the right rows coloring rows from
		// the gantt chart.
		loadExpandedState(project);

		// Force a property change to update child filters.
		project.getCompany().setLoaded(false);
		project.getCompany().getFieldManager().setCustomNames();
		// Enable the filtering again.
		project.getCompany().setLoaded(true);
	}

	/**
	 * Returns the filter applied last, or the all-tasks filter when none has been.
	 */
	public Filter getFilter() {
		return currentFilter;
	}

	/**
	 * Resets the current filter.
	 */
	public void resetFilter() {
		// Re enable the split button.
		splitAction.setEnabled(true);
		taskInsertAction.setEnabled(true);
		currentFilter = new TaskAllFilter();

		// Split is enabled again even when no filter is active.
		if (filter) {
			filter = false;
			filterButton.reset();
			toolBar.revalidate();
			FilterManager.resetFilter(project.getCompany());

			// Set custom fields just after filtering since an update on a custom
			// field
			// can invoke methods that rely on filtering.
			project.getCompany().getFieldManager().resetCustomNames();
			// Update the field settings in the UI manager.
			UIManager.getInstance().storeUISettings();

			gantt.setProject(project, true, undoManager);

			// We expand the tree so as to show the right rows coloring rows
			// from the gantt chart.
			loadExpandedState(project);

			// Force a property change to update child filters.
			project.getCompany().setLoaded(false);
			project.getCompany().getFieldManager().setCustomNames();
			// Enable the filtering again.
			project.getCompany().setLoaded(true);
		}
	}

	/**
	 * @see com.raltalin.jpm.ui.component.JProjectView#createToolBar()
	 */
	protected void createToolBar() {
		super.createToolBar();
		// Create all actions and popup menu.
		setPopup();

		// Create all buttons.

		// Details button.
		infoButton = new JToggleButton(new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/info.png")), false);
		infoButton.setAction(detailsAction);
		// Split button.
		breakButton = new JButton(splitAction);
		breakButton.addFocusListener(new FocusListener() {
			public void focusGained(final FocusEvent e) {
			}

			public void focusLost(final FocusEvent e) {
				// Leaving the break button ends split mode and restores the normal cursor.
				SwingCommon.getApplication().setCursor(Cursor.getDefaultCursor());
				gantt.getArea().setSplit(false);
			}
		});

		// Filter button.
		filterButton = new JFilterTasksButton(new JButton(new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/filter.png"))), this);

		// Insert a task for split.
		insertTaskButton = new JButton(taskInsertAction);
		insertTaskButton.addFocusListener(new FocusListener() {
			public void focusGained(final FocusEvent e) {
			}

			public void focusLost(final FocusEvent e) {
				// Leaving the insert button ends insert mode and restores the normal cursor.
				SwingCommon.getApplication().setCursor(Cursor.getDefaultCursor());
				gantt.getArea().setInsertTask(false);
			}
		});

		// Catch up button.
		JButton catchUpButton = new JButton(catchUpAction);
		catchUpButton.setFocusable(false);

		// Leveling button.
		levelingButton = new JToggleButton(new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/splitGantt.png")), false);
		levelingButton.setAction(levelingAction);
	
		// Critical path toggle button.
		showCriticalPathButton = new JToggleButton(new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/critical.png")), false);
		showCriticalPathButton.setToolTipText(I18nTexts.I18N_ACTIONS.getString("criticalPath"));
		// Update the company show critical path setting.
		showCriticalPathButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The critical path setting is stored on the company, and the chart repaints to
				// show it.
				project.getCompany().setShowCriticalPath(showCriticalPathButton.isSelected());
                // repaint the area to reflect the critical path.
                gantt.getArea().repaint();
			}
		});

		// Create the zoom in button and the zoom out button with a defined
		// time scale manager.

		// Zoom in button.
		JButton button = new JButton();
		zoomInButton = new JZoomDropDownButton(button, gantt.getArea().getTimeScaleManager());
		button.setIcon(new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/zoom_in.png")));
		
		if (SystemUtilities.isOSMac())
			button.setToolTipText("<html>" + I18nTexts.I18N_ACTIONS.getString("zoomIn") + " (&#8984;"
					+ I18nTexts.I18N_RP.getString("mouse.wheelDown") + ")</html>");
		else
			button.setToolTipText("<html>" + I18nTexts.I18N_ACTIONS.getString("zoomIn") + " (Ctrl + "
					+ I18nTexts.I18N_RP.getString("mouse.wheelDown") + ")</html>");
		// Add a listener on the button.
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				gantt.getArea().getTimeScaleManager().zoomIn();
			}
		});

		// Zoom out button.
		button = new JButton();
		zoomOutButton = new JZoomDropDownButton(button, gantt.getArea().getTimeScaleManager());
		button.setIcon(new ImageIcon(getClass()
				.getResource("/com/raltalin/jpm/ui/images/zoom_out.png")));
		if (SystemUtilities.isOSMac())
			button.setToolTipText("<html>" + I18nTexts.I18N_ACTIONS.getString("zoomOut") + " (&#8984;"
					+ I18nTexts.I18N_RP.getString("mouse.wheelDown") + ")</html>");
		else
			button.setToolTipText(I18nTexts.I18N_ACTIONS.getString("zoomOut") + " (Ctrl + "
					+ I18nTexts.I18N_RP.getString("mouse.wheelDown") + ")");

		// Add a listener on the button.
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				gantt.getArea().getTimeScaleManager().zoomOut();
			}
		});

        
		// This is the Assignment button that shows the assignment tab.
		assignResourceButton = new JButton(new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/assign.png")));
		assignResourceButton.setToolTipText(I18nTexts.I18N_ACTIONS.getString("assignResources"));
		// Add a listener on the button.
		assignResourceButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Tab index 3 of the task view is the tab this button opens.
				taskView.setSelectedIndex(3);
				showInfo();
			}
		});

		// Disable actions by default.
		insertAction.setEnabled(false);
		insertSubtaskAction.setEnabled(false);
		deleteAction.setEnabled(false);
		indentAction.setEnabled(false);
		outdentAction.setEnabled(false);
		upAction.setEnabled(false);
		downAction.setEnabled(false);
		gotoAction.setEnabled(false);
        gotoTaskAction.setEnabled(false);
		linkAction.setEnabled(false);
		unlinkAction.setEnabled(false);
		cutAction.setEnabled(false);
		copyAction.setEnabled(false);
		pasteAction.setEnabled(false);

		JButton tb;
		if (!BuildFlags.VIEWER) {
			tb = new JButton(insertAction);
			tb.setFocusable(false);
			toolBar.add(tb);
			tb = new JButton(insertSubtaskAction);
			tb.setFocusable(false);
			toolBar.add(tb);
			tb = new JButton(deleteAction);
			tb.setFocusable(false);
			// Insert a spacer.
			toolBar.addSeparator();
			tb = new JButton(indentAction);
			tb.setFocusable(false);
			toolBar.add(tb);
			tb = new JButton(outdentAction);
			tb.setFocusable(false);
			toolBar.add(tb);
			tb = new JButton(upAction);
			tb.setFocusable(false);
			toolBar.add(tb);
			tb = new JButton(downAction);
			tb.setFocusable(false);
			toolBar.add(tb);
		}

		// Expand/Collapse
		tb = new JButton(expandAllAction);
		tb.setFocusable(false);
		toolBar.add(tb);
		tb = new JButton(collapseAllAction);
		tb.setFocusable(false);
		toolBar.add(tb);

		// Insert a spacer.
		toolBar.addSeparator();
		// Cut, copy and paste get buttons here, but those buttons are never added to the toolbar.
		if (!BuildFlags.VIEWER) {
			tb = new JButton(cutAction);
			tb.setFocusable(false);
			tb = new JButton(copyAction);
			tb.setFocusable(false);
			tb = new JButton(pasteAction);
			tb.setFocusable(false);
			button = new JButton();
			// The link button is created with the drop-down and added to the toolbar before its
			// action is set on the inner button.
			linkButton = new JDependencyDropDownButton(button, this);
			linkButton.addToToolBar(toolBar);
			button.setFocusable(false);
			button.setAction(linkAction);
			tb = new JButton(unlinkAction);
			tb.setFocusable(false);
			toolBar.add(tb);
		}
		tb = new JButton(gotoAction);
		tb.setFocusable(false);
		toolBar.add(tb);
		
        tb = new JButton(gotoTaskAction);
        tb.setFocusable(false);
        resourceSheetView.getToolBar().add(tb);
        
		toolBar.add(showCriticalPathButton);

		// Insert all other buttons.
		toolBar.add(assignResourceButton);

		if (!BuildFlags.VIEWER) {
			// Add the catch up button to the toolbar.
			toolBar.add(catchUpButton);
		}

		// Make the leveling and info buttons unfocusable.
        levelingButton.setFocusable(false);
		infoButton.setFocusable(false);

		// Set the toolbar to be static.
		toolBar.setFloatable(false);
		if (SystemUtilities.isOSMac()) {
			toolBar.setRollover(false);
		} else {
			toolBar.setRollover(true);
		}

        // Add the critical path button.
        toolBar.add(showCriticalPathButton);
        
		if (!BuildFlags.VIEWER) {
			// Add the break task button to the toolbar.
			toolBar.add(breakButton);
		}
		// Add the zooms to the toolbar.
		zoomInButton.addToToolBar(toolBar);
		zoomOutButton.addToToolBar(toolBar);

		// Add the filter button to the toolbar.
		filterButton.addToToolBar(toolBar);

		// Add the leveling button to the toolbar.
		toolBar.add(levelingButton);

		// Add the info button to the toolbar.
		toolBar.add(infoButton);

		// Now add a single toolbar without any border in the gantt area.
		// create the toolbar.
		JToolBar ttb = new JToolBar();
		ttb.setFloatable(false);
		if (SystemUtilities.isOSMac())
			ttb.setRollover(false);
		else
			ttb.setRollover(true);

		// Add the calendaristic mode to the toolbar.
		tb = new JButton(gantt.getArea().getChartArea().getCalendaristicAction());
		ttb.add(tb);

		// Add the fit to page action to the toolbar.
		tb = new JButton(gantt.getArea().getChartArea().getFitToPageAction());
		ttb.add(tb);

		// Create the conflict button.
		button = new JButton(new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/conflict.png")));
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Get the task of the first conflict.
				Task conflictingTask = project.getCompany()
						.getConflictManager().getFirstConflict(project)
						.getTask();
				if (conflictingTask != null) {
					// Switches to the company root when the conflicting task lies outside the
					// displayed project; otherwise building its path from project would fail.
					if (!conflictingTask.getProjectTask().equals(project)
							&& !conflictingTask.getProjectTask().isDescendent(
									project))
					{
						// We set the current workspace.
						SwingCommon.getApplication().getWorkspace().getJProject()
								.setCurrentProject(
										project.getCompany().getRootTask());
						revalidate();
					}
					// We get the path.
					if (conflictingTask.isFilter()) {
						resetFilter();
					}
					TreePath path = new TreePath(conflictingTask.getPath(project)
							.toArray());
					// We scroll it visible.
					gantt.getTreeTable().scrollPathToVisible(path);
					// We select it.
					gantt.getTreeTable().getTreeSelectionModel().setSelectionPath(path);
				}
			}
		});
		conflictButton = new JConflictDropDownButton(button, this);
		conflictButton.addToToolBar(ttb);

		// Set the border to be empty.
		ttb.setBorder(BorderFactory.createEmptyBorder());
		gantt.getArea().getDownScrollPane().add("HorizontalLeft", ttb);
	}

	/**
	 * @see com.raltalin.jpm.ui.component.JProjectView#updateDetailsAndToolbar()
	 */
	protected void updateDetailsAndToolbar() {
		// The selected rows are sorted in place below, and the loop at the end relies on that same
		// sorted order.
		int[] selectedRows = gantt.getTreeTable().getSelectedRows();
		int len = gantt.getTreeTable().getSelectedRowCount();

		boolean canDelete = true;
		boolean canCut = true;
		boolean canCopy = false;
		// Determine if the selection contains an external task.
		boolean containsExternalTask = false;
		User user = SessionManager.getInstance().getUser();
		if (!filter && len != 0) {

			// Vector of allowed operations
			boolean canIndent = true;
			boolean canOutdent = true;
			boolean canMoveUp = true;
			boolean canMoveDown = true;

			Arrays.sort(selectedRows);
			// build up tasks list
			List<Task> tasks = new LinkedList<Task>();
			for (int i = 0; i < selectedRows.length; i++) {
				Task task = (Task) gantt.getTreeTable()
						.getPathForRow(selectedRows[i]).getLastPathComponent();
				tasks.add(task);
			}
			// We remove descendents from tasks list.
			Task[] taskArray = (Task[]) tasks.toArray(new Task[0]);
			for (int i = 0; i < taskArray.length; i++) {
				Task task = taskArray[i];
				if (!task.isEmpty()) {
					canCopy = true;
				}
				// We check the user permission to delete.
				if (!Permission.canDeleteTask(user, task)) {
					canDelete = false;
					canCut = false;
				}
				// check if there is an external task in the selection
				if (task.isExternal()) {
					containsExternalTask = true;
				}
				// Descendants of another selected task are dropped, but the permission, copy and
				// external checks above still see every selected row.
				if (task.isDescendent(tasks)) {
					tasks.remove(task);
				}
			}

			// Whether the first task has a previous sibling to indent under.
			boolean canIndentToLine = false;
			if (tasks.size() > 0) {
				Task task = ((Task) tasks.get(0));
				// The project itself cannot be deleted.
				if (task.equals(project)) {
					canDelete = false;
				}

				if (!task.isEmpty() && task.getParent() != null
						&& !task.isParentSplitted()
						&& Permission.canChangeProjectStruct(user, task)) {
					Task parent = task.getParent();
					// indent OK if previous task is not empty and
					// not an external assignment
					int prevPosition = (parent.getChildIndex(task) - 1);
					for (int i = prevPosition; i >= 0; i--) {
						Task t = parent.getChildAt(i);
						if (!t.isEmpty() && !t.isExternal()) {
							// The first usable sibling above decides: if it is split or the user
							// lacks rights on it, indenting is refused even when a suitable task
							// lies further up.
							if (!t.isSplitted()
									&& Permission.canChangeProjectStruct(user,
											t)) {
								canIndentToLine = true;
							}
							break;
						}
					}
				}
			}

			for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
				Task task = it.next();
				Task parent = task.getParent();

				// We check if the parent is null (root task situation).
				// We must also forbid moving up or down splitted subtasks.
				// We check rights to change project structure
				// Only allow non empty tasks to have indent/outdent up/down
				// options
				if (task.isEmpty() || parent == null || task.isParentSplitted()
						|| !Permission.canChangeProjectStruct(user, task)
						|| !Permission.canChangeProjectStruct(user, parent)) {
					canOutdent = false;
					canIndent = false;
					canMoveUp = false;
					canMoveDown = false;
					break;
				}
				// No indent or outdent on projects.
				if (task.isProject()) {
					canOutdent = false;
					canIndent = false;
				} else if (parent.getParent() != null
						&& !Permission.canChangeProjectStruct(user,
								parent.getParent())) {
					canOutdent = false;
				}

				// Tasks directly under the displayed root cannot be outdented any further.
				canOutdent = canOutdent
						&& !parent.equals((Task) gantt.getTreeTable()
								.getTreeTableModel().getRoot());

				// We propagate.
				canMoveUp = canMoveUp && (parent.getChildIndex(task) != 0);
				canMoveDown = canMoveDown
						&& (parent.getChildIndex(task) != parent.getChildNumber() - 1);
				canIndent = canIndent && canIndentToLine;
			}

			deleteAction.setEnabled(canDelete & !containsExternalTask);
			outdentAction.setEnabled(canOutdent & !containsExternalTask);
			upAction.setEnabled(canMoveUp & !containsExternalTask);
			downAction.setEnabled(canMoveDown & !containsExternalTask);
			indentAction.setEnabled(canIndent & !containsExternalTask);
			cutAction.setEnabled(canCut & !containsExternalTask);
			copyAction.setEnabled(canCopy & !containsExternalTask);

			// We update the paste button too. It is only updated when a single
			// row is selected.
			Transferable contents = Toolkit.getDefaultToolkit()
					.getSystemClipboard().getContents(null);
			// Enable pasting from ExcelAdapter (using tab between columns)
			if (contents == null
					|| (!contents
							.isDataFlavorSupported(CustomFlavor.taskListFlavor) && !contents
							.isDataFlavorSupported(DataFlavor.stringFlavor))) {
				pasteAction.setEnabled(false);
			} else if (len == 1) {
				Task task = (Task) gantt.getTreeTable()
						.getPathForRow(gantt.getTreeTable().getSelectedRow())
						.getLastPathComponent();
				if (!task.isEmpty()) {
					pasteAction.setEnabled(!task.isParentSplitted()
							&& !containsExternalTask
							&& Permission.canChangeProjectStruct(user, task));
				} else {
					pasteAction.setEnabled(Permission.canChangeProjectStruct(user,
							project));
				}
			}
		} else {
			deleteAction.setEnabled(false);
			outdentAction.setEnabled(false);
			upAction.setEnabled(false);
			downAction.setEnabled(false);
			indentAction.setEnabled(false);
			cutAction.setEnabled(false);
			copyAction.setEnabled(false);
			pasteAction.setEnabled(false);
		}

		// Count the number of non empty tasks in the multiple selection.
		int nonEmpty = 0;
		int[] rows = gantt.getTreeTable().getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			Task task = (Task) gantt.getTreeTable().getPathForRow(rows[i])
					.getLastPathComponent();
			if (!task.isEmpty()) {
				nonEmpty++;
			}
		}

		// Handle the link and unlink buttons.
		linkAction.setEnabled(nonEmpty > 1 && !containsExternalTask);
		unlinkAction.setEnabled(nonEmpty > 1 && !containsExternalTask);

		if (!filter && len == 1) {
			Task task = (Task) gantt.getTreeTable().getPathForRow(
					gantt.getTreeTable().getSelectedRow())
					.getLastPathComponent();
			if (!task.isEmpty()) {
				// We check if we can insert a subtask.
				insertSubtaskAction.setEnabled(!task.isParentSplitted()
						&& !task.isSplitted() && !containsExternalTask
						&& Permission.canChangeProjectStruct(user, task));
			} else {
				insertSubtaskAction.setEnabled(false);
			}
			// We check that we can add a task next to the selected task.
			if (task.getParent() != null
					&& !task.isParentSplitted()
					&& Permission.canChangeProjectStruct(user, task.getParent())) {
				insertAction.setEnabled(true);
				newTaskAction.setEnabled(true);
			} else {
				newTaskAction.setEnabled(false);
				insertAction.setEnabled(false);
			}
		} else {
			insertSubtaskAction.setEnabled(false);
			insertAction.setEnabled(false);
		}

		if (len == 1) {
			Task task = (Task) gantt.getTreeTable().getPathForRow(
					gantt.getTreeTable().getSelectedRow())
					.getLastPathComponent();
			if (!task.isEmpty()) {
				gotoAction.setEnabled(true);
			} else {
				gotoAction.setEnabled(false);
			}
		} else {
			gotoAction.setEnabled(false);
		}

		// In all cases we reset the tasks of the details panel.
		List<Task> tasks = new LinkedList<Task>();
		// len comes from getSelectedRowCount and is expected to match selectedRows.length.
		for (int i = 0; i < len; i++) {
			// Get the row of the selected node.
			int line = selectedRows[i];
			tasks.add((Task) gantt.getTreeTable().getPathForRow(line)
					.getLastPathComponent());
		}
		// Update all task info fields.
		taskView.setTasks(tasks);
	}

	/**
	 * Print the gantt chart.
	 * 
	 * @see java.awt.print.Printable#print(java.awt.Graphics,
	 *      java.awt.print.PageFormat, int)
	 */
	public int print(final Graphics graphics, final PageFormat pageFormat,
			final int pageIndex) throws PrinterException {
		return gantt.print(graphics, pageFormat, pageIndex);
	}

	/**
	 * @see com.raltalin.jpm.print.CustomPageable#getNumberOfPages()
	 */
	public int getNumberOfPages() {
		return gantt.getNumberOfPages();
	}

	/**
	 * @see com.raltalin.jpm.print.CustomPageable#getPageFormat(int)
	 */
	public PageFormat getPageFormat(int pageIndex)
			throws IndexOutOfBoundsException {
		return gantt.getPageFormat(pageIndex);
	}

	/**
	 * @see com.raltalin.jpm.print.CustomPageable#getPrintable(int)
	 */
	public Printable getPrintable(int pageIndex)
			throws IndexOutOfBoundsException {
		return gantt.getPrintable(pageIndex);
	}

	/**
	 * @see com.raltalin.jpm.print.CustomPageable#getHorizontalNumberOfPages()
	 */
	public int getHorizontalNumberOfPages() {
		return gantt.getHorizontalNumberOfPages();
	}

	/**
	 * @see com.raltalin.jpm.print.CustomPageable#getVerticalNumberOfPages()
	 */
	public int getVerticalNumberOfPages() {
		return gantt.getVerticalNumberOfPages();
	}

	/**
	 * Gets the task view.
	 * 
	 * @return The task view.
	 */
	public JTaskView getTaskView() {
		return taskView;
	}

	/**
	 * Gets the details button.
	 * 
	 * @return The details button.
	 */
	public JToggleButton getInfoButton() {
		return infoButton;
	}

	/**
	 * Goto to a task programatically.
	 * 
	 * @param task
	 *            The task to go to.
	 */
	public void gotoTask(Task task) {
		gotoAction.gotoTask(task);
	}

	/**
	 * Gets the split panel.
	 * 
	 * @return The split panel.
	 */
	public JSplitPane getSplitPane() {
		return splitPane;
	}

	/**
	 * Update the info and leveling buttons to reflect whether the split panes
	 * are visible or not, and install the matching time scale manager.
	 */
	public void updateInfoButtons() {
		// toggle the infoButton.
		infoButton.setSelected(taskView.isVisible());
		// toggle the infoItem.
		infoItem.setSelected(taskView.isVisible());
		// toggle the levelingButton.
		levelingButton.setSelected(resourceSheetView.isVisible());

		// get the current time scale manager.
		TimeScaleManager tm = gantt.getArea().getTimeScaleManager();

		// we create the empty manager.
		TimeScaleManager newManager;

		// we choose the manager to use
		if (resourceSheetView.isVisible()) {
			// create the new manager.
			newManager = new SheetScaleManager(tm);
		} else {
			// create the new manager.
			newManager = new GanttScaleManager(tm);
		}

		// Replace the time scale managers of the gantt, the resource sheet
		// and the zoom buttons.
		gantt.getArea().setTimeScaleManager(newManager);
		resourceSheetView
			.getResourceSheet()
			.getArea()
			.setTimeScaleManager(newManager);
		zoomInButton.setScaleManager(newManager);
		zoomOutButton.setScaleManager(newManager);		
	}
	/**
	 * Get the show critical path JToggleButton object.
	 * @return the JToggleButton.
	 */
    public JToggleButton getShowCriticalPathButton() {
        return showCriticalPathButton;
    }
      
    /**
	 * Gets the leveling split panel.
	 * 
	 * @return The leveling split panel.
	 */
	public JSplitPane getLevelingSplitPane() {
		return levelingSplitPane;
	}
	
	/**
	 * Gets the print size.
	 * 
	 * @return The print size.
	 */
	public Dimension getPrintSize() {
		return gantt.getPrintSize();
	}

	/**
	 * Gets the break button.
	 * 
	 * @return The break button.
	 */
	public JButton getBreakButton() {
		return breakButton;
	}

	/**
	 * Gets the catch up action.
	 * 
	 * @return The catch up action.
	 */
	public Action getCatchUpAction() {
		return catchUpAction;
	}

	/**
	 * Gets the insert task button.
	 * 
	 * @return The insert task button.
	 */
	public JButton getInsertTaskButton() {
		return insertTaskButton;
	}
	
	public JProjectViewResourceSheet getResourceSheetView() {
		return resourceSheetView;
	}

	/**
	 * The focus on a task action.
	 */
	class GotoAction extends AbstractAction {
		/**
		 * Define the serial ID.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * GotoAction constructor.
		 * 
		 * @param name
		 *            The name.
		 * @param icon
		 *            The icon.
		 */
		public GotoAction(String name, Icon icon) {
			super(name, icon);
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(final ActionEvent e) {
			// Only acts for a single selection; it scrolls the chart to the task's start date and
			// leaves the selection alone.
			if (gantt.getTreeTable().getSelectedRowCount() == 1) {
				int line = gantt.getTreeTable().getSelectedRow();
				Task task = (Task) gantt.getTreeTable().getPathForRow(line)
						.getLastPathComponent();
				gantt.getArea().getTimeScaleManager()
						.focusOnDate(task.getStartDate());
			}
		}

		/**
		 * Jump to a specific task.
		 * 
		 * @param task
		 *            The task.
		 */
		public void gotoTask(Task task) {
			gantt.getArea().getTimeScaleManager()
					.focusOnDate(task.getStartDate());
		}
	}

    /**
     * Selects in the gantt the task of the assignment selected in the
     * resource sheet.
     */
    class GotoTaskAction extends AbstractAction {
        /**
         * Define the serial ID.
         */
        private static final long serialVersionUID = 1L;
        
        /**
         * GotoTaskAction constructor.
         * @param name the name.
         * @param icon the icon.
         */
        public GotoTaskAction(String name, Icon icon) {
            super(name, icon);
        }
        
        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(final ActionEvent e) {
            if (resourceSheetView.getResourceSheet().getTreeTable().getSelectedRowCount() == 1) {
                int line = resourceSheetView.getResourceSheet().getTreeTable().getSelectedRow();
                // Retrieve the selected path.
                TreePath sPath = resourceSheetView.getResourceSheet().getTreeTable().getPathForRow(line);               
                Object lastComp = sPath.getLastPathComponent();
                if(lastComp instanceof Assignment) {
                	Assignment a = (Assignment) lastComp;
					Task task = a.getTask();
					// We check if we need to change the current workspace.
					if (!task.getProjectTask()
							.equals(JProjectViewGantt.this.project)
							&& !task.getProjectTask().isDescendent(
									JProjectViewGantt.this.project))
					{
						// We set the current workspace.
						SwingCommon.getApplication().getWorkspace().getJProject()
								.setCurrentProject(
												JProjectViewGantt.this.project
														.getCompany()
														.getRootTask());
							//  make sure we expand the resource sheet.
							resourceSheetView.getResourceSheet().getTreeTable()
								.expandPath(sPath);
							// make sure the node is visible.
							resourceSheetView.getResourceSheet().getTreeTable()
								.scrollPathToVisible(sPath);
							// select the corresponding node.
							resourceSheetView.getResourceSheet().getTreeTable()
							.getTreeSelectionModel().setSelectionPath(sPath);
							
						resourceSheetView.getResourceSheet().revalidate();
						gantt.revalidate();
					}
					// We get the path.
					if (task.isFilter()) {
						resetFilter();
					}
					TreePath path = new TreePath(task.getPath(
									JProjectViewGantt.this.project).toArray());
					// We scroll it visible.
					gantt.getTreeTable().scrollPathToVisible(path);
					// We select it.
					gantt.getTreeTable().getTreeSelectionModel()
							.setSelectionPath(path);
                }
            }
        }
    }
}
