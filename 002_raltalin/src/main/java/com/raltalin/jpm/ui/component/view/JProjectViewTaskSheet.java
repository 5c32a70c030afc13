/*
 * Shows a project as a task sheet: a tree table with a time chart sits in the top of a vertical
 * split pane, and a task details view sits, hidden at first, in the bottom. createContents builds
 * the split pane and the chart, and createToolBar then calls setPopup, which creates the actions,
 * key bindings and context menu used by the zoom, cost/work, expand/collapse, go-to and details
 * controls. Selection changes in the tree table lead to updateDetailsAndToolbar, which feeds the
 * selected tasks to the details view and enables or disables go-to. The details action keeps the
 * info toggle button, the popup check item and the split pane divider in step with the details
 * view's visibility. Printing is forwarded entirely to the chart.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JZoomDropDownButton;
import com.raltalin.jpm.ui.component.task.JTaskView;
import com.raltalin.jpm.ui.treetablechart.JArea;
import com.raltalin.jpm.ui.treetablechart.JTaskChart;
import com.raltalin.jpm.ui.treetablechart.JTaskSheetTreeTable;
import com.raltalin.jpm.ui.treetablechart.time.TaskCostTreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.TaskWorkTreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleAdapter;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleEvent;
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
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.swing.undo.UndoManager;

/**
 * Pageable support comes from forwarding every CustomPageable call to the task chart.
 */
public class JProjectViewTaskSheet extends JProjectView implements CustomPageable {

    private static final long serialVersionUID = 1L;

    /**
     * Wraps a plain button together with the time scale manager; the constructor's time scale
     * listener enables or disables it whenever the scale changes.
     */
    private JZoomDropDownButton zoomInButton;

    private JZoomDropDownButton zoomOutButton;

    /**
     * Mirrors whether the details view is shown; detailsAction is installed on it, so clicking it
     * shows or hides the details view.
     */
    private JToggleButton infoButton;

    /**
     * Popup menu check item kept in the same selected state as infoButton.
     */
    private JCheckBoxMenuItem infoItem;

    //
    // ACTIONS
    //

    private Action expandAllAction;

    private Action collapseAllAction;

    /**
     * Expand and collapse only the selected rows; these appear only in the popup menu, while the
     * toolbar uses the expand-all and collapse-all actions.
     */
    private Action expandAction;

    private Action collapseAction;

    /**
     * Starts disabled and is enabled by updateDetailsAndToolbar only when exactly one non-empty
     * task is selected.
     */
    private Action gotoAction;

    private Action detailsAction;

    /**
     * Created empty in createContents and filled in setPopup, so createContents has to run before
     * createToolBar.
     */
    private JPopupMenu popupMenu;

    /**
     * Details panel for the selected tasks; its visibility is what infoButton and infoItem
     * reflect.
     */
    private JTaskView taskView;
    private JSplitPane splitPane;
    private JTaskChart taskSheet;

    /**
     * Relies on the contents and toolbar already existing here, because taskSheet, zoomInButton
     * and zoomOutButton are dereferenced by this constructor and by the listener it registers.
     */
    public JProjectViewTaskSheet() {
        super();
        taskSheet.getArea().getTimeScaleManager().addTimeScaleListener(new TimeScaleAdapter() {
            @Override
            public void timeScaleChanged(TimeScaleEvent e) {
                // Reads the zoom limits from the manager that fired the event, so each zoom button
                // is enabled only while zooming that way is still possible.
                TimeScaleManager tsm = (TimeScaleManager) e.getSource();
                zoomInButton.setEnabled(tsm.canZoomIn());
                zoomOutButton.setEnabled(tsm.canZoomOut());
            }
        });
    }

    /**
     * Creates the chart that every other method here reaches through taskSheet, so this must run
     * before createToolBar and setPopup.
     */
    private JPanel createContentsTaskSheet() {
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        Insets noPadding = new Insets(0, 0, 0, 0);

        taskSheet = new JTaskChart();

        // Gives the tree table a back reference to this view.
        taskSheet.getTreeTable().setProjectView(this);
        taskSheet.getTreeTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Keeps focus on the tree table after any selection change, so the shortcuts bound
                // with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT keep working.
                taskSheet.getTreeTable().grabFocus();
                // Skips the intermediate events fired while a selection is still being dragged and
                // updates the toolbar once it settles.
                if (!e.getValueIsAdjusting()) {
                    updateToolbar();
                }
            }
        });

        // Weights of 1.0 and BOTH make the chart fill the panel in both directions; the 9 is
        // internal horizontal padding.
        p.add(taskSheet, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                noPadding, 9, 0));

        return p;
    }

    @Override
    protected JPanel createContents() {
        JPanel panel = new JPanel(new BorderLayout());
        popupMenu = new JPopupMenu();
        // The sheet builder runs first and creates taskSheet; the details view goes into the
        // bottom half.
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createContentsTaskSheet(), createContentsTask());
        // Extra space is split 80/20: if the window grows by 100 pixels, the sheet gains 80 and
        // the details view 20.
        splitPane.setResizeWeight(0.8);
        // Same divider size that detailsAction restores when the details view is shown again.
        splitPane.setDividerSize(5);
        splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        if (SystemUtilities.isOSMac()) {
            // Client properties are read only by the Quaqua look and feel; other look and feels
            // ignore unknown keys.
            splitPane.putClientProperty("Quaqua.SplitPane.style", "bar");
        }
        panel.add(splitPane, BorderLayout.CENTER);

        return panel;
    }

    private JPanel createContentsTask() {
        // Hidden until the details action or showInfo makes it visible.
        taskView = new JTaskView(false);
        taskView.setVisible(false);

        return taskView;
    }

    @Override
    public void setProject(Task root, boolean readonly, UndoManager undoManager) {
        super.setProject(root, readonly, undoManager);

        // update the task sheet
        taskSheet.setProject(root, readonly, undoManager);
        // Every task is shown expanded right after a project is loaded.
        taskSheet.getTreeTable().expandAll();
    }

    @Override
    protected void createToolBar() {
        super.createToolBar();

        // Has to come first because it creates expandAllAction, collapseAllAction, gotoAction and
        // detailsAction, all used further down this method.
        setPopup();

        JButton btn = new JButton();
        zoomInButton = new JZoomDropDownButton(btn, taskSheet.getArea().getTimeScaleManager());
        btn.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/zoom_in.png")));
        // On macOS the tooltip shows the Command-key symbol through an HTML entity; elsewhere it
        // names Ctrl.
        if (SystemUtilities.isOSMac()) {
            btn.setToolTipText(
                    "<html>" + I18nTexts.I18N_ACTIONS.getString("zoomIn") + " (&#8984;" + I18nTexts.I18N_RP.getString(
                            "mouse.wheelDown") + ")</html>");
        } else {
            btn.setToolTipText("<html>" + I18nTexts.I18N_ACTIONS.getString("zoomIn") + " (Ctrl + " + I18nTexts.I18N_RP.getString(
                    "mouse.wheelDown") + ")</html>");
        }
        btn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Each click moves the time scale in by one step, and the time scale listener then
                // updates both buttons' enabled state.
                taskSheet.getArea().getTimeScaleManager().zoomIn();
            }
        });
        btn = new JButton();
        zoomOutButton = new JZoomDropDownButton(btn, taskSheet.getArea().getTimeScaleManager());
        btn.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/zoom_out.png")));
        if (SystemUtilities.isOSMac()) {
            btn.setToolTipText("<html>" + I18nTexts.I18N_ACTIONS.getString("zoomOut") + " (&#8984;" + I18nTexts.I18N_RP.getString(
                    "mouse.wheelDown") + ")</html>");
        } else {
            btn.setToolTipText(
                    I18nTexts.I18N_ACTIONS.getString("zoomOut") + " (Ctrl + " + I18nTexts.I18N_RP.getString("mouse.wheelDown") + ")");
        }
        btn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                taskSheet.getArea().getTimeScaleManager().zoomOut();
            }
        });
        // The group makes cost and work mutually exclusive, with cost selected at first.
        ButtonGroup group = new ButtonGroup();
        JToggleButton tb = new JToggleButton(I18nTexts.I18N_ACTIONS.getString("cost"), true);
        tb.setToolTipText(I18nTexts.I18N_ACTIONS.getString("cost.tooltip"));
        tb.setMnemonic(KeyEvent.VK_C);
        tb.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JArea area = taskSheet.getArea();
                // Swaps the area's tree table manager for one showing cost; the cast requires the
                // area's tree table to be a JTaskSheetTreeTable.
                area.setTreeTableManager(
                        new TaskCostTreeTableManager((JTaskSheetTreeTable) area.getTreetable(), area.getTimeScaleManager()));
            }
        });
        tb.putClientProperty("Quaqua.Button.style", "toggleEast");
        JToggleButton tb2 = new JToggleButton(I18nTexts.I18N_ACTIONS.getString("work"), false);
        tb2.setToolTipText(I18nTexts.I18N_ACTIONS.getString("work.tooltip"));
        tb2.setMnemonic(KeyEvent.VK_W);
        tb2.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JArea area = taskSheet.getArea();
                // Same swap as the cost toggle, but with a manager showing work.
                area.setTreeTableManager(
                        new TaskWorkTreeTableManager((JTaskSheetTreeTable) area.getTreetable(), area.getTimeScaleManager()));
            }
        });
        // Quaqua draws the pair as one segmented control, work on the west side and cost on the
        // east, matching the order in which they are added.
        tb2.putClientProperty("Quaqua.Button.style", "toggleWest");
        group.add(tb);
        group.add(tb2);

        infoButton = new JToggleButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")), false);
        // From here on, clicking the toggle runs detailsAction and takes its icon and tooltip.
        infoButton.setAction(detailsAction);

        // No task is selected yet, so going to a task's date is unavailable until
        // updateDetailsAndToolbar enables it.
        gotoAction.setEnabled(false);

        JButton expand = new JButton(expandAllAction);
        // Toolbar buttons don't take focus, so the tree table keeps its selection focus and its
        // key bindings after a click.
        expand.setFocusable(false);
        toolBar.add(expand);

        JButton collapse = new JButton(collapseAllAction);
        collapse.setFocusable(false);
        toolBar.add(collapse);

        JButton gotoButton = new JButton(gotoAction);
        gotoButton.setFocusable(false);
        toolBar.add(gotoButton);
        toolBar.addSeparator();

        // Work is added before cost, which puts it on the west side of the segmented pair.
        toolBar.add(tb2);
        toolBar.add(tb);
        toolBar.addSeparator();
        // The zoom buttons add themselves, because each wraps a button plus its drop-down part.
        zoomInButton.addToToolBar(toolBar);
        zoomOutButton.addToToolBar(toolBar);

        toolBar.add(infoButton);
    }

    /**
     * Always shows the details view, whatever its current state, and marks the toggle selected;
     * the divider position is recomputed from the components' sizes.
     */
    public void showInfo() {
        taskView.setVisible(true);
        splitPane.setDividerLocation(-1);
        infoButton.setSelected(true);
    }

    /**
     * Creates the shared actions, binds their shortcuts on the tree table and builds the context
     * menu; it needs taskSheet and popupMenu to exist already.
     */
    private void setPopup() {

        // Shortcuts use Meta on macOS and Ctrl elsewhere.
        KeyStroke ks1 = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(
                KeyEvent.VK_ADD, InputEvent.CTRL_DOWN_MASK);

        // The equals key is bound as well, so the plus shortcut also works with the main-keyboard
        // key that carries plus, not only the keypad plus.
        KeyStroke ks1_bis = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(
                KeyEvent.VK_EQUALS, InputEvent.CTRL_DOWN_MASK);

        KeyStroke ks2 = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(
                KeyEvent.VK_SUBTRACT, InputEvent.CTRL_DOWN_MASK);

        // Likewise, the main-keyboard minus key is bound as an alternative to the keypad minus.
        KeyStroke ks2_bis = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(
                KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK);

        KeyStroke ks3 = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(
                KeyEvent.VK_G, InputEvent.CTRL_DOWN_MASK);

        KeyStroke ks4 = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(
                KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK);

        //
        // EXPAND ALL
        //
        expandAllAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/expand.png"))) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                taskSheet.getTreeTable().expandAll();
            }
        };

        // The tooltip carries the shortcut text in HTML, with the Command-key symbol on macOS.
        String expandHTML = "<html>";
        if (SystemUtilities.isOSMac()) {
            expandHTML += I18nTexts.I18N_ACTIONS.getString("expandAll") + " (&#8984;+)";
        } else {
            expandHTML += I18nTexts.I18N_ACTIONS.getString("expandAll") + " (Ctrl-+)";
        }
        expandHTML += "</html>";

        expandAllAction.putValue(Action.SHORT_DESCRIPTION, expandHTML);
        expandAllAction.putValue(Action.ACCELERATOR_KEY, ks1);

        //
        // COLLAPSE ALL
        //
        collapseAllAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/collapse.png"))) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                taskSheet.getTreeTable().collapseAll();
            }
        };

        // The expandHTML variable is reused here for the collapse-all tooltip.
        expandHTML = "<html>";
        if (SystemUtilities.isOSMac()) {
            expandHTML += I18nTexts.I18N_ACTIONS.getString("collapseAll") + " (&#8984;-)";
        } else {
            expandHTML += I18nTexts.I18N_ACTIONS.getString("collapseAll") + " (Ctrl--)";
        }
        expandHTML += "</html>";

        collapseAllAction.putValue(Action.SHORT_DESCRIPTION, expandHTML);
        collapseAllAction.putValue(Action.ACCELERATOR_KEY, ks2);

        expandAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("expand"),
                new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/empty.png"))) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {

                // Rows of the selection snapshot taken before the loop are expanded from the last to the first.
                TreeSelectionModel tsm = taskSheet.getTreeTable().getTreeSelectionModel();
                // With nothing selected the action does nothing.
                if (!tsm.isSelectionEmpty()) {
                    int[] tr = tsm.getSelectionRows();
                    // Sorting and walking from the highest row down keeps indices valid: with rows
                    // 2 and 5 selected, expanding 5 first leaves row 2 in place, whereas expanding
                    // 2 first would push the node at 5 further down.
                    Arrays.sort(tr);
                    for (int i = tr.length - 1; i >= 0; --i) {
                        taskSheet.getTreeTable().expandRow(tr[i]);
                    }
                }
            }
        };
        expandAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("expand"));

        collapseAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("collapse"),
                new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/empty.png"))) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {

                TreeSelectionModel tsm = taskSheet.getTreeTable().getTreeSelectionModel();
                // With nothing selected the action does nothing.
                if (!tsm.isSelectionEmpty()) {
                    int[] tr = tsm.getSelectionRows();
                    // Same descending walk as expandAction, so collapsing a lower row never shifts
                    // the rows still to be processed.
                    Arrays.sort(tr);
                    for (int i = tr.length - 1; i >= 0; --i) {
                        taskSheet.getTreeTable().collapseRow(tr[i]);
                    }
                }
            }
        };
        collapseAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("collapse"));

        //
        // GOTO
        //
        gotoAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/go_to.png"))) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {

                // Acts only on a single selected row; with several rows selected there is no
                // single date to go to.
                if (taskSheet.getTreeTable().getSelectedRowCount() == 1) {
                    int row = taskSheet.getTreeTable().getSelectedRow();
                    // The tree path's last component is the Task shown in that row.
                    Task task = (Task) taskSheet.getTreeTable().getPathForRow(row).getLastPathComponent();
                    // Scrolls the time scale so that it focuses on the task's start date.
                    taskSheet.getArea().getTimeScaleManager().focusOnDate(task.getStartDate());
                }
            }
        };

        String gotoHTML = "<html>";
        if (SystemUtilities.isOSMac()) {
            gotoHTML += I18nTexts.I18N_ACTIONS.getString("task.focusOn") + " (&#8984;G)";
        } else {
            gotoHTML += I18nTexts.I18N_ACTIONS.getString("task.focusOn") + " (Ctrl-G)";
        }
        gotoHTML += "</html>";

        gotoAction.putValue(Action.SHORT_DESCRIPTION, gotoHTML);
        gotoAction.putValue(Action.ACCELERATOR_KEY, ks3);

        //
        // DETAILS
        //
        detailsAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png"))) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {

                // Toggles the details view and sets both the toggle button and the menu item to
                // the new state.
                if (!taskView.isVisible()) {
                    taskView.setVisible(true);
                    infoButton.setSelected(true);
                    infoItem.setSelected(true);
                    // A location of -1 lets the split pane place the divider from the components'
                    // preferred sizes.
                    splitPane.setDividerLocation(-1);
                    splitPane.setDividerSize(5);
                } else {
                    taskView.setVisible(false);
                    infoButton.setSelected(false);
                    infoItem.setSelected(false);
                    // A divider size of 0 removes the draggable bar while the details view is
                    // hidden.
                    splitPane.setDividerSize(0);
                }

            }
        };

        String infoHTML = "<html>";
        if (SystemUtilities.isOSMac()) {
            infoHTML += I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (&#8984;D)";
        } else {
            infoHTML += I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (Ctrl-D)";
        }
        infoHTML += "</html>";

        detailsAction.putValue(Action.SHORT_DESCRIPTION, infoHTML);
        detailsAction.putValue(Action.ACCELERATOR_KEY, ks3);

        // key bindings
        ActionMap am = taskSheet.getTreeTable().getActionMap();
        // These keys are the names the input map below points to.
        am.put("expandAll", expandAllAction);
        am.put("collapseAll", collapseAllAction);
        am.put("goto", gotoAction);
        am.put("details", detailsAction);

        // The bindings apply whenever the tree table or a component inside it has focus.
        InputMap im = taskSheet.getTreeTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        im.put(ks1, "expandAll");
        // The keypad plus and the equals key both trigger expand-all, and the two minus keys below
        // both trigger collapse-all.
        im.put(ks1_bis, "expandAll");
        im.put(ks2, "collapseAll");
        im.put(ks2_bis, "collapseAll");
        im.put(ks3, "goto");
        // Only the details action is bound to ks4.
        im.put(ks4, "details");

        // popup menu
        JMenuItem jmi = new JMenuItem(expandAction);
        popupMenu.add(jmi);

        jmi = new JMenuItem(collapseAction);
        popupMenu.add(jmi);

        jmi = new JMenuItem(gotoAction);
        // The go-to action has no name, so the menu item is given its text directly.
        jmi.setText(I18nTexts.I18N_ACTIONS.getString("task.focusOn"));
        popupMenu.add(jmi);

        popupMenu.addSeparator();

        infoItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("details.task"),
                new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")));
        infoItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("details.tooltip"));
        // Shows the details shortcut in the menu.
        infoItem.setAccelerator(ks4);
        infoItem.setSelected(false);

        infoItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Routes through the toggle button so that detailsAction runs once and sets both
                // controls.
                infoButton.doClick();
            }
        });
        popupMenu.add(infoItem);

        taskSheet.getTreeTable().addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // The popup trigger is checked on both press and release because platforms differ
                // in which of the two events carries it.
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                // Generate popup trigger
                if (e.isPopupTrigger()) {
                    // This is the row path under the pointer, used to decide whether the current
                    // selection stays.
                    TreePath tp = taskSheet.getTreeTable().getPathForLocation(e.getX(), e.getY());
                    // select the clicked path only if it's not already selected
                    TreePath[] selectedTP = taskSheet.getTreeTable().getTreeSelectionModel().getSelectionPaths();
                    boolean isSelected = false;
                    // getSelectionPaths returns null when nothing is selected, hence the guard.
                    if (selectedTP != null) {
                        for (int i = 0; i < selectedTP.length; ++i) {
                            if (selectedTP[i].equals(tp)) {
                                isSelected = true;
                            }
                        }
                    }
                    // Right-clicking outside the current selection replaces it with the clicked
                    // row; right-clicking inside a multi-row selection keeps all of it, so the
                    // popup actions apply to every selected row.
                    if (!isSelected) {
                        taskSheet.getTreeTable().getTreeSelectionModel().setSelectionPath(tp);
                    }
                    // The menu opens at the pointer, relative to the component that received the
                    // click.
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
    }

    @Override
    protected void updateDetailsAndToolbar() {
        // Selected view rows and their count; the loop below walks both together.
        int[] trs = taskSheet.getTreeTable().getSelectedRows();
        int length = taskSheet.getTreeTable().getSelectedRowCount();
        // update the details
        List<Task> tasks = new LinkedList<Task>();
        // Builds the task list in selected-row order: rows 1 and 4 selected give the tasks of
        // those two rows, in that order.
        for (int i = 0; i < length; ++i) {
            int tr = trs[i];
            Task task = (Task) taskSheet.getTreeTable().getPathForRow(tr).getLastPathComponent();
            tasks.add(task);
        }
        // An empty list is passed as well when nothing is selected.
        this.taskView.setTasks(tasks);
        // update toolbar (goto)
        if (length == 1) {
            int no = taskSheet.getTreeTable().getSelectedRow();
            Task t = (Task) taskSheet.getTreeTable().getPathForRow(no).getLastPathComponent();
            if (!t.isEmpty()) {
                gotoAction.setEnabled(true);
            } else {
                gotoAction.setEnabled(false);
            }
        } else {
            gotoAction.setEnabled(false);
        }
    }

    /**
     * Printing is entirely the chart's; this passes on its page result and any PrinterException.
     */
    public int print(Graphics graphics, PageFormat pf, int page) throws PrinterException {
        return taskSheet.print(graphics, pf, page);
    }

    @Override
    public int getNumberOfPages() {
        // Page count, page formats, printables and print size all come from the chart, so this
        // view pages exactly as the chart does.
        return taskSheet.getNumberOfPages();
    }

    @Override
    public PageFormat getPageFormat(int page) throws IndexOutOfBoundsException {
        return taskSheet.getPageFormat(page);
    }

    @Override
    public Printable getPrintable(int page) throws IndexOutOfBoundsException {
        return taskSheet.getPrintable(page);
    }

    @Override
    public int getHorizontalNumberOfPages() {
        return taskSheet.getHorizontalNumberOfPages();
    }

    @Override
    public int getVerticalNumberOfPages() {
        return taskSheet.getVerticalNumberOfPages();
    }

    @Override
    public Dimension getPrintSize() {
        return taskSheet.getPrintSize();
    }

    /**
     * @return the taskSheet
     */
    public JTaskChart getTaskSheet() {
        return taskSheet;
    }

    public JToggleButton getInfoButton() {
        return infoButton;
    }

    /**
     * @return the taskView
     */
    public JTaskView getTaskView() {
        return taskView;
    }

    /**
     * @return the splitPane
     */
    public JSplitPane getSplitPane() {
        return splitPane;
    }

    /**
     * Sets both info controls from the details view's actual visibility, for use after it has been
     * shown or hidden by other means.
     */
    public void updateInfoButtons() {
        infoButton.setSelected(taskView.isVisible());
        infoItem.setSelected(taskView.isVisible());
    }

}
