/*
 * Shows the company's projects as rows of a portfolio table, with a details panel for the selected
 * project in a vertical split below it. Each project row is a child of the current project root,
 * reached with getProjectChildAt(row). The insert, delete, move, cut, copy, paste, set-current and
 * details actions are built in setPopup. They are reached through the toolbar, keyboard bindings
 * and a right-click menu. Editing actions set BLOCK_UPDATE while they change the task tree, record
 * an undoable compound edit, reschedule and then call updateToolbar. updateDetailsAndToolbar
 * enables actions from the selection, user rights and clipboard contents. Printing and paging go
 * to the table.
 */
package com.raltalin.jpm.ui.component.view;

import static com.raltalin.jpm.i18n.I18nTexts.I18N_ACTIONS;
import static com.raltalin.jpm.i18n.I18nTexts.I18N_RP;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.LimitsCheck;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.JProject;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.action.CustomFlavor;
import com.raltalin.jpm.ui.action.TaskSelection;
import com.raltalin.jpm.ui.component.JCorner;
import com.raltalin.jpm.ui.component.JProjectDetailView;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.treetablechart.JPortfolioTable;
import com.raltalin.jpm.undo.CompanyCurrentProjectEdit;
import com.raltalin.jpm.undo.DeleteEmptyTasksEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.ProjectInsertEdit;
import com.raltalin.jpm.undo.TaskConstraintEdit;
import com.raltalin.jpm.undo.TaskDownEdit;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.TableColumn;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

import org.jdesktop.swingx.decorator.SortOrder;

/**
 * View with project list.
 *
 */
public class JProjectViewPortfolio extends JProjectView implements CustomPageable {
    /** Serial ID. */
    private static final long serialVersionUID = 1L;

    /** Table of projects. */    
    private JPortfolioTable eps;

    /** Details panel. */
    private JProjectDetailView projectDetailsView;

    /** Row header. */
    private JRowHeader rowHeader;

    /** Split pane. */
    private JSplitPane splitPane;   
    
    /** Insert project action. */
    private Action insertAction;
    
    /** Delete project action. */
    private Action deleteAction;
    
    /** Move up action. */
    private Action upAction;
    
    /** Move down action. */
    private Action downAction;

    /** Cut action. */
    private Action cutAction;
    
    /** Copy action. */
    private Action copyAction;
    
    /** Paste action. */
    private Action pasteAction;
    
    /** Set as current project action */
    private Action setCurrentProjectAction;
        
    /** Details action. */
    private Action detailsAction;
        
    /** Popup. */
    private JPopupMenu popupMenu;

    /** Info button. */
    private JToggleButton infoButton;

    /** Info item. */
    private JCheckBoxMenuItem infoItem;    
        
    /**
     * Create the EPS panel.
     * 
     * @return the panel
     */
    private JPanel createContentsEPS() {
        // Panel.
        JPanel panelEPS = new JPanel();
        // Builds the upper half of the split: the portfolio table inside a scroll pane with a row
        // header, laid out with GridBagLayout so it takes all the panel's space.
        GridBagLayout gridBagLayout = new GridBagLayout();
        panelEPS.setLayout(gridBagLayout);
        
        Insets insets = new Insets(0, 0, 0, 0);

        // The table keeps a reference back to this view.
        eps = new JPortfolioTable();
        eps.setProjectView(this);
        // Adjusting events are skipped, so a drag-selection over several rows refreshes the
        // toolbar once, when the selection settles, not once per row passed.
        eps.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    updateToolbar();
                }
            }
        });

        final JScrollPane sp = new JScrollPane(eps);
        // The viewport takes the table's background, so the empty area below the last row matches
        // the rows instead of showing the default panel colour.
        sp.getViewport().setBackground(eps.getBackground());        
        
        // The row header follows the table's rows; setProject later gives it the table's current
        // model so the two stay aligned.
        rowHeader = new JRowHeader(//
                eps);
        sp.setRowHeaderView(rowHeader);
          
        // Both left corners get a JCorner, so no bare gap shows where the row header meets the
        // column header or the horizontal scroll bar.
        sp.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new JCorner());
        sp.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, new JCorner());
        // Weights of 1.0 in both directions with fill BOTH make the scroll pane grow with the
        // panel; the 9 is the internal horizontal padding (ipadx) and the insets are zero.
        panelEPS.add(sp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, insets, 9, 0));
        
        return panelEPS;
    }

    /**
     * Create view.
     *
     * @return component
     */
    protected JPanel createContents() {
        // Arguments are evaluated left to right, so createContentsEPS builds the table before
        // createContentsTask assigns projectDetailsView, which the setTask call below needs to be
        // non-null.
        JPanel panel = new JPanel(new BorderLayout());
        popupMenu = new JPopupMenu();

        splitPane 	 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
        					  createContentsEPS(),
                			  createContentsTask());
        // With a resize weight of 0.8, 80 percent of any extra height goes to the project table
        // and 20 percent to the details panel.
        splitPane.setResizeWeight(0.8);
        splitPane.setDividerSize(5);
        splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        panel.add(splitPane, BorderLayout.CENTER);
        // The details panel starts with no task; a project is shown only after
        // updateDetailsAndToolbar finds exactly one selected row.
        projectDetailsView.setTask(null, undoManager);
        return panel;
    }

    /**
     * Details panel.
     *
     * @return panel
     */
    private JPanel createContentsTask() {
    	// The details panel is created hidden and empty; detailsAction and showInfo are the places
    	// that make it visible.
    	projectDetailsView = new JProjectDetailView();
    	projectDetailsView.setVisible(false);
    	projectDetailsView.setTask(null, undoManager);
        return projectDetailsView;
    }

    /**
     * Show info.
     */
    public void showInfo() {
    	// infoButton is assigned only in createToolBar, so this must run after the toolbar has
    	// been built.
    	projectDetailsView.setVisible(true);
        infoButton.setSelected(true);
    }
    
    /* (non-Javadoc)
     * @see com.raltalin.jpm.ui.component.view.JProjectView#setProject(com.raltalin.jpm.core.Task, boolean, javax.swing.undo.UndoManager)
     */
    public void setProject(final Task project, final boolean doLayout, final UndoManager undoManager) {
    	// The base view takes the project first; then the table reloads from it, and the row
    	// header is pointed at the table's model, which may be a new model after the reload.
    	super.setProject(project, doLayout, undoManager);
        eps.setProject(project, undoManager);
        rowHeader.setTableModel(eps.getModel());
    }    

    /**
     * Return the EPS table
     * 
     * @return the table
     */
    public JPortfolioTable getEps() {
    	return eps;
    }
    
    /**
     * Set popup menu.
     */
    private void setPopup() {
        /* key stroke for delete action */
        final KeyStroke keyStrokeDelete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        
        /* key stroke for move up action */
        final KeyStroke keyStrokeUp;
        // Each shortcut uses the Meta (command) modifier on macOS and Ctrl elsewhere; the same
        // strokes go into the input map and onto the menu items, so key and menu behaviour match.
        if (SystemUtilities.isOSMac()) {
        	keyStrokeUp = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.META_DOWN_MASK);
        } else {
        	keyStrokeUp = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK);
        }

        /* key stroke for move down action */
        final KeyStroke keyStrokeDown;
        if (SystemUtilities.isOSMac()) {
        	keyStrokeDown = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.META_DOWN_MASK);
        } else {
        	keyStrokeDown = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
        }

        /* key stroke for cut action */
        final KeyStroke keyStrokeCut;
        if (SystemUtilities.isOSMac()) {
        	keyStrokeCut = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK);
        } else {
        	keyStrokeCut = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
        }
        
        /* key stroke for copy action */
        final KeyStroke keyStrokeCopy;
        if (SystemUtilities.isOSMac()) {
        	keyStrokeCopy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK);
        } else {
        	keyStrokeCopy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
        }

        /* key stroke for paste action */
        final KeyStroke keyStrokePaste;
        if (SystemUtilities.isOSMac()) {
        	keyStrokePaste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK);
        } else {
        	keyStrokePaste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        }

        /* key stroke for details action */
        final KeyStroke keyStrokeDetails;
        if (SystemUtilities.isOSMac()) {
        	keyStrokeDetails = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.META_DOWN_MASK);
        } else {
        	keyStrokeDetails = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);
        }
                
        // Appends a new project at the end of the company's project list, names it from the
        // workspace project counter and gives it a start-no-earlier-than constraint at the first
        // calendar time of today.
        insertAction = new AbstractAction(I18N_ACTIONS.getString("project.new")) {
            
        	private static final long serialVersionUID = 1L;

            public void actionPerformed(final ActionEvent e) {
                final Task newTask;
                CompoundEdit compoundEdit;
                final JProject projectToAddTo;
    
                // BLOCK_UPDATE is set while the tree is being changed, and the finally block
                // always clears it again and refreshes the toolbar, even if an exception escapes.
                BLOCK_UPDATE = true;
                try {
                    // new activity.
                    projectToAddTo = SwingCommon.getApplication().getWorkspace().getJProject();
                    newTask = new Task(//
                            project.getCompany().getIdGenerator().getNewId(),// 
                            I18N_RP.getString("project") + " " + projectToAddTo.getProjectNo(),//
                            project.getCompany().getTimeZone());
                    projectToAddTo.setProjectNo(projectToAddTo.getProjectNo() + 1);
                    newTask.setCalendar(project.getCalendar());
    
                    // This compound edit collects every change made by the insert so that one undo
                    // reverses the whole insert.
                    compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(project);
                    // The insert position is the current child count, which is the index the new
                    // project gets when addChild appends it, so undo and redo use the same slot.
                    final ProjectInsertEdit addActivityEdit = new ProjectInsertEdit(project, //
                            newTask, //
                            project.getProjectChildNumber(),//
                            "02-10-2009 12:44:03");
                    project.addChild(newTask, false);
    
                    final User user = SessionManager.getInstance().getUser();
                    // When a session user exists, that user becomes the new project's manager;
                    // with no user the project has no manager assigned here.
                    if (user != null) {
                        newTask.assignProjectManager(user);
                    }
                    compoundEdit.addEdit(addActivityEdit);
                    
                    // The compound edit is fired while still open, so the constraint edit added
                    // after this line becomes part of the same undo step; end() closes it only
                    // afterwards.
                    final UndoableEditEvent editEvent = new UndoableEditEvent(this, compoundEdit);
                    fireUndoableEditHappened(editEvent);
                    
                    // set default constraint (calendar start)
                    final Calendar calendar = Calendar.getInstance(newTask.getCompany().getTimeZone());
                    // The calendar is set to the start of today in the company time zone.
                    // getFirstTime of the task's own calendar is then applied to it, with
                    // Long.MAX_VALUE as the limit, and the result becomes the constraint date.
                    calendar.setTimeInMillis(CalendarManager.getDayStartTime(calendar));
                    newTask.getUsedCalendar().getFirstTime(calendar, true, Long.MAX_VALUE);
                    
                    final SNET newConstraint = new SNET(calendar.getTime());
                    // The old constraint is recorded before setConstraint replaces it, so undo can
                    // restore it.
                    compoundEdit.addEdit(new TaskConstraintEdit(newTask, newTask.getConstraint(), newConstraint, "09/11/09 12:37:10"));
                    newTask.setConstraint(newConstraint);

                    compoundEdit.end();
                    
                    // The whole tree is rescheduled, so dates that depend on the new constraint
                    // are updated before the table repaints.
                    TaskPlanner.rescheduleTree(project);
                    // Selection is deferred to a later event so the table has picked up the new
                    // row; the last row is the project that was just appended.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            eps.setRowSelectionInterval(eps.getRowCount()-1, eps.getRowCount()-1);
                        }
                    });
                } finally {
                    BLOCK_UPDATE = false;
                    updateToolbar();
                }
            }            
        };
        
        // Deletes every selected project in one undoable step and then reselects the row that now
        // sits where the deleted block began.
        deleteAction = new AbstractAction(null, new ImageIcon(getClass().getResource(//
                "/com/raltalin/jpm/ui/images/delete.png"))) {
         
        	private static final long serialVersionUID = 1L;
			public void actionPerformed(final ActionEvent e) {
                // The current sort column and order are saved, and the sort is cleared, so view
                // rows equal model indices for getProjectChildAt; they are put back at the end.
                TableColumn sortedColumn = eps.getSortedColumn();
                SortOrder sortOrder = null;
                Object id = null;
                if (sortedColumn != null) {
                    sortOrder = eps.getSortOrder(eps.getSortedColumn().getIdentifier());
                    id = sortedColumn.getIdentifier();
                }
                eps.resetSortOrder();
                
                // Selected rows are reported in ascending order, so the last entry is the highest
                // selected row.
                int[] rows = eps.getSelectedRows();
                int lastRow = rows.length;
                lastRow = rows[lastRow-1];
            	
                BLOCK_UPDATE = true;

                try {
                    // Tasks are collected before any deletion, because removing a child shifts the
                    // indices of the rows after it.
                    final List<Task> tasksToDelete = new LinkedList<Task>();
                    for (int i = 0; i < rows.length; i++) {
                        final int row = rows[i];
                        tasksToDelete.add(project.getProjectChildAt(row));
                    }
                    final CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(project);
                    for (final Task task : tasksToDelete) {
                        // After each deletion, the parent's now-empty tasks are removed too, and
                        // that removal is recorded so undo brings them back.
                        UndoHandler.deleteTask(task, compoundEdit);
                        final List<Task> emptyTasks = task.getParent().removeEmptyTasks();
                        compoundEdit.addEdit(new DeleteEmptyTasksEdit(task.getParent(), emptyTasks, "15-09-09 12:37:00"));
                    }
                    TaskPlanner.rescheduleTree(project);
                    compoundEdit.end();

                    final UndoableEditEvent editEvent = new UndoableEditEvent(this, compoundEdit);
                    fireUndoableEditHappened(editEvent);

                    // Worked example: with rows 2, 3 and 4 selected out of 10, row = 4 - 3 + 1 =
                    // 2, which now holds the project that followed the deleted block.
                    int row = lastRow - rows.length + 1;
                    
                    // When that row is past the end of the table (the deleted rows reached the
                    // end), the selection steps back one row to stay on a row that still exists.
                    if (row == eps.getRowCount()) {
                    	row--;
                    }
                    
                    // No selection is set when the last project was deleted, since there would be
                    // no row to select.
                    if (project.getProjectChildNumber() > 0) {
                    	eps.setRowSelectionInterval(row, row);
                    }
                    
                    // The saved sort is restored only if a column was sorted before the delete.
                    if (sortedColumn != null) {
                    	eps.setSortOrder(id, sortOrder);
                    }
                    
                } finally {
                    BLOCK_UPDATE = false;
                    updateToolbar();
                }
            }
        };
        deleteAction.putValue(Action.SHORT_DESCRIPTION, I18N_ACTIONS.getString("project.delete"));
        deleteAction.putValue(Action.ACCELERATOR_KEY, keyStrokeDelete);
        
        // Moves each selected project one place up among its siblings as one undoable step and
        // keeps the moved block selected.
        upAction = new AbstractAction(null, new ImageIcon(getClass().getResource(//
                "/com/raltalin/jpm/ui/images/up.png"))) {            
            
        	private static final long serialVersionUID = 1L;
            public void actionPerformed(final ActionEvent e) {
                int[] rows = eps.getSelectedRows();

                BLOCK_UPDATE = true;
                try {
                    // A plain compound edit is used here; unlike insert or delete, no reschedule
                    // edit is attached to it.
                    final CompoundEdit compoundEdit = new ExtendedCompoundEdit();
                    final List<Task> tasksToMove = new LinkedList<Task>();
                    for (int i = 0; i < rows.length; i++) {
                        final int row = rows[i];
                        tasksToMove.add(project.getProjectChildAt(row));
                    }

                    // The loop walks a copy of the list, because tasks are removed from the list
                    // while it is being iterated. Each task for which isDescendent returns true
                    // against the selection list is removed.
                    final Task[] allActivities = tasksToMove.toArray(new Task[0]);
                    for (int i = 0; i < allActivities.length; i++) {
                        final Task task = allActivities[i];
                        if (task.isDescendent(tasksToMove)) {
                            tasksToMove.remove(task);
                        }
                    }

                    // Tasks move in top-to-bottom order: with rows 3 and 4 selected, row 3 goes to
                    // 2 first, freeing 3 for the second task, so the pair keeps its order. The
                    // edit is built before moveUp so it records the position before the move.
                    for (final Task task : tasksToMove) {
                        final TaskUpEdit activityUpEdit = new TaskUpEdit(task, "01-10-2009 17:25:00");
                        task.moveUp();
                        compoundEdit.addEdit(activityUpEdit);
                    }

                    compoundEdit.end();

                    final UndoableEditEvent editEvent = new UndoableEditEvent(this, compoundEdit);
                    fireUndoableEditHappened(editEvent);
                    // The selection spans from the first to the last selected task at their new
                    // indices; after the example move that is rows 2 to 3.
                    eps.setRowSelectionInterval(project.getProjectChildIndex(allActivities[0]), project.getProjectChildIndex(allActivities[allActivities.length-1]));
                } finally {
                    BLOCK_UPDATE = false;
                    updateToolbar();
                }
            }
        };        
        // The tooltip is HTML so the arrow entity renders; the Mac text shows the command-key
        // glyph and the others show Ctrl.
        String toolbarLabel = "<html>";
        if (SystemUtilities.isOSMac()) {
        	toolbarLabel += I18N_ACTIONS.getString("move.up") + " (&#8984;&uarr;)";
        } else {
        	toolbarLabel += I18N_ACTIONS.getString("move.up") + " (Ctrl-&uarr;)";
        }
        toolbarLabel += "</html>";
        
        upAction.putValue(Action.SHORT_DESCRIPTION, toolbarLabel);        
        upAction.putValue(Action.ACCELERATOR_KEY, keyStrokeUp);
        // Moves each selected project one place down as one undoable step, using the same
        // filtering as the up action.
        downAction = new AbstractAction(null, new ImageIcon(getClass().getResource(//
                "/com/raltalin/jpm/ui/images/down.png"))) {
            
        	private static final long serialVersionUID = 1L;

			public void actionPerformed(final ActionEvent e) {
                int[] rows = eps.getSelectedRows();

                BLOCK_UPDATE = true;
                try {
                    final CompoundEdit compoundEdit = new ExtendedCompoundEdit();
                    final List<Task> activitiesToMove = new LinkedList<Task>();
                    for (int i = 0; i < rows.length; i++) {
                        final int row = rows[i];
                        activitiesToMove.add(project.getProjectChildAt(row));
                    }

                    final Task[] allActivities = activitiesToMove.toArray(new Task[0]);
                    for (int i = 0; i < allActivities.length; i++) {
                        final Task task = allActivities[i];
                        if (task.isDescendent(activitiesToMove)) {
                            activitiesToMove.remove(task);
                        }
                    }

                    final Task[] activitiesToMoveArray = activitiesToMove.toArray(new Task[0]);
                    
                    // The loop runs bottom to top: with rows 3 and 4 selected, row 4 goes to 5
                    // first, then row 3 goes to 4. Top to bottom would swap the two selected tasks
                    // with each other.
                    for (int i = activitiesToMoveArray.length - 1; i >= 0; i--) {
                        final Task task = activitiesToMoveArray[i];
                        final TaskDownEdit activityDownEdit = new TaskDownEdit(task, "02-10-2009 13:29:00");
                        task.moveDown();
                        compoundEdit.addEdit(activityDownEdit);
                    }

                    compoundEdit.end();

                    final UndoableEditEvent editEvent = new UndoableEditEvent(this, compoundEdit);
                    fireUndoableEditHappened(editEvent);
                    // Unlike the up action, the new selection is taken from the filtered array, so
                    // only tasks that actually moved define the span.
                    eps.setRowSelectionInterval(project.getProjectChildIndex(activitiesToMoveArray[0]),
                                project.getProjectChildIndex(activitiesToMoveArray[activitiesToMoveArray.length-1]));
                } finally {
                    BLOCK_UPDATE = false;
                    updateToolbar();
                }
            }
        };        
        toolbarLabel = "<html>";
        if (SystemUtilities.isOSMac()) {
        	toolbarLabel += I18N_ACTIONS.getString("move.down") + " (&#8984;&darr;)";
        } else {
        	toolbarLabel += I18N_ACTIONS.getString("move.down") + " (Ctrl-&darr;)";
        }
        toolbarLabel += "</html>";
        
        downAction.putValue(Action.SHORT_DESCRIPTION, toolbarLabel);        
        downAction.putValue(Action.ACCELERATOR_KEY, keyStrokeDown);
        // Copies the selected non-empty projects to the system clipboard, deletes them in one
        // undoable step, and then restores the sort.
        cutAction = new AbstractAction(null, //
                new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/cut.png"))) {
            
			private static final long serialVersionUID = 1L;

			public void actionPerformed(final ActionEvent e) {
                TableColumn sortedColumn = eps.getSortedColumn();
                SortOrder sortOrder = null;
                Object id = null;
                if (sortedColumn != null) {
                    sortOrder = eps.getSortOrder(eps.getSortedColumn().getIdentifier());
                    id = sortedColumn.getIdentifier();
                }
                eps.resetSortOrder();
                
                // Rows are sorted so the clipboard holds projects in table order.
                int[] rows = eps.getSelectedRows();
                if (eps.getSelectedRowCount() == 0) {
                    return;
                }
                Arrays.sort(rows);
                
                
            	final List<Task> projectsToCopy = new LinkedList<Task>();
				final CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(project);
           
                for (int i = 0; i < rows.length; i++) {
                    final int row = rows[i];
                    final Task task = project.getProjectChildAt(row);
					// Empty projects are skipped, so a selection made only of empty rows puts an
					// empty list on the clipboard and deletes nothing.
					if (task.isEmpty()) {
						continue;
					}
					projectsToCopy.add(task);
				}
                
                	// Each project for which isDescendent reports true against the list is
                	// dropped, so only the remaining projects are cloned and deleted.
                	final Task[] allProjects = projectsToCopy.toArray(new Task[0]);
                    for (int i = 0; i < allProjects.length; i++) {
                        final Task task = allProjects[i];
                        if (task.isDescendent(projectsToCopy)) {
                            projectsToCopy.remove(task);
                        }
                    }

                    //copy
                    final List<Task> tasksCopy = Task.cloneTasks(projectsToCopy, project.getCompany().getIdGenerator(), false);
                    
                    // The clipboard gets two forms at once: cloned tasks with new company ids for
                    // pasting inside the application, and a text rendering of the table from
                    // ExcelAdapter for other programs.
                    final TaskSelection ts = new TaskSelection(tasksCopy, ExcelAdapter.projectsToString(eps));
                    final java.awt.datatransfer.Clipboard cl = Toolkit.getDefaultToolkit().getSystemClipboard();
                    // No clipboard owner is given, so this view gets no callback when another
                    // program replaces the contents.
                    cl.setContents(ts, null);
                
                    //delete
                    BLOCK_UPDATE = true;
                    try {
                        // The originals are deleted only after the clones are on the clipboard.
                        // Each deletion also removes the parent's empty tasks under an undoable
                        // edit, as in delete.
                        for (final Task task : projectsToCopy) {
                            UndoHandler.deleteTask(task, compoundEdit);
                            final List<Task> emptyTasks = task.getParent().removeEmptyTasks();
                            compoundEdit.addEdit(new DeleteEmptyTasksEdit(task.getParent(), emptyTasks, "15-09-09 12:37:01"));
                        }
                        TaskPlanner.rescheduleTree(project);
                        compoundEdit.end();

                        final UndoableEditEvent editEvent = new UndoableEditEvent(this, compoundEdit);
                        fireUndoableEditHappened(editEvent);
                        // Each cut project's index, as getProjectChildIndex reports it after the
                        // delete, is added to the selection. The view then scrolls to the last
                        // index found.
                        int start = 0;
                        for (int i = 0; i < allProjects.length; i++) {
                            final Task task = allProjects[i];
                            start = project.getProjectChildIndex(task);
                        	eps.getSelectionModel().addSelectionInterval(start, start);
                        }
                        eps.scrollRowToVisible(start);
                        
                        if (sortedColumn != null) {
                        	eps.setSortOrder(id, sortOrder);
                        }
                        

                    } finally {
                        BLOCK_UPDATE = false;
                        updateToolbar();
                    }
                
            }
        };
        
        cutAction.putValue(Action.SHORT_DESCRIPTION, I18N_ACTIONS.getString("cut"));
        cutAction.putValue(Action.ACCELERATOR_KEY, keyStrokeCut);

        // Puts clones of the selected non-empty projects on the system clipboard, in table order,
        // without changing the tree and without an undo edit.
        copyAction = new AbstractAction(null, //
                new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/copy.png"))) {
            
			private static final long serialVersionUID = 1L;

			public void actionPerformed(final ActionEvent e) {
                // With nothing selected the action returns before BLOCK_UPDATE is touched, so no
                // toolbar refresh follows.
                if (eps.getSelectedRowCount() == 0) {
                    return;
                }

                BLOCK_UPDATE = true;

                try {
                     //copy
                    final int[] rowsCopy = eps.getSelectedRows();
                    // Sorting keeps table order, and empty rows are filtered out just as in cut,
                    // so copy and cut give the same clipboard content for the same selection.
                    Arrays.sort(rowsCopy);
                    final List<Task> projectsToCopy = new LinkedList<Task>();

                    for (int i = 0; i < rowsCopy.length; i++) {
                        final int row = rowsCopy[i];
                        final Task task = project.getProjectChildAt(row);
    					if (task.isEmpty()) {
    						continue;
    					}
    					projectsToCopy.add(task);
    				}
                    
                	final Task[] allProjects = projectsToCopy.toArray(new Task[0]);
                    for (int i = 0; i < allProjects.length; i++) {
                        final Task task = allProjects[i];
                        if (task.isDescendent(projectsToCopy)) {
                            projectsToCopy.remove(task);
                        }
                    }
                    
                    // Clones get fresh ids from the company's generator, so pasting them later
                    // cannot collide with the originals.
                    final List<Task> tasksCopy = Task.cloneTasks(projectsToCopy, project.getCompany().getIdGenerator(), false);
                    final TaskSelection ts = new TaskSelection(tasksCopy, ExcelAdapter.projectsToString(eps));
                    final java.awt.datatransfer.Clipboard cl = Toolkit.getDefaultToolkit().getSystemClipboard();
                    cl.setContents(ts, null);
                } finally {
                    BLOCK_UPDATE = false;
                    updateToolbar();
                }
            }
        };
        copyAction.putValue(Action.SHORT_DESCRIPTION, I18N_ACTIONS.getString("copy"));
        copyAction.putValue(Action.ACCELERATOR_KEY, keyStrokeCopy);

        // Inserts clipboard projects into the selected project's parent, just before the selected
        // project. Plain text is handed to ExcelAdapter instead.
        pasteAction = new AbstractAction(null, //
                new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/paste.png"))) {
            
			private static final long serialVersionUID = 1L;

			@SuppressWarnings("unchecked")
			public void actionPerformed(final ActionEvent e) {
                // Paste needs a selected row, because the insert position comes from it.
                if (eps.getSelectedRowCount() == 0) {
                    return;
                }

                BLOCK_UPDATE = true;
                
                try {
                    final CompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(project);
                    // The insert index is the selected task's index in its parent; it grows by one
                    // after each pasted task, so pasted projects keep their clipboard order ahead
                    // of the selected one.
                    final int row = eps.getSelectedRow();
                    final Task task = project.getProjectChildAt(row);
                    Task parent = task.getParent();
                    int activityIndexInParent = parent.getChildIndex(task);
                    
                    // The clipboard is read here, when the action runs, so the content pasted is
                    // what is on the clipboard at that moment.
                    final Transferable tc = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
                    try {
                        if ((tc != null) && tc.isDataFlavorSupported(CustomFlavor.taskListFlavor)) {
                        	
                            // The clipboard list is cloned twice. temp, cloned with the true flag,
                            // is what gets inserted. pasteCopy, cloned from temp with the false
                            // flag, is what each TaskPasteSerializableEdit keeps. The counter i
                            // pairs them one to one.
                            final List<Task> paste = (List<Task>) tc.getTransferData(CustomFlavor.taskListFlavor);
                            final List<Task> temp = Task.cloneTasks(paste, project.getCompany()
                                    .getIdGenerator(), true);
                            final List<Task> pasteCopy = Task.cloneTasks(temp, project.getCompany()
                                    .getIdGenerator(), false);
                            
                            int i = 0;
                            for (final Task task2 : temp) {         
                                // The trial and licence limits hold for each pasted project;
                                // the ones pasted before a refused one stay.
                                if (!LimitsCheck.getLimitsCheck().canAddNewTask(project.getCompany(), task2)) {
                                    break;
                                }
                                // For each pasted project, UndoHandler records the insert, the
                                // serializable paste edit is added, assignments are re-bound to
                                // this company, and only then is the task placed in the parent.
                                UndoHandler.insertTask(parent, task2, activityIndexInParent, compoundEdit);
                                compoundEdit.addEdit(new TaskPasteSerializableEdit(parent, pasteCopy.get(i++), activityIndexInParent, "16-09-2010 13:52:02"));
                                task2.updateClonedAssignments(project.getCompany());
                                parent.addChild(activityIndexInParent, task2);
                                activityIndexInParent++;
                                // The same selected row index is added on each pass, so the
                                // selection stays on the row that was selected when paste began.
                                eps.getSelectionModel().addSelectionInterval(row, row);
                            }
                            parent.setDirty(true, false);
                            // Rescheduling starts at the company root, not at the current project,
                            // so dependencies across the whole company are recomputed.
                            TaskPlanner.rescheduleTree(task.getCompany().getRootTask());
                            compoundEdit.end();
                            final UndoableEditEvent editEvent = new UndoableEditEvent(this, compoundEdit);
                            fireUndoableEditHappened(editEvent);
                        } else if (tc.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                            String insert = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferData(DataFlavor.stringFlavor);
                            ExcelAdapter.stringToProjects(eps, insert);
                        }
                    } catch (final UnsupportedFlavorException e2) {
                        // Flavor and I/O failures while reading the clipboard are logged and
                        // printed, and the action ends normally through the finally block.
                        LOGGER.logException("Error:", e2);
                        e2.printStackTrace();
                    } catch (final IOException e2) {
                        LOGGER.logException("Error:", e2);
                        e2.printStackTrace();
                    }
                } finally {
                    BLOCK_UPDATE = false;
                    updateToolbar();
                }
            }
        };
        pasteAction.putValue(Action.SHORT_DESCRIPTION, I18N_ACTIONS.getString("paste"));
        pasteAction.putValue(Action.ACCELERATOR_KEY, keyStrokePaste);

        // Makes the selected project the company's current project as an undoable edit, and
        // reloads custom field names around the switch.
        setCurrentProjectAction = new AbstractAction(null, //
                new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/currentProject.png"))) {
            
			private static final long serialVersionUID = 1L;

			public void actionPerformed(final ActionEvent e) {
				// Custom field names are reset and the UI settings stored before the switch, so
				// they belong to the project being left.
				project.getCompany().getFieldManager().resetCustomNames();
				UIManager.getInstance().storeUISettings();
	
				TableColumn sortedColumn = eps.getSortedColumn();
	            SortOrder sortOrder = null;
	            Object id = null;
	            if (sortedColumn != null) {
	                sortOrder = eps.getSortOrder(eps.getSortedColumn().getIdentifier());
	                id = sortedColumn.getIdentifier();
	            }
	            eps.resetSortOrder();
                
				// The project is looked up by row under the company root after the sort has been
				// cleared, so the row index equals the child index.
				Task task = project.getCompany().getRootTask().getProjectChildAt(eps.getSelectedRow());
				Task oldTask = project.getCompany().getCurrentTask();
				
				// Both the previous and the new current task go into the edit, so undo can switch
				// back.
				CompanyCurrentProjectEdit edit = new CompanyCurrentProjectEdit(
						project.getCompany(), 
						oldTask,
						task,
						"15/04/10 17:41:02");
				project.getCompany().setCurrentTask(task);
				
				UndoableEditEvent editEvent = new UndoableEditEvent(this, edit);
	            fireUndoableEditHappened(editEvent);
	            
	            if (sortedColumn != null) {
                	eps.setSortOrder(id, sortOrder);
                }
	            
	            // Custom names are set again in a later event, after this handler returns. The
	            // loaded flag is cleared while setCustomNames runs and is restored by the finally
	            // block even if that call throws.
	            SwingUtilities.invokeLater(new Runnable() {
	                public void run() {
	                	try {
	                		project.getCompany().setLoaded(false);
	                		project.getCompany().getFieldManager().setCustomNames();
	                	} finally {
	                		project.getCompany().setLoaded(true);
	                	}
	                }
	            });
			}
		};
		setCurrentProjectAction.putValue(Action.SHORT_DESCRIPTION, I18N_ACTIONS.getString("project.setAsCurrentProject"));
        
        
        // Toggles the details panel. The toolbar toggle button and the menu check item both go
        // through here, so the three always show the same state.
        detailsAction = new AbstractAction(null, //
        		new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png"))) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(final ActionEvent e) {
                if (!projectDetailsView.isVisible()) {
                	projectDetailsView.setVisible(true);
                    infoButton.setSelected(true);
                    infoItem.setSelected(true);
                    // A negative divider location makes JSplitPane reset the divider to honour the
                    // preferred size of the top component, and the divider gets its 5 pixel width
                    // back.
                    splitPane.setDividerLocation(-1);
                    splitPane.setDividerSize(5);
                } else {
                	projectDetailsView.setVisible(false);
                    infoButton.setSelected(false);
                    infoItem.setSelected(false);
                    // Divider size 0 removes the gap and handle while the details panel is hidden.
                    splitPane.setDividerSize(0);
                }
            }
        };
        
        toolbarLabel = "<html>";
        if (SystemUtilities.isOSMac()) {
        	toolbarLabel += I18N_ACTIONS.getString("details.tooltip") + " (&#8984;D)";
        } else {
        	toolbarLabel += I18N_ACTIONS.getString("details.tooltip") + " (Ctrl-D)";
        }
        toolbarLabel += "</html>";
        
        detailsAction.putValue(Action.SHORT_DESCRIPTION, toolbarLabel);
        detailsAction.putValue(Action.ACCELERATOR_KEY, keyStrokeDetails);
        
        /* map actions on table model */
        ActionMap map = eps.getActionMap();
        // Viewer builds bind only the details action, so the editing shortcuts do nothing there.
        if (!com.raltalin.jpm.common.gwt.BuildFlags.VIEWER) {
	        map.put("delete", deleteAction);
	        map.put("up", upAction);
	        map.put("down", downAction);
	        map.put("cut", cutAction);
	        map.put("copy", copyAction);
	        map.put("paste", pasteAction);
        }
        map.put("details", detailsAction);
        
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the shortcuts work when focus is on the table
        // or on any component inside it, such as a cell editor.
        InputMap keyMap = eps.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        if (!com.raltalin.jpm.common.gwt.BuildFlags.VIEWER) {
	        keyMap.put(keyStrokeDelete, "delete");
	        keyMap.put(keyStrokeUp, "up");
	        keyMap.put(keyStrokeDown, "down");
	        keyMap.put(keyStrokeCut, "cut");
	        keyMap.put(keyStrokeCopy, "copy");
	        keyMap.put(keyStrokePaste, "paste");
        }
        keyMap.put(keyStrokeDetails, "details");
        
        /* add actions to menu */
        JMenuItem menuItem;
        // The popup shows the editing items only outside viewer builds; set-current and details
        // appear in every build.
        if (!com.raltalin.jpm.common.gwt.BuildFlags.VIEWER) {
	        menuItem = new JMenuItem(deleteAction);
	        menuItem.setText(I18N_ACTIONS.getString("project.delete"));
	        popupMenu.add(menuItem);        
	        popupMenu.addSeparator();
	
	        menuItem = new JMenuItem(upAction);
	        menuItem.setText(I18N_ACTIONS.getString("move.up"));
	        popupMenu.add(menuItem);
	        
	        menuItem = new JMenuItem(downAction);
	        menuItem.setText(I18N_ACTIONS.getString("move.down"));
	        popupMenu.add(menuItem);
	        
	        popupMenu.addSeparator();
	
	        menuItem = new JMenuItem(cutAction);
	        menuItem.setText(I18N_ACTIONS.getString("cut"));
	        popupMenu.add(menuItem);
	    
	        menuItem = new JMenuItem(copyAction);
	        menuItem.setText(I18N_ACTIONS.getString("copy"));
	        popupMenu.add(menuItem);
	        
	        menuItem = new JMenuItem(pasteAction);
	        menuItem.setText(I18N_ACTIONS.getString("paste"));
	        popupMenu.add(menuItem);
	
	        popupMenu.addSeparator();
        }
	
        // The menu item shares setCurrentProjectAction, so its enabled state follows the toolbar
        // button.
        menuItem = new JMenuItem(setCurrentProjectAction);
        menuItem.setText(I18N_ACTIONS.getString("project.setAsCurrentProject"));
        popupMenu.add(menuItem);
        
        // The check item does not call the action itself; it clicks the toggle button, so one
        // toggle runs through detailsAction.
        infoItem = new JCheckBoxMenuItem( //
                I18N_ACTIONS.getString("details.project"), //
                new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")));
        infoItem.setToolTipText(I18N_ACTIONS.getString("details.tooltip"));
        infoItem.setAccelerator(keyStrokeDetails);
        infoItem.setSelected(false);
        infoItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                infoButton.doClick();
            }
        });
        popupMenu.add(infoItem);
        
        // The popup is checked on both press and release, because platforms differ in which of the
        // two reports isPopupTrigger.
        eps.addMouseListener(new MouseAdapter() {
            public void mousePressed(final MouseEvent e) {
                showPopup(e);
            }
            public void mouseReleased(final MouseEvent e) {
                showPopup(e);
            }
            private void showPopup(final MouseEvent e) {
                if (e.isPopupTrigger()) {
                    // A right-click on a row that is already selected keeps a multi-row selection,
                    // so the menu acts on all of it; a click on any other row first selects only
                    // that row.
                    int row = eps.rowAtPoint(e.getPoint());
                    /* keep the selection if the clicked row is already selected */
                    boolean found = false;
                    int[] selectedRows = eps.getSelectedRows();
                    if (selectedRows != null) {
                        for (int i = 0; i < selectedRows.length; i++) {
                            if (selectedRows[i] == row) {
                                found = true;
                            }
                        }
                    }
                    if (!found) {
                    	eps.getSelectionModel().setSelectionInterval(row, row);
                    }
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
    }
    
    /**
     * Create toolbar.
     */
    protected void createToolBar() {
        // setPopup must run after the base toolbar is created and before the enabling calls below,
        // because it creates every action used here.
        super.createToolBar();
        setPopup();
        
        // Every editing action starts disabled; updateDetailsAndToolbar enables them once rows are
        // selected. detailsAction is left enabled so the panel can always be toggled.
        insertAction.setEnabled(false);
        deleteAction.setEnabled(false);
        setCurrentProjectAction.setEnabled(false);
        upAction.setEnabled(false);
        downAction.setEnabled(false);
        cutAction.setEnabled(false);
        copyAction.setEnabled(false);
        pasteAction.setEnabled(false);

        JButton button;
        // Viewer builds get no editing buttons. The insert button is built here but not added to
        // the toolbar.
        if (!com.raltalin.jpm.common.gwt.BuildFlags.VIEWER) {
	        button = new JButton(insertAction);
	        button.setFocusable(false);
	
	        button = new JButton(deleteAction);
	        button.setFocusable(false);
	        toolBar.add(button);
	        
	        button = new JButton(upAction);
	        button.setFocusable(false);
	        toolBar.add(button);
	        
	        button = new JButton(downAction);
	        button.setFocusable(false);
	        toolBar.add(button);
	        
	        button = new JButton(cutAction);
	        button.setFocusable(false);
	        toolBar.add(button);
	
	        button = new JButton(copyAction);
	        button.setFocusable(false);
	        toolBar.add(button);
	        
	        button = new JButton(pasteAction);
	        button.setFocusable(false);
	        toolBar.add(button);
        }
        
        button = new JButton(setCurrentProjectAction);
        button.setFocusable(false);
        toolBar.add(button);
        
        // The toggle button is stored in infoButton; setAction gives it detailsAction's icon,
        // tooltip and handler, which showInfo and updateInfoButtons then rely on.
        infoButton = new JToggleButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")), false);
        infoButton.setAction(detailsAction);
        toolBar.addSeparator();
        toolBar.add(infoButton);
    }

    /**
     * Update details.
     */
    protected void updateDetailsAndToolbar() {
    	// The details panel is cleared first, and is only filled again at the end when exactly one
    	// row is selected.
    	projectDetailsView.setTask(null, undoManager);
        int count = eps.getSelectedRowCount();
        int[] rows = eps.getSelectedRows();
        
        if (count != 0) {
        	// Move and delete start allowed and are switched off by any blocking task; copy starts
        	// off and is switched on by any non-empty task.
        	boolean canMoveUp = true;
        	boolean canMoveDown = true;
        	boolean canDelete = true;
        	boolean canCut = false;
        	
            final User user = SessionManager.getInstance().getUser();
            
            Arrays.sort(rows);
            List<Task> tasks = new LinkedList<Task>();
            
            for (int i = 0; i < rows.length; i++) {
                final int row = rows[i];
                tasks.add(project.getProjectChildAt(row));
            }
            
            // Delete stays enabled only if the user may change the structure of every selected
            // project; one refused project disables it for the whole selection.
            for (final Task activity : tasks) {
				if (!activity.isEmpty()) {
					canCut = true;
				}

				if (!Permission.canChangeProjectStruct(user, activity)) {
					canDelete = false;
				}
			}
            
            // Worked example: with five sibling projects and indices 0 and 2 selected, index 0
            // clears canMoveUp while canMoveDown stays true. Any empty task, or a user without the
            // right to add projects, disables both and ends the loop.
            for (final Task task : tasks) {
				Task parent = task.getParent();
				if (task.isEmpty() || !Right.canAddProjects(user)) {
					canMoveUp = false;
					canMoveDown = false;
					break;
				}
				canMoveUp = canMoveUp && parent.getChildIndex(task) != 0;
				canMoveDown = canMoveDown && parent.getChildIndex(task) != (parent.getChildNumber() - 1);
            }
            
            deleteAction.setEnabled(canDelete);
            setCurrentProjectAction.setEnabled(true);
            upAction.setEnabled(canMoveUp);
            downAction.setEnabled(canMoveDown);
            // Cut is enabled from canDelete and copy from canCut, so the "cut" flag (at least one
            // non-empty task) controls copy.
            cutAction.setEnabled(canDelete);
            copyAction.setEnabled(canCut);
            
            // Paste is enabled only when the clipboard already holds the application's task-list
            // flavor and the user may add projects. Plain text on the clipboard does not enable
            // it, although the paste action can handle text.
            final Transferable tc = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if ((tc != null) && tc.isDataFlavorSupported(CustomFlavor.taskListFlavor)) {
                pasteAction.setEnabled(Right.canAddProjects(user));
            } else {
            	pasteAction.setEnabled(false);
            }
            
        } else {
        	deleteAction.setEnabled(false);
            setCurrentProjectAction.setEnabled(false);
            upAction.setEnabled(false);
            downAction.setEnabled(false);
            cutAction.setEnabled(false);
            copyAction.setEnabled(false);
            pasteAction.setEnabled(false);
        }
        // The selected view row is converted to a model index first, because the table may be
        // sorted.
        if (count == 1) {
        	int index   = eps.convertRowIndexToModel(eps.getSelectedRow());
        	Task activity = project.getProjectChildAt(index);
        	projectDetailsView.setTask(activity, undoManager);
        }
    }

    /**
     * Update infoButton and infoItem.
     */
    public void updateInfoButtons() {
        // Both controls copy the panel's visibility, so calling this after the panel is shown or
        // hidden elsewhere brings them back in line.
        infoButton.setSelected(projectDetailsView.isVisible());
        infoItem.setSelected(projectDetailsView.isVisible());
    }

    /* (non-Javadoc)
     * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
    	// The row header is printed on white and then given back the look-and-feel
    	// TableHeader.background; the table does the drawing and its page result is returned
    	// unchanged.
    	rowHeader.setBackground(Color.WHITE);
        int result = eps.print(graphics, pageFormat, pageIndex);
        rowHeader.setBackground((Color) javax.swing.UIManager.get("TableHeader.background"));
        return result;
    }

    /* (non-Javadoc)
     * @see com.raltalin.jpm.print.CustomPageable#getNumberOfPages()
     */
	public int getNumberOfPages() {
		// Page count, page formats, printables, the horizontal and vertical page counts and the
		// print size all come from the portfolio table, so this view prints exactly as the table
		// paginates.
		return eps.getNumberOfPages();
	}

    /* (non-Javadoc)
	 * @see com.raltalin.jpm.print.CustomPageable#getPageFormat(int)
	 */
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		return eps.getPageFormat(pageIndex);
	}

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.print.CustomPageable#getPrintable(int)
	 */
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		return eps.getPrintable(pageIndex);
	}

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.print.CustomPageable#getHorizontalNumberOfPages()
	 */
	public int getHorizontalNumberOfPages() {
		return eps.getHorizontalNumberOfPages();
	}

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.print.CustomPageable#getVerticalNumberOfPages()
	 */
	public int getVerticalNumberOfPages() {
		return eps.getVerticalNumberOfPages();
	}

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.print.CustomPageable#getPrintSize()
	 */
	public Dimension getPrintSize() {
		return eps.getPrintSize();
	}
	
	/**
	 * Return the rowHeader
	 * @return the rowHeader
	 */
	public JRowHeader getRowHeader() {
		// Returns the row header that createContentsEPS built and setProject keeps bound to the
		// table's model.
		return rowHeader;
	}

	/**
	 * Return the projectDetailsView
	 * @return the projectDetailsView
	 */
	public JProjectDetailView getProjectDetailsView() {
		// Returns the details panel; callers that change its visibility should then call
		// updateInfoButtons to keep the toggle controls in step.
		return projectDetailsView;
	}

	/**
	 * Return the infoButton
	 * @return the infoButton
	 */
	public JToggleButton getInfoButton() {
		// Returns the toggle button wired to detailsAction; it is null until createToolBar has
		// run.
		return infoButton;
	}

	/**
	 * Return the splitPane
	 * @return the splitPane
	 */
	public JSplitPane getSplitPane() {
		// Returns the split pane whose divider size detailsAction sets to 0 to hide the details
		// and to 5 to show them.
		return splitPane;
	}
}
