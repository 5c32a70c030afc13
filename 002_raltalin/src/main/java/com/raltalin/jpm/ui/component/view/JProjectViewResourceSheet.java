/*
 * Builds a project view with a resource chart on top and a detail panel below. The chart is a tree
 * table of resources and their assignments beside a time area; the detail panel switches between
 * the human-resource, material-resource and task views to match the selection. createContents
 * builds the split pane and the chart, and createToolBar first calls setPopup, which creates the
 * shared actions, key bindings and context menu, before laying out the toolbar. When a selection
 * settles, the toolbar is refreshed; updateDetailsAndToolbar picks the detail view and enables the
 * go-to and delete actions. Printing and paging are passed straight to the chart.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.component.JDefaultDropDownButton;
import com.raltalin.jpm.ui.component.JHResourceDetailView;
import com.raltalin.jpm.ui.component.JMResourceDetailView;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JZoomDropDownButton;
import com.raltalin.jpm.ui.component.task.JTaskView;
import com.raltalin.jpm.ui.treetablechart.JArea;
import com.raltalin.jpm.ui.treetablechart.JResourceChart;
import com.raltalin.jpm.ui.treetablechart.JResourceTreeTable;
import com.raltalin.jpm.ui.treetablechart.time.CostTreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.ProjectsTreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.WorkTreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleAdapter;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleEvent;
import com.raltalin.jpm.undo.AssignmentRemoveEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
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
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * Use this class to create a view which contains a resource sheet.
 */
public class JProjectViewResourceSheet extends JProjectView implements CustomPageable {
    private static final long serialVersionUID = 1L;
    /**
     * None of these fields has an initializer because they are filled in while the superclass
     * constructor runs. An explicit "= null" would run after super() and wipe out the components
     * built there.
     */
    private JZoomDropDownButton zoomInButton;
    private JZoomDropDownButton zoomOutButton;
    /**
     * The toolbar toggle and the popup check item mirror each other; detailsAction and
     * updateInfoButtons keep both selected states in step with taskView's visibility.
     */
    private JToggleButton infoButton;
    private JCheckBoxMenuItem infoItem;
    /**
     * These actions are created once in setPopup and shared by the toolbar buttons, the popup menu
     * and the tree table's key bindings, so enabling or disabling one updates every place it
     * appears.
     */
    private Action expandAllAction;
    private Action collapseAllAction;
    private Action expandAction;
    private Action collapseAction;
    private Action gotoAction;
    private Action deleteAction;
    private Action detailsAction;
    private JPopupMenu popupMenu;
    private JHResourceDetailView humanView;
    private JMResourceDetailView materialView;
    private JTaskView taskView;
    /**
     * Vertical split: the top holds the resource chart and the bottom holds whichever detail view
     * matches the current selection.
     */
    private JSplitPane splitPane;
    private JResourceChart resourceSheet;

    /**
     * resourceSheet is dereferenced right after super(), so this constructor depends on the
     * superclass constructor having already built the contents.
     */
    public JProjectViewResourceSheet() {
        super();
        // Each time the time scale changes, the zoom buttons are re-enabled or disabled according
        // to whether the scale can zoom further in each direction.
        resourceSheet.getArea().getTimeScaleManager().addTimeScaleListener(new TimeScaleAdapter() {
            @Override
            public void timeScaleChanged(TimeScaleEvent event) {
                TimeScaleManager tsm = (TimeScaleManager) event.getSource();
                zoomInButton.setEnabled(tsm.canZoomIn());
                zoomOutButton.setEnabled(tsm.canZoomOut());
            }
        });
    }

    @Override
    protected void updateDetailsAndToolbar() {
            // Both resource views are cleared first, so a resource shown earlier doesn't stay in a
            // view that is no longer picked for this selection.
            humanView.setResource(null);
            materialView.setResource(null);
            // The divider position is saved here and restored at the end, so swapping the bottom
            // component doesn't move the divider.
            int dividerLocation = splitPane.getDividerLocation();
            int[] selected = resourceSheet.getTreeTable().getSelectedRows();
            int selectedNodes = resourceSheet.getTreeTable().getSelectedRowCount();

            List<Task> tasks = new LinkedList<Task>();
            // This stays true only when every selected row is an assignment. With no rows selected
            // the loop never runs, so an empty task list is shown in the task view.
            boolean areSelectedTasks = true;

            // Each selected assignment adds its task; any other node type marks the selection as
            // mixed. For example, two assignment rows give a two-task list, while one assignment
            // plus one resource gives false.
            for (int i = 0; i < selectedNodes; i++) {
                int row = selected[i];
                Object node = resourceSheet.getTreeTable().getPathForRow(row).getLastPathComponent();
                if (node instanceof Assignment) {
                    Task task = ((Assignment) node).getTask();
                    tasks.add(task);
                } else {
                    areSelectedTasks = false;
                }
            }
            if (areSelectedTasks) {
                taskView.setTasks(tasks);
                splitPane.setRightComponent(taskView);
            } else {
                // select something else
                taskView.setTasks(new LinkedList<Task>());
                if (resourceSheet.getTreeTable().getSelectedRowCount() == 1) {
                    Object node = resourceSheet.getTreeTable().getPathForRow(resourceSheet.getTreeTable()
                            .getSelectedRow()).getLastPathComponent();
                    // A single resource shows its matching detail view. A resource that is neither
                    // human nor material leaves the bottom pane unchanged, and any non-resource
                    // node brings back the task view.
                    if (node instanceof Resource) {
                        if (node instanceof HumanResource) {
                            humanView.setResource((HumanResource) node);
                            splitPane.setRightComponent(humanView);
                        } else if (node instanceof MaterialResource) {
                            materialView.setResource((MaterialResource) node);
                            splitPane.setRightComponent(materialView);
                        }
                    } else {
                        splitPane.setRightComponent(taskView);
                    }
                }
            }
            // Go-to is enabled for an assignment, or for a non-empty resource that has a first
            // working date; delete is enabled for any single resource or assignment. Any other
            // node, or a selection other than one row, disables both.
            if (resourceSheet.getTreeTable().getSelectedRowCount() == 1) {
                Object node = resourceSheet.getTreeTable().getPathForRow(resourceSheet.getTreeTable().getSelectedRow()).getLastPathComponent();
                if (node instanceof Resource) {
                    Resource resource = (Resource) node;
                    if (resource.isEmpty() == false) {
                        if (resource.getFirstWorkingDate() != null) {
                            gotoAction.setEnabled(true);
                        } else {
                            gotoAction.setEnabled(false);
                        }
                    } else {
                        gotoAction.setEnabled(false);
                    }
                    deleteAction.setEnabled(true);
                } else if (node instanceof Assignment) {
                    gotoAction.setEnabled(true);
                    deleteAction.setEnabled(true);
                } else {
                    gotoAction.setEnabled(false);
                    deleteAction.setEnabled(false);
                }
            } else {
                gotoAction.setEnabled(false);
                deleteAction.setEnabled(false);
            }
            splitPane.setDividerLocation(dividerLocation);
    }

    /**
     * Creates the resource chart, attaches this view to its tree table, and puts the chart in a
     * panel that stretches it over the whole area.
     */
    private JPanel createContentsResourceSheet() {
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new GridBagLayout());
        Insets normalInsets = new Insets(0, 0, 0, 0);
        resourceSheet = new JResourceChart();
        resourceSheet.getTreeTable().setProjectView(this);
        resourceSheet.getTreeTable().getSelectionModel()
                .addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Events sent while the selection is still adjusting are skipped, so the
                        // toolbar is refreshed once per finished selection change rather than on
                        // every intermediate step of a drag.
                        if (e.getValueIsAdjusting() == false) {
                            updateToolbar();
                        }
                    }
                });
        // Weights of 1.0 and BOTH fill make the chart take all extra space; the 9 is internal
        // horizontal padding.
        leftPanel.add(resourceSheet, new GridBagConstraints(0, 0, 1, 1, 1.0,
                1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                normalInsets, 9, 0));
        return leftPanel;
    }

    /**
     * Creates the three detail views, all hidden at first. It returns the human view as the
     * initial bottom component; the other two are swapped in later by updateDetailsAndToolbar.
     */
    private JPanel createContentsTask() {
        // Build right panel
        humanView = new JHResourceDetailView();
        humanView.setVisible(false);
        materialView = new JMResourceDetailView();
        materialView.setVisible(false);
        taskView = new JTaskView(false);
        taskView.setVisible(false);
        JPanel rightPanel = humanView;
        return rightPanel;
    }

    @Override
    protected JPanel createContents() {
        JPanel rootPanel = new JPanel(new BorderLayout());
        popupMenu = new JPopupMenu();
        // The helper calls inside this constructor set resourceSheet and the three detail-view
        // fields. That is why the setResource calls below can only come after this line.
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                createContentsResourceSheet(),
                createContentsTask());
        // A resize weight of 1.0 gives all extra height to the top chart, so the detail panel
        // keeps its size when the window grows.
        splitPane.setResizeWeight(1.0);
        splitPane.setDividerSize(5);
        splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        // Client property read by a Mac look and feel to draw the divider as a bar; other look and
        // feels ignore it.
        if (SystemUtilities.isOSMac()) {
          splitPane.putClientProperty("Quaqua.SplitPane.style", "bar");
        }
        rootPanel.add(splitPane, BorderLayout.CENTER);
        materialView.setResource(null);
        humanView.setResource(null);
        return rootPanel;
    }


    /**
     * Passes the project, read-only flag and undo manager to the superclass first and then to the
     * chart, so both work on the same task tree.
     */
    @Override
    public void setProject(Task root, boolean isReadOnly, UndoManager um) {
        super.setProject(root, isReadOnly, um);
        resourceSheet.setProject(root, isReadOnly, um);
    }

    @Override
    protected void createToolBar() {
        super.createToolBar();
        // Must run first: it creates detailsAction, gotoAction and deleteAction, which are used
        // further down in this method.
        setPopup();
        JButton btn = new JButton();
        // The drop-down wrapper gets the same time-scale manager that the button's click handler
        // zooms, and the constructor's listener enables or disables the wrapper.
        zoomInButton = new JZoomDropDownButton(btn, resourceSheet.getArea().getTimeScaleManager());
        btn.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/zoom_in.png")));
        if (SystemUtilities.isOSMac()) {
          btn.setToolTipText("<html>"+I18nTexts.I18N_ACTIONS.getString("zoomIn")+" (&#8984;"+I18nTexts.I18N_RP.getString("mouse.wheelDown")+")</html>");
        }
        else {
          btn.setToolTipText("<html>"+I18nTexts.I18N_ACTIONS.getString("zoomIn")+" (Ctrl + "+I18nTexts.I18N_RP.getString("mouse.wheelDown")+")</html>");
        }
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                resourceSheet.getArea().getTimeScaleManager().zoomIn();
            }
        });
        btn = new JButton();
        zoomOutButton = new JZoomDropDownButton(btn, resourceSheet.getArea().getTimeScaleManager());
        btn.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/zoom_out.png")));
        if (SystemUtilities.isOSMac()) {
          btn.setToolTipText("<html>"+I18nTexts.I18N_ACTIONS.getString("zoomOut")+" (&#8984;"+I18nTexts.I18N_RP.getString("mouse.wheelDown")+")</html>");
        }
        else {
          btn.setToolTipText(I18nTexts.I18N_ACTIONS.getString("zoomOut")+" (Ctrl + "+I18nTexts.I18N_RP.getString("mouse.wheelDown")+")");
        }
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                resourceSheet.getArea().getTimeScaleManager().zoomOut();
            }
        });

        // The group makes work, cost and projects mutually exclusive; work starts selected, which
        // matches its initial true state.
        final ButtonGroup group = new ButtonGroup();
        final JToggleButton costButton = new JToggleButton(I18nTexts.I18N_ACTIONS.getString("cost"),false);
        JDefaultDropDownButton costDropDownButton = new JDefaultDropDownButton(costButton, resourceSheet.getResourceDataType().getCostPopup());
        costButton.setToolTipText(I18nTexts.I18N_ACTIONS.getString("cost.tooltip"));
        costButton.setMnemonic('c');
        // Each mode button installs a new tree-table manager in the chart area for its data type
        // and then recalculates the data height, because the row content changes with the mode.
        costButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JArea area = resourceSheet.getArea();
                resourceSheet.getWorkTypePanel().setVisible(true);

                area.setTreeTableManager(new CostTreeTableManager((JResourceTreeTable) area.getTreetable(), area.getTimeScaleManager()));
                resourceSheet.getResourceSheetData().updateDataHeight();
            }
        });
        costButton.putClientProperty("Quaqua.Button.style", "toggleCenter");
        final JToggleButton workButton = new JToggleButton(I18nTexts.I18N_ACTIONS.getString("work"),true);
        JDefaultDropDownButton workDropDownButton = new JDefaultDropDownButton(workButton,resourceSheet.getResourceDataType().getWorkPopup());
        workButton.setToolTipText(I18nTexts.I18N_ACTIONS.getString("work.tooltip"));
        workButton.setMnemonic('w');
        workButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JArea area = resourceSheet.getArea();
                resourceSheet.getWorkTypePanel().setVisible(true);

                area.setTreeTableManager(new WorkTreeTableManager((JResourceTreeTable) area.getTreetable(), area.getTimeScaleManager()));
                resourceSheet.getResourceSheetData().updateDataHeight();
            }
        });
        workButton.putClientProperty("Quaqua.Button.style", "toggleWest");
        final JToggleButton projectsButton = new JToggleButton(I18nTexts.I18N_ACTIONS.getString("projects"), false);
        projectsButton.setToolTipText(I18nTexts.I18N_ACTIONS.getString("projects.tooltip"));
        projectsButton.setMnemonic('p');
        projectsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JArea area = resourceSheet.getArea();
                // Projects mode hides the work-type panel; the work and cost modes show it again.
                resourceSheet.getWorkTypePanel().setVisible(false);

                area.setTreeTableManager(new ProjectsTreeTableManager((JResourceTreeTable) area.getTreetable(), area.getTimeScaleManager()));
                resourceSheet.getResourceSheetData().updateDataHeight();
            }
        });
        projectsButton.putClientProperty("Quaqua.Button.style", "toggleEast");
        group.add(costButton);
        group.add(workButton);
        group.add(projectsButton);
        infoButton = new JToggleButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")), false);
        // setAction takes the button's icon, tooltip and accelerator from detailsAction, so
        // clicking the toggle runs the same show/hide logic as the menu item and the keystroke.
        infoButton.setAction(detailsAction);
        // Both actions start disabled until a single-row selection enables them in
        // updateDetailsAndToolbar.
        gotoAction.setEnabled(false);
        deleteAction.setEnabled(false);
        JButton deleteButton = new JButton(deleteAction);
        deleteButton.setFocusable(false);
        JButton expandAllButton = new JButton(expandAllAction);
        expandAllButton.setFocusable(false);
        toolBar.add(expandAllButton);
        JButton collapseAllButton = new JButton(collapseAllAction);
        collapseAllButton.setFocusable(false);
        toolBar.add(collapseAllButton);
        JButton scrollButton = new JButton(gotoAction);
        scrollButton.setFocusable(false);
        toolBar.add(scrollButton);
        toolBar.addSeparator();
        workDropDownButton.addToToolBar(toolBar);
        costDropDownButton.addToToolBar(toolBar);
        // The projects toggle is added to the toolbar only in multiproject builds, though it stays
        // in the button group either way.
        if(BuildFlags.MULTIPROJECT){
        	toolBar.add(projectsButton);
        }
        toolBar.addSeparator();
        zoomInButton.addToToolBar(toolBar);
        zoomOutButton.addToToolBar(toolBar);
        toolBar.add(infoButton);
    }

    /**
     * Creates every action the view shares, binds them to keystrokes on the tree table, and fills
     * the right-click popup menu. Keystrokes use the Meta key on Mac and Ctrl elsewhere.
     */
    private void setPopup() {
        final KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        final KeyStroke expandAll = (SystemUtilities.isOSMac())?KeyStroke.getKeyStroke(KeyEvent.VK_ADD,InputEvent.META_DOWN_MASK):KeyStroke.getKeyStroke(KeyEvent.VK_ADD,InputEvent.CTRL_DOWN_MASK);
        // The equals and minus keys are bound as alternates to the keypad plus and minus, so
        // expand-all and collapse-all also work on keyboards without a keypad.
        final KeyStroke expandAllAlt = (SystemUtilities.isOSMac())?KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS,InputEvent.META_DOWN_MASK):KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS,InputEvent.CTRL_DOWN_MASK);
        final KeyStroke collapseAll = (SystemUtilities.isOSMac())?KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,InputEvent.META_DOWN_MASK):KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,InputEvent.CTRL_DOWN_MASK);
        final KeyStroke collapseAllAlt = (SystemUtilities.isOSMac())?KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,InputEvent.META_DOWN_MASK):KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,InputEvent.CTRL_DOWN_MASK);
        final KeyStroke go = (SystemUtilities.isOSMac())?KeyStroke.getKeyStroke(KeyEvent.VK_G,InputEvent.META_DOWN_MASK):KeyStroke.getKeyStroke(KeyEvent.VK_G,InputEvent.CTRL_DOWN_MASK);
        final KeyStroke details = (SystemUtilities.isOSMac())?KeyStroke.getKeyStroke(KeyEvent.VK_D,InputEvent.META_DOWN_MASK):KeyStroke.getKeyStroke(KeyEvent.VK_D,InputEvent.CTRL_DOWN_MASK);
        final Icon DELETE_IMAGE = new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/delete.png"));
        // Works only on a single selected row. An assignment is removed directly; a resource loses
        // all its assignments after the user confirms.
        deleteAction = new AbstractAction(null,DELETE_IMAGE) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent ae) {
                if (resourceSheet.getTreeTable().getSelectedRowCount() == 1) {
                    int row = resourceSheet.getTreeTable().getSelectedRow();
                    Object node = resourceSheet.getTreeTable().getPathForRow(row).getLastPathComponent();
                    if (node instanceof Assignment) {
                        Assignment assignment = (Assignment) node;
                        CompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(project);
                        // The assignment's positions in its task and in its resource are read
                        // before discard is called, so the edit records where it sat before
                        // removal.
                        edit.addEdit(new AssignmentRemoveEdit(assignment,assignment.getTask().getAssignmentIndex(assignment),assignment.getResource().getAssignmentIndex(assignment), "15-09-09 15:15:00"));
                        assignment.discard();
                    	edit.end();
                        // The project is rescheduled before the edit is announced, so listeners
                        // see dates that already reflect the removal.
                        TaskPlanner.rescheduleTree(project);
                        UndoableEditEvent updateEvent = new UndoableEditEvent(this, edit);
                        fireUndoableEditHappened(updateEvent);
                    } else {
                        Resource resource = (Resource) node;
                        int option = JOptionPane.showConfirmDialog(SwingCommon.getApplication(),MessageFormat.format(I18nTexts.I18N_MESSAGES.getString("removeAllAssignments.message"), resource.getName()), I18nTexts.I18N_MESSAGES.getString("removeAllAssignments.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        if (option == JOptionPane.YES_OPTION) {
                            // The assignments are copied into an array first, so the loop works on
                            // a fixed snapshot while each one is discarded.
                            Assignment[] assignments = resource.getAssignments().toArray(new Assignment[0]);
                        	// All removals go into one compound edit, so a single undo brings back
                        	// every assignment of the resource.
                        	CompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(project);
                            for (int i = 0; i < assignments.length; i++) {
                                Assignment assignment = assignments[i];
                                edit.addEdit(new AssignmentRemoveEdit(assignment,assignment.getTask().getAssignmentIndex(assignment),assignment.getResource().getAssignmentIndex(assignment), "15-09-09 15:15:00"));
                                assignment.discard();
                            }
                            TaskPlanner.rescheduleTree(project);
                        	edit.end();
                            UndoableEditEvent updateEvent = new UndoableEditEvent(this, edit);
                            fireUndoableEditHappened(updateEvent);
                        }
                    }
                }
            }
        };
        deleteAction.putValue(Action.ACCELERATOR_KEY, delete);
        deleteAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("assignment.delete.tooltip"));
        expandAllAction = new AbstractAction(null,new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/expand.png"))) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent ae) {
                resourceSheet.getTreeTable().expandAll();
            }
        };
        // The Mac tooltip shows the command-key symbol as an HTML entity, which is why the text is
        // wrapped in html tags.
        String expandAllTooltip = "<html>";
        if (SystemUtilities.isOSMac()) {
          expandAllTooltip += I18nTexts.I18N_ACTIONS.getString("expandAll") + " (&#8984;+)";
        } else {
          expandAllTooltip += I18nTexts.I18N_ACTIONS.getString("expandAll") + " (Ctrl-+)";
        }
        expandAllTooltip += "</html>";
        expandAllAction.putValue(Action.SHORT_DESCRIPTION, expandAllTooltip);
        expandAllAction.putValue(Action.ACCELERATOR_KEY,expandAll);
        collapseAllAction = new AbstractAction(null,new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/collapse.png"))) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent ae) {
                resourceSheet.getTreeTable().collapseAll();
            }
        };
        String collapseAllTooltip = "<html>";
        if (SystemUtilities.isOSMac()) {
          collapseAllTooltip += I18nTexts.I18N_ACTIONS.getString("collapseAll") + " (&#8984;-)";
        } else {
          collapseAllTooltip += I18nTexts.I18N_ACTIONS.getString("collapseAll") + " (Ctrl--)";
        }
        collapseAllTooltip += "</html>";
        collapseAllAction.putValue(Action.SHORT_DESCRIPTION,collapseAllTooltip);
        collapseAllAction.putValue(Action.ACCELERATOR_KEY,collapseAll);
        // Expands every selected row; unlike expandAllAction it affects only the selection and
        // appears only in the popup menu.
        expandAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("expand"),new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/empty.png"))) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent ae) {
                TreeSelectionModel selectionModel = resourceSheet.getTreeTable().getTreeSelectionModel();
                if (!selectionModel.isSelectionEmpty()) {
                    int selectedRows[] = selectionModel.getSelectionRows();
                    // Rows are sorted and handled from the highest index down, because expanding a
                    // row inserts rows below it and shifts later indices. With rows 2 and 5
                    // selected, expanding 5 first leaves row 2 where it was, whereas expanding 2
                    // first would push the old row 5 further down.
                    Arrays.sort(selectedRows);
                    for (int i = selectedRows.length - 1; i >= 0; i--) {
                        resourceSheet.getTreeTable().expandRow(selectedRows[i]);
                    }
                }
            }
        };
        expandAction.putValue(Action.SHORT_DESCRIPTION,I18nTexts.I18N_ACTIONS.getString("expand"));
        collapseAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("collapse"),new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/empty.png"))) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent ae) {
                TreeSelectionModel selectionModel = resourceSheet.getTreeTable().getTreeSelectionModel();
                if (!selectionModel.isSelectionEmpty()) {
                    int selectedRows[] = selectionModel.getSelectionRows();
                    // The same bottom-up order applies when collapsing, because collapsing removes
                    // the rows below a node and would otherwise shift the remaining indices.
                    Arrays.sort(selectedRows);
                    for (int i = selectedRows.length - 1; i >= 0; i--) {
                        resourceSheet.getTreeTable().collapseRow(selectedRows[i]);
                    }
                }
            }
        };
        collapseAction.putValue(Action.SHORT_DESCRIPTION,I18nTexts.I18N_ACTIONS.getString("collapse"));
        gotoAction = new AbstractAction(null,new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/go_to.png"))) {
            private static final long serialVersionUID = 1L;

            // Scrolls the time area to the start date of an assignment's task, or to a resource's
            // first working date. A resource with no working date leaves the view unchanged.
            public void actionPerformed(ActionEvent ae) {
                if (resourceSheet.getTreeTable().getSelectedRowCount() == 1) {
                    int row = resourceSheet.getTreeTable().getSelectedRow();
                    Object node = resourceSheet.getTreeTable().getPathForRow(row).getLastPathComponent();
                    TimeScaleManager tsm = resourceSheet.getArea().getTimeScaleManager();
                    if (node instanceof Assignment) {
                        Date date = ((Assignment) node).getTask().getStartDate();
                        tsm.focusOnDate(date);
                    } else {
                        Resource resource = (Resource) node;
                        Date date = resource.getFirstWorkingDate();
                        if (date != null) {
                            tsm.focusOnDate(date);
                        }
                    }
                }
            }
        };
        String gotoTooltip = "<html>";
        if (SystemUtilities.isOSMac()) {
           gotoTooltip += I18nTexts.I18N_ACTIONS.getString("item.focusOn") + " (&#8984;G)";
        } else {
           gotoTooltip += I18nTexts.I18N_ACTIONS.getString("item.focusOn") + " (Ctrl-G)";
        }
        gotoTooltip += "</html>";
        gotoAction.putValue(Action.SHORT_DESCRIPTION,gotoTooltip);
        gotoAction.putValue(Action.ACCELERATOR_KEY,go);
        detailsAction = new AbstractAction(null,new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png"))) {
            private static final long serialVersionUID = 1L;

            // Toggles the whole detail area: all three views change visibility together, and the
            // toolbar toggle and menu item are set to match. Showing it resets the divider to its
            // preferred position with a location of -1; hiding it sets the divider size to 0 so no
            // bar remains.
            public void actionPerformed(ActionEvent ae) {
                if (taskView.isVisible() == false) {
                    taskView.setVisible(true);
                    humanView.setVisible(true);
                    materialView.setVisible(true);
                    infoButton.setSelected(true);
                    infoItem.setSelected(true);
                    splitPane.setDividerLocation(-1);
                    splitPane.setDividerSize(5);
                } else {
                    taskView.setVisible(false);
                    humanView.setVisible(false);
                    materialView.setVisible(false);
                    infoButton.setSelected(false);
                    infoItem.setSelected(false);
                    splitPane.setDividerSize(0);
                }
            }
        };
        String detailsTooltip = "<html>";
        if (SystemUtilities.isOSMac()) {
          detailsTooltip += I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (&#8984;D)";
        } else {
          detailsTooltip += I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (Ctrl-D)";
        }
        detailsTooltip += "</html>";
        detailsAction.putValue(Action.SHORT_DESCRIPTION, detailsTooltip);
        detailsAction.putValue(Action.ACCELERATOR_KEY, details);
        // Action-map keys tie the input-map entries below to the shared actions; each pair must
        // use the same string.
        ActionMap am = resourceSheet.getTreeTable().getActionMap();
        am.put("delete", deleteAction);
        am.put("expandAll", expandAllAction);
        am.put("collapseAll", collapseAllAction);
        am.put("goto", gotoAction);
        am.put("details", detailsAction);
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes these keys fire while the tree table or any
        // component inside it has focus.
        InputMap im = resourceSheet.getTreeTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        im.put(delete, "delete");
        im.put(expandAll, "expandAll");
        im.put(expandAllAlt, "expandAll");
        im.put(collapseAll, "collapseAll");
        im.put(collapseAllAlt, "collapseAll");
        im.put(go, "goto");
        im.put(details, "details");
        // Viewer builds leave out the delete item, though the Delete key binding above is still
        // registered.
        if (!BuildFlags.VIEWER) {
                JMenuItem deleteItem = new JMenuItem(deleteAction);
                deleteItem.setText(I18nTexts.I18N_ACTIONS.getString("assignment.delete"));
                popupMenu.add(deleteItem);
        }
        JMenuItem expand = new JMenuItem(expandAction);
        popupMenu.add(expand);
        JMenuItem collapse = new JMenuItem(collapseAction);
        popupMenu.add(collapse);
        JMenuItem gt = new JMenuItem(gotoAction);
        gt.setText(I18nTexts.I18N_ACTIONS.getString("item.focusOn"));
        popupMenu.add(gt);
        infoItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("details"),new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")));
        infoItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("details.tooltip"));
        infoItem.setAccelerator(details);
        infoItem.setSelected(false);
        // The menu item clicks the toolbar toggle, so the toggle runs detailsAction once and both
        // controls end up in the same state.
        infoItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                infoButton.doClick();
            }
        });
        popupMenu.add(infoItem);
        // The popup is checked on both press and release because platforms differ in which of the
        // two mouse events is the popup trigger.
        resourceSheet.getTreeTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                     TreePath selectedPath = resourceSheet.getTreeTable().getPathForLocation(e.getX(), e.getY());
                     TreePath[] selectedPaths = resourceSheet.getTreeTable().getTreeSelectionModel().getSelectionPaths();
                     // If the right-clicked row is already part of the selection, the multi-row
                     // selection is kept so popup actions apply to all of it. Otherwise the
                     // selection is replaced by the clicked row.
                     boolean other = false;
                     if(selectedPaths != null) {
                        for(int i = 0; i < selectedPaths.length; i++) {
                            if(selectedPaths[i].equals(selectedPath)) {
                                other = true;
                            }
                        }
                     }
                     if(!other) {
                        resourceSheet.getTreeTable().getTreeSelectionModel().setSelectionPath(selectedPath);
                     }
                     popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * Printing and paging go straight to the chart, which owns the page layout for this view.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        return resourceSheet.print(g, pf, pageIndex);
    }

    public int getNumberOfPages() {
        return resourceSheet.getNumberOfPages();
    }

    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        return resourceSheet.getPageFormat(pageIndex);
    }

    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
        return resourceSheet.getPrintable(pageIndex);
    }

    public int getHorizontalNumberOfPages() {
        return resourceSheet.getHorizontalNumberOfPages();
    }

    public int getVerticalNumberOfPages() {
        return resourceSheet.getVerticalNumberOfPages();
    }

    public Dimension getPrintSize() {
        return resourceSheet.getPrintSize();
    }

    public JResourceChart getResourceSheet() {
        return resourceSheet;
    }

    /**
     * Shows the detail area and selects the toolbar toggle, but it doesn't touch the menu item;
     * updateInfoButtons brings that back in line.
     */
    public void showInfo() {
        taskView.setVisible(true);
        humanView.setVisible(true);
        materialView.setVisible(true);
        splitPane.setDividerLocation(-1);
        infoButton.setSelected(true);
    }

    public JHResourceDetailView getHumanView() {
        return humanView;
    }

    public JToggleButton getInfoButton() {
        return infoButton;
    }

    public JSplitPane getSplitPane() {
        return splitPane;
    }

    /**
     * Sets both info controls from taskView's visibility, which stands for the whole detail area
     * since all three views are shown and hidden together.
     */
    public void updateInfoButtons() {
        infoButton.setSelected(taskView.isVisible());
        infoItem.setSelected(taskView.isVisible());
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }
}
