/*
 * A team planner view that shows a tree table of resources and their task assignments over a time
 * chart, with a detail panel below for the selected tasks or resource. createContents builds the
 * split pane, chart and both detail views; createToolBar then calls setPopup to build the actions,
 * shortcuts and context menu before placing buttons on a toolbar. Changes in table selection drive
 * updateDetailsAndToolbar, which picks the detail view and decides when goto is enabled. Zoom
 * buttons follow the chart's time scale manager through a listener. Printing is passed straight to
 * the chart.
 */
package com.raltalin.jpm.ui.component.view;

import com.explodingpixels.macwidgets.MacButtonFactory;
import com.explodingpixels.macwidgets.UnifiedToolBar;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.action.ExtendedAction;
import com.raltalin.jpm.ui.component.HResourceDetailView;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.TaskDetailView;
import com.raltalin.jpm.ui.component.ZoomDropDownButton;
import com.raltalin.jpm.ui.treetablechart.JTeamChart;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleAdapter;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleEvent;
import com.raltalin.util.SystemUtilities;
import com.raltalin.util.macwidgets.ExtendedMacButtonFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Arrays;
import java.util.Date;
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
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.swing.undo.UndoManager;

/**
 * Project view for resources and their assignments, which also acts as a CustomPageable by handing
 * every paging query to the team chart.
 */
public class JProjectViewTeamPlanner extends JProjectView implements CustomPageable {

  private ZoomDropDownButton zoomInButton;

  private ZoomDropDownButton zoomOutButton;

  private JToggleButton infoButton;

  private JCheckBoxMenuItem infoItem;

  private ExtendedAction expandAllAction;

  private ExtendedAction collapseAllAction;

  private Action expandAction;

  private Action collapseAction;

  private ExtendedAction gotoAction;

  private ExtendedAction detailsAction;

  private JPopupMenu popupMenu;

  private HResourceDetailView resourceView;

  private TaskDetailView taskView;

  private JSplitPane splitPane;

  /**
   * The team chart; its tree table holds resource nodes whose children are Assignment nodes, and
   * its area owns the time scale manager used for zoom and goto.
   */
  private JTeamChart resourceSheet;

  /**
   * Assigned only in the Mac branch of createToolBar and left null on other platforms.
   */
  UnifiedToolBar unifiedToolBar;

  /**
   * This body dereferences resourceSheet, so createContentsResourceSheet must already have
   * assigned it through createContents before the constructor body runs, or a NullPointerException
   * follows.
   */
  public JProjectViewTeamPlanner() {
    resourceSheet.getArea().getTimeScaleManager().
        addTimeScaleListener(new TimeScaleAdapter() {
      // Re-checks the zoom limits after every time scale change, so a button is greyed out once
      // the scale can go no further in its direction.
      public void timeScaleChanged(TimeScaleEvent event) {
        TimeScaleManager timeScaleManager =
            (TimeScaleManager) event.getSource();
        zoomInButton.setEnabled(timeScaleManager.canZoomIn());
        zoomOutButton.setEnabled(timeScaleManager.canZoomOut());
      }
    });
  }

  /**
   * Clears the resource view, then scans the selected rows to decide which detail view fills the
   * lower pane. If every selected row is an Assignment, the task view shows their tasks; for
   * example two selected assignments put two tasks in the task view. With zero rows selected the
   * loop never runs, onlyTasks stays true, and the task view is shown with an empty list.
   */
  protected void updateDetailsAndToolbar() {
    resourceView.setResource(null);
    // Saved because swapping the right component of the split pane can move the divider; it is
    // restored at the end of the method.
    int oldDividerLocation = splitPane.getDividerLocation();

    int[] selectedRows = resourceSheet.getTreeTable().getSelectedRows();
    int selectedRowCount = resourceSheet.getTreeTable().getSelectedRowCount();
    List<Task> tasks = new LinkedList<Task>();
    boolean onlyTasks = true;
    for (int i = 0; i < selectedRowCount; i++) {
      int index = selectedRows[i];
      Object node = resourceSheet.getTreeTable().getPathForRow(index).
          getLastPathComponent();
      if (node instanceof Assignment) {
        Assignment assignment = (Assignment) node;
        tasks.add(assignment.getTask());
      } else {
        onlyTasks = false;
      }
    }
    // A mixed selection, such as one resource plus one assignment, falls to the else branch: both
    // views are emptied, and with two rows selected the lower pane keeps whatever component it
    // already had.
    if (onlyTasks) {
      taskView.setTasks(tasks);
      splitPane.setRightComponent(taskView);
    } else {
      taskView.setTasks(new LinkedList<Task>());
      if (resourceSheet.getTreeTable().getSelectedRowCount() == 1) {
        Object o = resourceSheet.getTreeTable().
            getPathForRow(resourceSheet.getTreeTable().getSelectedRow()).
            getLastPathComponent();
        // A single selected resource is cast to HumanResource for the resource detail view; any
        // other single non-assignment node leaves the task view showing, now empty.
        if (o instanceof Resource) {
          resourceView.setResource((HumanResource) o);
          splitPane.setRightComponent(resourceView);
        } else {
          splitPane.setRightComponent(taskView);
        }
      }
    }

    // Enable goto only for a single selected assignment or a resource with a start date
    if (selectedRowCount == 1) {
      Object o = resourceSheet.getTreeTable().
          getPathForRow(resourceSheet.getTreeTable().getSelectedRow()).
          getLastPathComponent();
      if (o instanceof Resource) {
        Resource resource = (Resource) o;
        // An empty resource, or one with no first working date, gives goto nothing to focus on, so
        // the action stays disabled.
        if (!resource.isEmpty()) {
          if (resource.getFirstWorkingDate() != null) {
            gotoAction.setEnabled(true);
          } else {
            gotoAction.setEnabled(false);
          }
        } else {
          gotoAction.setEnabled(false);
        }
      } else if (o instanceof Assignment) {
        gotoAction.setEnabled(true);
      } else {
        gotoAction.setEnabled(false);
      }
    } else {
      gotoAction.setEnabled(false);
    }
    splitPane.setDividerLocation(oldDividerLocation);
  }

  /**
   * Builds the upper half of the split pane: the team chart in a GridBagLayout cell that stretches
   * both ways, with 9 pixels of horizontal internal padding. It also registers this view with the
   * tree table and hooks the selection listener.
   */
  private JPanel createContentsResourceSheet() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    Insets insets = new Insets(0, 0, 0, 0);
    resourceSheet = new JTeamChart(true);
    resourceSheet.getTreeTable().setProjectView(this);
    resourceSheet.getTreeTable().getSelectionModel().
        addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Ignores the intermediate events fired while a drag selection is still changing and
        // refreshes the toolbar only once the selection settles.
        if (!e.getValueIsAdjusting()) {
          updateToolbar();
        }
      }
    });
    panel.add(resourceSheet, new GridBagConstraints(0, 0,
        1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, insets, 9, 0));
    return panel;
  }

  /**
   * Creates both detail views hidden and returns only the resource view as the initial lower
   * component; the task view enters the split pane later through setRightComponent in
   * updateDetailsAndToolbar.
   */
  private JPanel createContentsTask() {
    resourceView = new HResourceDetailView();
    resourceView.setVisible(false);
    taskView = new TaskDetailView(true);
    taskView.setVisible(false);
    return resourceView;
  }

  protected JPanel createContents() {
    JPanel content = new JPanel(new BorderLayout());

    popupMenu = new JPopupMenu();

    // createContentsResourceSheet runs here, so resourceSheet and the detail views exist once
    // createContents returns; createToolBar and the constructor body rely on this.
    splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
        createContentsResourceSheet(), createContentsTask());
    // A resize weight of 1.0 gives all extra height to the chart, so the detail pane keeps its
    // size when the window grows.
    splitPane.setResizeWeight(1.0);
    splitPane.setDividerSize(5);
    splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));

    if (SystemUtilities.isOSMac()) {
      // Client property read by the Quaqua look and feel to draw the divider as a bar; other look
      // and feels ignore it.
      splitPane.putClientProperty("Quaqua.SplitPane.style", "bar");
    }

    content.add(splitPane, BorderLayout.CENTER);
    resourceView.setResource(null);
    return content;
  }

  public void setProject(Task project, boolean loadSettings, UndoManager undoManager) {
    super.setProject(project, loadSettings, undoManager);
    // Passes the same project, settings flag and undo manager to the chart, which holds the tree
    // and timeline that this view displays.
    resourceSheet.setProject(project, loadSettings, undoManager);

  }

  protected void createToolBar() {
    // setPopup must run before the buttons below are built, because it creates expandAllAction,
    // collapseAllAction, gotoAction and detailsAction; it also needs popupMenu and resourceSheet
    // from createContents.
    super.createToolBar();
    setPopup();

    ExtendedAction zoomInAction = new ExtendedAction(I18nTexts.I18N_ACTIONS.
        getString("zoomIn")) {
      public void actionPerformed(ActionEvent e) {
        // Zooming changes the time scale, which fires the listener set up in the constructor and
        // updates which zoom buttons are enabled.
        resourceSheet.getArea().getTimeScaleManager().zoomIn();
      }
    };

    zoomInAction.putValue("LargeIcon", new ImageIcon(getClass().
        getResource(
        "/com/raltalin/jpm/ui/images/zoom_in32.png")));

    zoomInAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().
        getResource(
        "/com/raltalin/jpm/ui/images/zoom_in.png")));

    JButton zoomInB = JApplication.createToolbarButton(zoomInAction);
    // The drop-down button wraps the plain toolbar button and is bound to the same time scale
    // manager the zoom actions drive.
    zoomInButton = new ZoomDropDownButton(zoomInB,
        resourceSheet.getArea().getTimeScaleManager());
    zoomInB.setToolTipText(I18nTexts.I18N_ACTIONS.getString("zoomIn") +
                           " (Ctrl + mouse wheel up)");

    ExtendedAction zoomOutAction = new ExtendedAction(I18nTexts.I18N_ACTIONS.
        getString("zoomOut")) {
      public void actionPerformed(ActionEvent e) {
        resourceSheet.getArea().getTimeScaleManager().zoomOut();
      }
    };

    zoomOutAction.putValue("LargeIcon", new ImageIcon(getClass().
        getResource(
        "/com/raltalin/jpm/ui/images/zoom_out32.png")));

    zoomOutAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().
        getResource(
        "/com/raltalin/jpm/ui/images/zoom_out.png")));

    JButton zoomOutB = JApplication.createToolbarButton(zoomOutAction);
    zoomOutButton = new ZoomDropDownButton(zoomOutB,
        resourceSheet.getArea().getTimeScaleManager());
    zoomOutB.setToolTipText(I18nTexts.I18N_ACTIONS.getString("zoomOut") +
                            " (Ctrl + mouse wheel down)");

    infoButton = JApplication.createToolbarToggleButton(detailsAction);
    infoButton.setSelected(false);
    // Disabled until a selection makes goto meaningful; updateDetailsAndToolbar turns it on for a
    // single assignment or a resource with a working date.
    gotoAction.setEnabled(false);

    // Both branches add the same controls in the same order: expand all, collapse all, goto, zoom
    // in, zoom out, details toggle. The Mac branch wraps them in a unified toolbar whose component
    // is placed inside a JToolBar, so the inherited toolBar field always ends up holding a
    // JToolBar.
    if (!SystemUtilities.isOSMac()) {
      JToolBar t = new JToolBar();
      t.setFloatable(false);
      t.setFocusable(false);
      t.setRollover(true);
      t.add(JApplication.createToolbarButton(expandAllAction));
      t.add(JApplication.createToolbarButton(collapseAllAction));
      t.add(JApplication.createToolbarButton(gotoAction));
      zoomInButton.addToToolBar(t);
      zoomOutButton.addToToolBar(t);
      t.add(infoButton);
      toolBar = t;
    } else {
      unifiedToolBar = new UnifiedToolBar();
      unifiedToolBar.addComponentToLeft(MacButtonFactory.
          makeUnifiedToolBarButton(JApplication.
                                   createToolbarButton(expandAllAction)));
      unifiedToolBar.addComponentToLeft(MacButtonFactory.
          makeUnifiedToolBarButton(JApplication.
                                   createToolbarButton(collapseAllAction)));
      unifiedToolBar.addComponentToLeft(MacButtonFactory.
          makeUnifiedToolBarButton(JApplication.createToolbarButton(gotoAction)));
      zoomInButton.addToUnifiedToolBar(unifiedToolBar);
      zoomOutButton.addToUnifiedToolBar(unifiedToolBar);
      unifiedToolBar.addComponentToLeft(ExtendedMacButtonFactory.
                                        makeUnifiedToolBarToggleButton(
                                            infoButton));
      unifiedToolBar.disableBackgroundPainter();
      toolBar = new JToolBar();
      toolBar.add(unifiedToolBar.getComponent());
    }

  }

  /**
   * Builds every action of this view, binds the keyboard shortcuts on the tree table, fills the
   * context menu and adds the mouse listener that opens it. It expects resourceSheet and popupMenu
   * to exist already.
   */
  private void setPopup() {
    // Each shortcut uses the Command key on Mac and Ctrl elsewhere; the tooltip texts further down
    // spell out the same pairing.
    KeyStroke expandAllTaskStroke = SystemUtilities.isOSMac() ?
        KeyStroke.getKeyStroke(KeyEvent.VK_ADD, KeyEvent.META_DOWN_MASK) :
        KeyStroke.getKeyStroke(KeyEvent.VK_ADD, KeyEvent.CTRL_DOWN_MASK);
    KeyStroke collapseAllTaskStroke = SystemUtilities.isOSMac() ?
        KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, KeyEvent.META_DOWN_MASK) :
        KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, KeyEvent.CTRL_DOWN_MASK);
    KeyStroke gotoTaskStroke = SystemUtilities.isOSMac() ?
        KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.META_DOWN_MASK) :
        KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK);
    KeyStroke detailsTaskStroke = SystemUtilities.isOSMac() ?
        KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.META_DOWN_MASK) :
        KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK);

    expandAllAction = new ExtendedAction(I18nTexts.I18N_ACTIONS.getString(
        "expand")) {
      public void actionPerformed(ActionEvent e) {
        // The selection is cleared before expanding or collapsing everything, because row indices
        // change once the tree reshapes and the old selected rows would then point to different
        // nodes.
        resourceSheet.getTreeTable().clearSelection();
        resourceSheet.getTreeTable().expandAll();
      }
    };

    expandAllAction.putValue("LargeIcon",
                             new ImageIcon(getClass().getResource(
        "/com/raltalin/jpm/ui/images/expand32.png")));
    expandAllAction.putValue(Action.SMALL_ICON,
                             new ImageIcon(getClass().getResource(
        "/com/raltalin/jpm/ui/images/expand.png")));

    String tooltip;
    if (SystemUtilities.isOSMac()) {
      tooltip = I18nTexts.I18N_ACTIONS.getString("expandAll") + " (Cmmd-+)";
    } else {
      tooltip = I18nTexts.I18N_ACTIONS.getString("expandAll") + " (Ctrl-+)";
    }
    expandAllAction.putValue(Action.SHORT_DESCRIPTION, tooltip);

    expandAllAction.putValue(Action.ACCELERATOR_KEY, expandAllTaskStroke);

    collapseAllAction = new ExtendedAction(I18nTexts.I18N_ACTIONS.getString(
        "collapse")) {
      public void actionPerformed(ActionEvent e) {
        resourceSheet.getTreeTable().clearSelection();
        resourceSheet.getTreeTable().collapseAll();
      }
    };

    collapseAllAction.putValue("LargeIcon",
                               new ImageIcon(getClass().getResource(
        "/com/raltalin/jpm/ui/images/collapse32.png")));
    collapseAllAction.putValue(Action.SMALL_ICON,
                               new ImageIcon(getClass().getResource(
        "/com/raltalin/jpm/ui/images/collapse.png")));

    if (SystemUtilities.isOSMac()) {
      tooltip = I18nTexts.I18N_ACTIONS.getString("collapseAll") + " (Cmmd--)";
    } else {
      tooltip = I18nTexts.I18N_ACTIONS.getString("collapseAll") + " (Ctrl--)";
    }
    collapseAllAction.putValue(Action.SHORT_DESCRIPTION, tooltip);

    collapseAllAction.putValue(Action.ACCELERATOR_KEY, collapseAllTaskStroke);

    expandAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString(
        "expand"), new ImageIcon(getClass().
                                 getResource(
        "/com/raltalin/jpm/ui/images/empty.png"))) {
      public void actionPerformed(ActionEvent e) {
        TreeSelectionModel treeSelectionModel =
            resourceSheet.getTreeTable().getTreeSelectionModel();
        if (!treeSelectionModel.isSelectionEmpty()) {
          int[] selectedRows = treeSelectionModel.getSelectionRows();
          // Rows are sorted and processed from last to first, because expanding a row inserts its
          // children below it and shifts every later index. For example, with rows 2 and 5
          // selected, expanding 2 first would move the node of row 5 down by the child count of
          // row 2; going 5 and then 2 leaves the lower index still valid.
          Arrays.sort(selectedRows);
          for (int i = selectedRows.length - 1; i >= 0; i--) {
            resourceSheet.getTreeTable().expandRow(selectedRows[i]);
          }
        }
      }
    };
    expandAction.putValue(Action.SHORT_DESCRIPTION,
                          I18nTexts.I18N_ACTIONS.getString("expand"));

    collapseAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString(
        "collapse"), new ImageIcon(getClass().
                                   getResource(
        "/com/raltalin/jpm/ui/images/empty.png"))) {
      public void actionPerformed(ActionEvent e) {
        TreeSelectionModel treeSelectionModel =
            resourceSheet.getTreeTable().getTreeSelectionModel();
        if (!treeSelectionModel.isSelectionEmpty()) {
          int[] selectedRows = treeSelectionModel.getSelectionRows();
          Arrays.sort(selectedRows);
          // The same reverse order is used for collapsing, since removing children under a row
          // shifts the rows after it upward.
          for (int i = selectedRows.length - 1; i >= 0; i--) {
            resourceSheet.getTreeTable().collapseRow(selectedRows[i]);
          }
        }
      }
    };
    collapseAction.putValue(Action.SHORT_DESCRIPTION,
                            I18nTexts.I18N_ACTIONS.getString("collapse"));

    gotoAction = new ExtendedAction(I18nTexts.I18N_ACTIONS.getString("goTo")) {
      public void actionPerformed(ActionEvent e) {
        // Acts only on a single selection: an assignment scrolls the timeline to its task's start
        // date, and a resource scrolls to its first working date, which is skipped when that date
        // is null.
        if (resourceSheet.getTreeTable().getSelectedRowCount() == 1) {
          int row = resourceSheet.getTreeTable().getSelectedRow();
          Object node = resourceSheet.getTreeTable().getPathForRow(row).
              getLastPathComponent();
          TimeScaleManager timeScaleManager = resourceSheet.getArea().
              getTimeScaleManager();
          if (node instanceof Assignment) {
            Assignment assignment = (Assignment) node;
            timeScaleManager.focusOnDate(assignment.getTask().getStartDate());
          } else {
            Resource resource = (Resource) node;
            Date date = resource.getFirstWorkingDate();
            if (date != null) {
              timeScaleManager.focusOnDate(date);
            }
          }
        }
      }
    };

    gotoAction.putValue("LargeIcon", new ImageIcon(getClass().
        getResource(
        "/com/raltalin/jpm/ui/images/go_to32.png")));

    gotoAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource(
        "/com/raltalin/jpm/ui/images/go_to.png")));

    if (SystemUtilities.isOSMac()) {
      tooltip = I18nTexts.I18N_ACTIONS.getString("task.focusOn") + " (Cmmd-G)";
    } else {
      tooltip = I18nTexts.I18N_ACTIONS.getString("task.focusOn") + " (Ctrl-G)";
    }
    gotoAction.putValue(Action.SHORT_DESCRIPTION, tooltip);
    gotoAction.putValue(Action.ACCELERATOR_KEY, gotoTaskStroke);

    detailsAction = new ExtendedAction(I18nTexts.I18N_ACTIONS.getString(
        "details")) {
      public void actionPerformed(ActionEvent e) {
        // The visibility of the task view serves as the toggle state, and the button, the menu
        // item and the two detail views are all switched together. A divider location of -1 lets
        // the split pane lay out from preferred sizes again, and a divider size of 0 hides the bar
        // while the details are closed.
        if (!taskView.isVisible()) {
          taskView.setVisible(true);
          resourceView.setVisible(true);
          infoButton.setSelected(true);
          infoItem.setSelected(true);
          splitPane.setDividerLocation(-1);
          splitPane.setDividerSize(5);
        } else {
          taskView.setVisible(false);
          resourceView.setVisible(false);
          infoButton.setSelected(false);
          infoItem.setSelected(false);
          splitPane.setDividerSize(0);
        }
      }
    };

    detailsAction.putValue("LargeIcon", new ImageIcon(getClass().
        getResource(
        "/com/raltalin/jpm/ui/images/info32.png")));
    detailsAction.putValue(Action.SMALL_ICON,
                           new ImageIcon(getClass().getResource(
        "/com/raltalin/jpm/ui/images/info.png")));

    if (SystemUtilities.isOSMac()) {
      tooltip = I18nTexts.I18N_ACTIONS.getString("details.tooltip") +
          " (Cmmd-D)";
    } else {
      tooltip = I18nTexts.I18N_ACTIONS.getString("details.tooltip") +
          " (Ctrl-D)";
    }
    detailsAction.putValue(Action.SHORT_DESCRIPTION, tooltip);
    detailsAction.putValue(Action.ACCELERATOR_KEY, detailsTaskStroke);

    // Maps each shortcut to its action under WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the keys work
    // while focus is on the tree table or on any component inside it.
    ActionMap actionMap = resourceSheet.getTreeTable().getActionMap();
    actionMap.put("expandAll", expandAllAction);
    actionMap.put("collapseAll", collapseAllAction);
    actionMap.put("goto", gotoAction);
    actionMap.put("details", detailsAction);
    InputMap inputMap = resourceSheet.getTreeTable().getInputMap(JComponent.
        WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    inputMap.put(expandAllTaskStroke, "expandAll");
    inputMap.put(collapseAllTaskStroke, "collapseAll");
    inputMap.put(gotoTaskStroke, "goto");
    inputMap.put(detailsTaskStroke, "details");
    JMenuItem menuItem;
    menuItem = new JMenuItem(expandAction);
    popupMenu.add(menuItem);
    menuItem = new JMenuItem(collapseAction);
    popupMenu.add(menuItem);
    menuItem = new JMenuItem(gotoAction);
    // The menu item shares gotoAction, and with it the enabled state, but shows different text
    // from the toolbar button.
    menuItem.setText(I18nTexts.I18N_ACTIONS.getString("item.focusOn"));
    popupMenu.add(menuItem);
    infoItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString(
        "details"),
                                     new ImageIcon(getClass().getResource(
        "/com/raltalin/jpm/ui/images/info.png")));
    infoItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString(
        "details.tooltip"));
    infoItem.setAccelerator(detailsTaskStroke);
    infoItem.setSelected(false);
    // The check item does not run detailsAction itself; it clicks the toggle button so the action
    // runs once and then sets the selection of both the button and this item.
    infoItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        infoButton.doClick();
      }
    });
    popupMenu.add(infoItem);

    resourceSheet.getTreeTable().addMouseListener(new MouseAdapter() {
      // The popup check runs on both press and release because Swing reports the popup trigger on
      // press on some platforms and on release on others.
      public void mousePressed(MouseEvent e) {
        showPopup(e);
      }

      public void mouseReleased(MouseEvent e) {
        showPopup(e);
      }

      private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
          TreePath p = resourceSheet.getTreeTable().getPathForLocation(e.getX(),
              e.getY());
          TreePath[] selectedPaths = resourceSheet.getTreeTable().
              getTreeSelectionModel().
              getSelectionPaths();
          boolean keepSelection = false;
          // Right-clicking a row that is already part of the selection keeps a multi-row
          // selection, so expand, collapse and goto act on it; clicking any other row replaces the
          // selection with that row alone.
          if (selectedPaths != null) {
            for (int i = 0; i < selectedPaths.length; i++) {
              TreePath selectedPath = selectedPaths[i];
              if (selectedPath.equals(p)) {
                keepSelection = true;
              }
            }
          }
          if (!keepSelection) {
            resourceSheet.getTreeTable().getTreeSelectionModel().
                setSelectionPath(p);
          }
          popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    });
  }

  /**
   * Printing and page counting all delegate to the team chart, so this view prints exactly what
   * the chart lays out.
   */
  public int print(Graphics graphics,
                             PageFormat pageFormat,
                             int pageIndex) throws PrinterException {
    return resourceSheet.print(graphics, pageFormat, pageIndex);
  }

  public int getNumberOfPages() {
    return resourceSheet.getNumberOfPages();
  }

  public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
    return resourceSheet.getPageFormat(pageIndex);
  }

  public Printable getPrintable(int pageIndex) throws
      IndexOutOfBoundsException {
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

  public JTeamChart getSheet() {
    return resourceSheet;
  }

  /**
   * Opens the detail pane and selects the toggle button, but leaves the check menu item and the
   * divider size as they were; updateInfoButtons brings the button and the menu item back in line
   * with the task view's visibility.
   */
  public void showInfo() {
    taskView.setVisible(true);
    resourceView.setVisible(true);
    splitPane.setDividerLocation(-1);
    infoButton.setSelected(true);
  }

  public JToggleButton getInfoButton() {
    return infoButton;
  }

  public TaskDetailView getTaskView() {
    return taskView;
  }

  public JSplitPane getSplitPane() {
    return splitPane;
  }

  /**
   * Both controls take their state from the task view's visibility, the same flag detailsAction
   * tests to decide which way to toggle.
   */
  public void updateInfoButtons() {
    infoButton.setSelected(taskView.isVisible());
    infoItem.setSelected(taskView.isVisible());
  }

  public JPopupMenu getPopupMenu() {
    return popupMenu;
  }

  /**
   * Returns null unless createToolBar ran its Mac branch.
   */
  public UnifiedToolBar getUnifiedToolBar() {
    return unifiedToolBar;
  }

}
