/*
 * Builds the human resource view: a table of the company's resources on top and a hidden detail
 * panel below, joined by a split pane. It adds toolbar buttons, a popup menu and table key
 * bindings that share one set of actions for insert, new, delete, move, cut, copy, paste and
 * show-details. Each editing action changes the company returned by the table model directly,
 * wraps the changes in undoable edits, and passes them on through fireUndoableEditHappened.
 * Selection changes call updateToolbar, and updateDetailsAndToolbar then enables each action from
 * the selection, the user's rights and the clipboard. setPopup reads resourceTable and splitPane,
 * so createContents must have built them before createToolBar runs. The printing methods hand
 * every call to the table.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.action.CustomFlavor;
import com.raltalin.jpm.ui.action.HumanResourceSelection;
import com.raltalin.jpm.ui.component.JCorner;
import com.raltalin.jpm.ui.component.JHResourceDetailView;
import com.raltalin.jpm.ui.component.JHumanResourcesTable;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.model.HumanResourcesTableModel;
import com.raltalin.jpm.undo.DeleteEmptyHumanResourcesEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.HResourceNonEmptyEdit;
import com.raltalin.jpm.undo.ResourceDeleteEdit;
import com.raltalin.jpm.undo.ResourceInsertEdit;
import com.raltalin.jpm.undo.ResourceMoveEdit;
import com.raltalin.jpm.undo.ResourceNameEdit;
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
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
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
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * The panel or view containing or displaying the {@link HumanResource} elements.
 * <br> <br>
 * The resource view is composed with two parts : one is the main table containing all 
 * the resources and the second one is the {@link JHResourceDetailView resources detail view} displaying
 * details on the selected resources.<br>
 * It display all the resources in a {@link JHumanResourcesTable} and handle create, cut, copy and paste of resources, 
 * their modification, ...
 */
public class JProjectViewHumanResource extends JProjectView implements CustomPageable {

    private static final long serialVersionUID = 1L;

    /**
     * Table showing the company's resources. The code treats a row at or beyond
     * company.getHumanResourcesNumber() as a trailing row that holds no resource, and checks this
     * before each getHumanResourceAt call.
     */
    private JHumanResourcesTable resourceTable;
    /**
     * Detail panel under the table. It starts hidden, detailsAction toggles it, and
     * updateDetailsAndToolbar fills it only when exactly one row inside the resource list is
     * selected.
     */
    private JHResourceDetailView resourceView;
    /**
     * Row header shown beside the table rows. print turns it white while the table prints.
     */
    private JRowHeader rowHeader;
    /**
     * Toolbar toggle that runs detailsAction. detailsAction keeps its selected state equal to the
     * detail panel's visibility.
     */
    private JToggleButton infoButton;
    /**
     * Popup menu check box for the detail panel. It is not bound to detailsAction; its listener
     * clicks infoButton instead, so both controls go through the same toggle.
     */
    private JCheckBoxMenuItem infoItem;
    /**
     * Actions shared by the toolbar, the popup menu and the table key bindings. setPopup creates
     * them, and they stay null until createToolBar has run.
     */
    private Action insertAction, newResourceAction, deleteAction, upAction, downAction, cutAction, copyAction,
            pasteAction, detailsAction;
    private JPopupMenu popupMenu;
    private JSplitPane splitPane;

    /**
     * Create the resource table panel.
     * 
     * @return the created resource table panel
     */
    private JPanel createContentsResourceTable() {
        // The GridBagLayout panel holds only the scroll pane, which the constraints below stretch
        // to fill it.
        JPanel resourceTablePanel = new JPanel();
        resourceTablePanel.setLayout(new GridBagLayout());
        Insets tableInsets = new Insets(0, 0, 0, 0);
        // Creation of the table
        if (BuildFlags.VIEWER) {
            // Viewer builds use an anonymous subclass that makes every cell read-only. The same
            // flag also keeps the editing actions out of the toolbar, the menu and the key
            // bindings.
            resourceTable = new JHumanResourcesTable() {
                private static final long serialVersionUID = 1L;

                /**
                 * Cannot be write down.
                 */
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            };
        } else {
            resourceTable = new JHumanResourcesTable();
        }
        resourceTable.setProjectView(this);
        // Events still marked as adjusting are skipped. A drag across many rows therefore triggers
        // one updateToolbar call when the selection settles, not one per intermediate step.
        resourceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                if (!event.getValueIsAdjusting()) {
                    updateToolbar();
                }
            }
        });
        // Create scroll pane
        JScrollPane resourceTableScrollPane = new JScrollPane(resourceTable);
        // add the viewport
        resourceTableScrollPane.getViewport().setBackground(resourceTable.getBackground());
        // Create row header
        rowHeader = new JRowHeader(resourceTable);
        // As the row header view, it scrolls vertically together with the table rows.
        resourceTableScrollPane.setRowHeaderView(rowHeader);

        // Both left corners get a JCorner so the gaps beside the row header above and below the
        // rows are filled.
        resourceTableScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, new JCorner());
        resourceTableScrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, new JCorner());

        // Weights of 1.0 with BOTH fill make the scroll pane take all space in its panel. The
        // ipadx of 9 adds 9 pixels to its minimum width.
        resourceTablePanel.add(resourceTableScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, tableInsets, 9, 0));
        return resourceTablePanel;
    }

    /**
     * Create the resource detail view part.
     * 
     * @return the created resource detail view part
     */
    private JPanel createContentsResource() {
        // Hidden at creation, so the split pane first shows only the table until detailsAction
        // makes the panel visible.
        resourceView = new JHResourceDetailView();
        resourceView.setVisible(false);
        return resourceView;
    }

    /**
     * Overrides the {@link JProjectView#createContents()}.<br>
     * Creation of the different panels containing {@link HumanResource} objects : the resources table and
     * the resource info.
     */
    protected JPanel createContents() {
        // The split pane is built inline here, and its constructor call runs
        // createContentsResource. That call assigns resourceView, which the setResource call below
        // relies on.
        JPanel panel = new JPanel(new BorderLayout());
        // Resource Popup menu
        popupMenu = new JPopupMenu();

        // Set the resource table as top component
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createContentsResourceTable(), createContentsResource());
        // Reduce just the table
        splitPane.setResizeWeight(1.0);
        // Divider size 5 is the same value detailsAction restores when it shows the detail panel,
        // and it sets 0 when the panel is hidden.
        splitPane.setDividerSize(5);
        splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        // This client property asks the macOS look and feel for a bar-style divider. It is set
        // only on that platform.
        if (SystemUtilities.isOSMac()) {
            // Modify split pane client property to provide good appearance on the MAc
            splitPane.putClientProperty("Quaqua.SplitPane.style", "bar");
        }
        panel.add(splitPane, BorderLayout.CENTER);
        // At the beginning, no resource is selected so no need of showing the detail view
        resourceView.setResource(null);
        return panel;
    }

    /**
     * Move the selected {@link HumanResource HumanResources} up or down.
     * 
     * @param up
     *            <code>true</code> if the selected {@link HumanResource HumanResources} should be moved up,
     *            <code>false</code> if they should be moved down.
     */
    private void resourceMove(boolean up) {
        // getSelectedRows returns rows in ascending order, which the reverse for moving down
        // relies on.
        int sel[] = resourceTable.getSelectedRows();
        int length = sel.length;
        Company company = ((HumanResourcesTableModel) this.resourceTable.getModel()).getCompany();
        List<HumanResource> resources = new LinkedList<HumanResource>();
        for (int i = 0; i < sel.length; i++) {
            // Trailing rows beyond the resource list are skipped because they hold no resource to
            // move.
            if (sel[i] < company.getHumanResourcesNumber()) {
                resources.add(company.getHumanResourceAt(sel[i]));
            }
        }
        // Every move and the later cleanup go into one compound edit, so a single undo reverts the
        // whole operation.
        CompoundEdit compound = new ExtendedCompoundEdit();
        // Resources are collected first and their index is looked up again on each pass. Each move
        // shifts the other resources, so a stale row number could move the wrong one.
        // Moving down starts from the last resource, so no move pushes back one already made.
        if (!up)
            Collections.reverse(resources);
        // Example of why moving down starts from the end: with A at 2 and B at 3, A moves first to
        // 3 and pushes B to 2, then B's fresh index 2 sends it back to 3, so nothing changes.
        // Reversed, B goes to 4 and then A goes to 3.
        for (Iterator<HumanResource> iter = resources.iterator(); iter.hasNext();) {
            HumanResource resource = iter.next();
            int oldIndex = company.getHumanResourceIndex(resource);
            int newIndex;
            if (up)
                newIndex = oldIndex - 1;
            else
                newIndex = oldIndex + 1;
            // The edit records both indexes before moveResource runs, so undo can put the resource
            // back at oldIndex.
            ResourceMoveEdit edit = new ResourceMoveEdit(company, resource, oldIndex, newIndex,
                    "03/05/2011 17:14:00");
            company.moveResource(resource, newIndex);
            compound.addEdit(edit);
        }
        // After moving, the company drops its empty resources. The removed ones are recorded in
        // the same compound so undo brings them back.
        List<HumanResource> deletedRes = company.removeEmptyHumanResources();
        DeleteEmptyHumanResourcesEdit deleteEdit = new DeleteEmptyHumanResourcesEdit(company, deletedRes,
                "03/05/2011 17:15:00");
        compound.addEdit(deleteEdit);
        // end closes the compound before it is sent, so listeners receive a finished edit that
        // accepts no more parts.
        compound.end();
        UndoableEditEvent evt = new UndoableEditEvent(this, compound);
        this.fireUndoableEditHappened(evt);

        // Select the rows at their moved positions
        for (int i = 0; i < length; i++) {
            int index = 0;
            if (up)
                index = sel[i] - 1;
            else
                index = sel[i] + 1;
            this.resourceTable.getSelectionModel().addSelectionInterval(index, index);
        }
    }

    /**
     * Sets the project of the view.
     * 
     * @param project
     *            the project
     * @param useViewSettings
     *            true if the view has to be set with the same setting as the project
     * @param undoManager
     *            the undo manager for project modification undo
     */
    public void setProject(Task project, boolean useViewSettings, UndoManager undoManager) {
        // The base view is given the project first, then the table with the same settings and undo
        // manager.
        super.setProject(project, useViewSettings, undoManager);
        resourceTable.setProject(project, useViewSettings, undoManager);
        // The row header is pointed at the table's model only after the table has received the
        // project.
        rowHeader.setTableModel(resourceTable.getModel());
    }

    /**
     * Creation of the tool bar for the human resource view.
     */
    protected void createToolBar() {
        // The base toolbar is built first; the buttons below are appended to that toolBar.
        super.createToolBar();
        // Popup menu creation
        setPopup();
        // Add action to button (action is already added to action map of resourceTable)
        infoButton = new JToggleButton(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")), false);
        // Set the information action (and not item) for the information because it already add the detail view if
        // necessary
        infoButton.setAction(detailsAction);
        // Editing actions start disabled and are enabled by updateDetailsAndToolbar once a
        // selection exists. newResourceAction and detailsAction are not touched here.
        insertAction.setEnabled(false);
        deleteAction.setEnabled(false);
        upAction.setEnabled(false);
        downAction.setEnabled(false);
        cutAction.setEnabled(false);
        copyAction.setEnabled(false);
        pasteAction.setEnabled(false);

        // Viewer builds get only the info button on the toolbar.
        if (!BuildFlags.VIEWER) {
            // Create insert button
            JButton button = new JButton(insertAction);
            // Buttons are made unfocusable so clicking them leaves keyboard focus and the
            // selection on the table, which every action reads.
            button.setFocusable(false);
            toolBar.add(button);
            // Create delete button
            button = new JButton(deleteAction);
            button.setFocusable(false);
            toolBar.add(button);
            // Create up button
            button = new JButton(upAction);
            button.setFocusable(false);
            toolBar.add(button);
            // Create down button
            button = new JButton(downAction);
            button.setFocusable(false);
            toolBar.add(button);
            toolBar.addSeparator();
            // Create cut button
            button = new JButton(cutAction);
            button.setFocusable(false);
            toolBar.add(button);
            // Create copy button
            button = new JButton(copyAction);
            button.setFocusable(false);
            toolBar.add(button);
            // Create paste button
            button = new JButton(pasteAction);
            button.setFocusable(false);
            toolBar.add(button);
        }
        toolBar.add(infoButton);
    }

    /**
     * Create the popup menu containing all the possible action that can be done on the select {@link HumanResource
     * HumanResources}...
     */
    private void setPopup() {
        // Each shortcut uses the Command modifier on macOS and Ctrl elsewhere. Insert has no
        // standard key there, so it becomes Command+Enter.
        KeyStroke insertKeyStroke;
        if (SystemUtilities.isOSMac())
            insertKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.META_DOWN_MASK);
        else
            insertKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
        KeyStroke deleteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        KeyStroke upKeyStroke;
        if (SystemUtilities.isOSMac())
            upKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.META_DOWN_MASK);
        else
            upKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK);
        KeyStroke downKeyStroke;
        if (SystemUtilities.isOSMac())
            downKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.META_DOWN_MASK);
        else
            downKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK);
        KeyStroke cutKeyStroke;
        if (SystemUtilities.isOSMac())
            cutKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.META_DOWN_MASK);
        else
            cutKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK);
        KeyStroke copyKeyStroke;
        if (SystemUtilities.isOSMac())
            copyKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_DOWN_MASK);
        else
            copyKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK);
        KeyStroke pasteKeyStroke;
        if (SystemUtilities.isOSMac())
            pasteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_DOWN_MASK);
        else
            pasteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK);
        KeyStroke infoKeyStroke;
        if (SystemUtilities.isOSMac())
            infoKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.META_DOWN_MASK);
        else
            infoKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK);

        // Created with a null name, so the toolbar button shows only the icon. The popup menu item
        // sets its own text later.
        insertAction = new AbstractAction(null, new ImageIcon(getClass().getResource(
                "/com/raltalin/jpm/ui/images/insertLine.png"))) {
            private static final long serialVersionUID = 1L;

            // Works only with exactly one selected row. updateDetailsAndToolbar enables this
            // action only when that row is inside the resource list and the user may add
            // resources.
            public void actionPerformed(ActionEvent e) {
                if (resourceTable.getSelectedRowCount() == 1) {
                    int row = resourceTable.getSelectedRow();
                    Company company = ((HumanResourcesTableModel) resourceTable.getModel()).getCompany();
                    // Create the virtual resources to add to the company
                    HumanResource virtualRes = new HumanResource(company.getIdGenerator().getNewId());
                    // The insert edit is built before addResource runs, capturing the target row.
                    // The existing resource at that row and those after it move down one place.
                    ResourceInsertEdit edit = new ResourceInsertEdit(company, virtualRes, row, false,
                            "09/11/09 14:56:00");
                    // Insert the virtual resources
                    company.addResource(row, virtualRes);
                    UndoableEditEvent evt = new UndoableEditEvent(this, edit);
                    fireUndoableEditHappened(evt);
                    // Reselects the row, which now holds the inserted resource.
                    resourceTable.setRowSelectionInterval(row, row);
                }
            }
        };
        // The tooltip is HTML so the entities can draw the platform's key symbols next to the
        // localized label.
        String toolTip = "<html>";
        if (SystemUtilities.isOSMac())
            toolTip += I18nTexts.I18N_ACTIONS.getString("insertLine") + " (&#8984;&crarr;)";
        else
            toolTip += I18nTexts.I18N_ACTIONS.getString("insertLine") + " (Insert)";
        toolTip += "</html>";
        insertAction.putValue(Action.SHORT_DESCRIPTION, toolTip);
        insertAction.putValue(Action.ACCELERATOR_KEY, insertKeyStroke);

        // Adds a named, non-empty resource at the single selected row. A row inside the list gets
        // a new resource inserted there. A trailing row is first filled with empty resources and
        // then the one at that row is named.
        newResourceAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("resource.new"), new ImageIcon(
                getClass().getResource("/com/raltalin/jpm/ui/images/empty.png"))) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // BLOCK_UPDATE is raised for the whole change and lowered in finally. It is reset
                // even if an exception escapes, and updateToolbar then runs once.
                BLOCK_UPDATE = true;
                try {
                    if (resourceTable.getSelectedRowCount() == 1) {
                        int row = resourceTable.getSelectedRow();
                        Company company = ((HumanResourcesTableModel) resourceTable.getModel()).getCompany();
                        CompoundEdit edit = new ExtendedCompoundEdit();
                        if (row < company.getHumanResourcesNumber()) {
                            // Create the virtual resources to add to the company
                            HumanResource newResource = new HumanResource(company.getIdGenerator().getNewId());
                            ResourceInsertEdit insertEdit = new ResourceInsertEdit(company, newResource, row, false,
                                    "09/11/09 14:56:01");
                            String newName = I18nTexts.I18N_ACTIONS.getString("resource.new");
                            // The old name is read before setName runs, so undo restores the name
                            // the resource had when it was created.
                            ResourceNameEdit resourceEdit = new ResourceNameEdit(newResource, newResource.getName(),
                                    newName, "11/02/10 18:19:01");
                            HResourceNonEmptyEdit emptyEdit = new HResourceNonEmptyEdit(newResource,
                                    "11/02/10 18:24:09");
                            // Insert the new non empty resources
                            company.addResource(row, newResource);
                            newResource.setName(newName);
                            // Parts are added in the order insert, non-empty marker, rename. A
                            // compound edit undoes them in reverse, so the rename is undone first
                            // and the insert last.
                            edit.addEdit(insertEdit);
                            edit.addEdit(emptyEdit);
                            edit.addEdit(resourceEdit);
                            edit.end();
                            UndoableEditEvent evt = new UndoableEditEvent(this, edit);
                            fireUndoableEditHappened(evt);
                            resourceTable.setRowSelectionInterval(row, row);
                        } else {
                            // Insert new non empty resource after the last one
                            ((HumanResourcesTableModel) resourceTable.getModel()).insertEmptyResources(row
                                    - company.getHumanResourcesNumber() + 1, edit);
                            // After the filling step, the resource at the selected row exists and
                            // is the last one, so it is the one renamed and marked non-empty.
                            Resource resource = company.getHumanResourceAt(row);
                            String newName = I18nTexts.I18N_ACTIONS.getString("resource.new");
                            ResourceNameEdit resourceEdit = new ResourceNameEdit(resource, resource.getName(), newName,
                                    "09/11/09 13:14:03");
                            resource.setName(newName);
                            edit.addEdit(new HResourceNonEmptyEdit(resource, "09/11/09 15:26:09"));
                            edit.addEdit(resourceEdit);
                            edit.end();
                            // Undoable event for the whole compound edit
                            UndoableEditEvent evt = new UndoableEditEvent(this, edit);
                            fireUndoableEditHappened(evt);
                        }
                    }
                } finally {
                    BLOCK_UPDATE = false;
                    updateToolbar();
                }
            }
        };
        newResourceAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("resource.new"));

        deleteAction = new AbstractAction(null, new ImageIcon(getClass().getResource(
                "/com/raltalin/jpm/ui/images/delete.png"))) {
            private static final long serialVersionUID = 1L;

            // Requires at least one selected row, since sel[length - 1] is read at once.
            // updateDetailsAndToolbar disables this action when the selection is empty.
            public void actionPerformed(ActionEvent e) {
                int sel[] = resourceTable.getSelectedRows();
                int length = sel.length;
                int newSelIndex = sel[length - 1];
                Company company = ((HumanResourcesTableModel) resourceTable.getModel()).getCompany();

                // Resources are collected first because each removal shifts the rows after it,
                // which would make the remaining row numbers wrong.
                List<HumanResource> resources = new LinkedList<HumanResource>();
                for (int i = 0; i < sel.length; i++) {
                    if (sel[i] < company.getHumanResourcesNumber()) {
                        resources.add(company.getHumanResourceAt(sel[i]));
                    }
                }
                // The compound is created from the company's root task by
                // createRescheduleMultipleEdit, and every deletion below is added to it.
                CompoundEdit compound = ExtendedCompoundEdit.createRescheduleMultipleEdit(company.getRootTask());
                for (Iterator<HumanResource> iter = resources.iterator(); iter.hasNext();) {
                    HumanResource resource = iter.next();
                    // The index is looked up again on each pass so the delete edit records the
                    // position the resource has just before its own removal.
                    int index = company.getHumanResourceIndex(resource);
                    ResourceDeleteEdit edit = new ResourceDeleteEdit(company, resource, index, "09/11/09 14:59:00");
                    // Delete the resource in the company
                    company.removeResource(resource);
                    // After each removal the company drops its empty resources. Those are recorded
                    // right after the delete edit, so undo restores them in the reverse order.
                    List<HumanResource> deletedRes2 = company.removeEmptyHumanResources();
                    DeleteEmptyHumanResourcesEdit manager = new DeleteEmptyHumanResourcesEdit(company, deletedRes2,
                            "26/02/10 14:30:00");
                    compound.addEdit(edit);
                    compound.addEdit(manager);
                }
                // The task tree is rescheduled once after all removals, not once per removed
                // resource.
                TaskPlanner.rescheduleTree(company.getRootTask());

                compound.end();
                UndoableEditEvent evt = new UndoableEditEvent(this, compound);
                fireUndoableEditHappened(evt);
                // The new selection is the last selected row minus (count - 1). With rows 3, 4 and
                // 5 selected, this gives 3. If row 5 equals the table's current last row and the
                // value is not 0, it is lowered to 2.
                newSelIndex -= length - 1;
                if (newSelIndex != 0 && sel[length - 1] == resourceTable.getRowCount() - 1) {
                    newSelIndex--;
                }
                resourceTable.setRowSelectionInterval(newSelIndex, newSelIndex);
            }
        };
        deleteAction.putValue(Action.ACCELERATOR_KEY, deleteKeyStroke);
        deleteAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("resource.delete"));

        upAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/up.png"))) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // Both move actions share resourceMove and differ only in direction.
                resourceMove(true);
            }
        };
        // The same HTML tooltip pattern as insert, with an up-arrow key hint.
        toolTip = "<html>";
        if (SystemUtilities.isOSMac())
            toolTip += I18nTexts.I18N_ACTIONS.getString("move.up") + " (&#8984;&uarr;)";
        else
            toolTip += I18nTexts.I18N_ACTIONS.getString("move.up") + " (Ctrl-&uarr;)";
        toolTip += "</html>";
        upAction.putValue(Action.SHORT_DESCRIPTION, toolTip);
        // The accelerator is stored on the action so menu items built from it display the
        // shortcut.
        upAction.putValue(Action.ACCELERATOR_KEY, upKeyStroke);
        downAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/down.png"))) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // updateDetailsAndToolbar enables this only when no selected row is empty,
                // trailing or at the last index, so every move stays inside the list.
                resourceMove(false);
            }
        };
        toolTip = "<html>";
        if (SystemUtilities.isOSMac())
            toolTip += I18nTexts.I18N_ACTIONS.getString("move.down") + " (&#8984;&darr;)";
        else
            toolTip += I18nTexts.I18N_ACTIONS.getString("move.down") + " (Ctrl-&darr;)";
        toolTip += "</html>";
        downAction.putValue(Action.SHORT_DESCRIPTION, toolTip);
        downAction.putValue(Action.ACCELERATOR_KEY, downKeyStroke);
        cutAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/cut.png"))) {
            private static final long serialVersionUID = 1L;

            // Copies the selected non-empty resources to the system clipboard, then removes them
            // from the company inside one compound edit.
            public void actionPerformed(ActionEvent e) {
                int sel[] = resourceTable.getSelectedRows();
                if (resourceTable.getSelectedRowCount() != 0) {
                    Company company = ((HumanResourcesTableModel) resourceTable.getModel()).getCompany();
                    // Sorting keeps the clipboard list in table order, whatever order the
                    // selection array arrives in.
                    Arrays.sort(sel);
                    List<Resource> resToCut = new LinkedList<Resource>();
                    CompoundEdit compound = new ExtendedCompoundEdit();
                    for (int i = 0; i < sel.length; i++) {
                        if (sel[i] < company.getHumanResourcesNumber()) {
                            Resource resource = company.getHumanResourceAt(sel[i]);
                            // Empty resources and trailing rows are neither copied nor removed.
                            if (!resource.isEmpty()) {
                                resToCut.add(resource);
                            }
                        }
                    }
                    // The clipboard receives the list that cloneResources returns, not the
                    // resToCut list whose resources are removed below.
                    List<Resource> resourcesToCopy = Company.cloneResources(resToCut, project.getCompany()
                            .getIdGenerator(), false);
                    // The transferable holds the resource list together with a string built from
                    // the table by ExcelAdapter, which is the form the paste action reads in its
                    // text branch.
                    HumanResourceSelection resTransferable = new HumanResourceSelection(resourcesToCopy,
                            ExcelAdapter.resourcesToString(resourceTable));
                    Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    systemClipboard.setContents(resTransferable, null);
                    BLOCK_UPDATE = true;
                    try {
                        for (Iterator<Resource> iter = resToCut.iterator(); iter.hasNext();) {
                            Resource resource = iter.next();
                            // Get the previous its index for restoring purpose
                            int indexBeforeCut = company.getHumanResourceIndex(resource);
                            ResourceDeleteEdit edit = new ResourceDeleteEdit(company, resource, indexBeforeCut,
                                    "09/11/09 14:59:01");
                            // Delete the resource in the company
                            company.removeResource(resource);
                            compound.addEdit(edit);
                            // The removed empties are recorded in the compound edit, as in
                            // the delete action.
                            List<HumanResource> deletedRes2 = company.removeEmptyHumanResources();
                            compound.addEdit(new DeleteEmptyHumanResourcesEdit(company, deletedRes2,
                                    "26/02/10 14:30:00"));
                        }
                        compound.end();
                        UndoableEditEvent evt = new UndoableEditEvent(this, compound);
                        fireUndoableEditHappened(evt);
                        int index = 0;
                        // Each cut resource's index, as getHumanResourceIndex now reports it, is
                        // added to the selection, and the table scrolls to the last one.
                        for (Iterator<Resource> iter = resToCut.iterator(); iter.hasNext();) {
                            Resource resource = iter.next();
                            index = company.getHumanResourceIndex(resource);
                            resourceTable.getSelectionModel().addSelectionInterval(index, index);
                        }
                        resourceTable.scrollRowToVisible(index);
                    } finally {
                        BLOCK_UPDATE = false;
                        updateToolbar();
                    }
                }
            }
        };
        cutAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("cut"));
        cutAction.putValue(Action.ACCELERATOR_KEY, cutKeyStroke);

        copyAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/copy.png"))) {
            private static final long serialVersionUID = 1L;

            // Same collection and clipboard steps as cut, but nothing is removed and no edit is
            // fired. If every selected row is empty or trailing, the clipboard receives an empty
            // list.
            public void actionPerformed(ActionEvent e) {
                int sel[] = resourceTable.getSelectedRows();
                if (resourceTable.getSelectedRowCount() != 0) {
                    Company company = ((HumanResourcesTableModel) resourceTable.getModel()).getCompany();
                    Arrays.sort(sel);
                    List<Resource> resToCut = new LinkedList<Resource>();
                    for (int i = 0; i < sel.length; i++) {
                        if (sel[i] < company.getHumanResourcesNumber()) {
                            Resource resource = company.getHumanResourceAt(sel[i]);
                            if (!resource.isEmpty()) {
                                resToCut.add(resource);
                            }
                        }
                    }
                    List<Resource> resourcesToCopy = Company.cloneResources(resToCut, project.getCompany()
                            .getIdGenerator(), false);
                    HumanResourceSelection resTransferable = new HumanResourceSelection(resourcesToCopy,
                            ExcelAdapter.resourcesToString(resourceTable));
                    Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    systemClipboard.setContents(resTransferable, null);
                }
            }
        };
        copyAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("copy"));
        copyAction.putValue(Action.ACCELERATOR_KEY, copyKeyStroke);

        pasteAction = new AbstractAction(null, new ImageIcon(getClass()
                .getResource("/com/raltalin/jpm/ui/images/paste.png"))) {
            private static final long serialVersionUID = 1L;

            // Pastes at the first selected row. A resource list on the clipboard is preferred, and
            // plain text is used only when no list is available.
            public void actionPerformed(ActionEvent e) {
                if (resourceTable.getSelectedRowCount() != 0) {
                    BLOCK_UPDATE = true;
                    try {
                        Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                        Transferable transferable = systemClipboard.getContents(null);
                        @SuppressWarnings("unused")
                        List<Resource> resources = null;
                        try {
                            if (transferable != null) {
                                if (transferable.isDataFlavorSupported(CustomFlavor.humanResourceListFlavor)) {
                                    CompoundEdit compoundEdit = new ExtendedCompoundEdit();
                                    // getSelectedRow returns the lowest selected row, so a
                                    // multi-row selection pastes starting from its top.
                                    int row = resourceTable.getSelectedRow();
                                    Company company = ((HumanResourcesTableModel) resourceTable.getModel()).getCompany();
                                    // If the number of original resources is less than selected row, add some empty
                                    // resources before pasting selection.
                                    if (row > company.getHumanResourcesNumber()) {
                                        ((HumanResourcesTableModel) resourceTable.getModel()).insertEmptyResources(row
                                                - company.getHumanResourcesNumber(), compoundEdit);
                                    }
                                    // Getting transfer data (List of resources) from clipboard
                                    Object data = transferable.getTransferData(CustomFlavor.humanResourceListFlavor);
                                    @SuppressWarnings("unchecked")
                                    List<Resource> transfer = (List<Resource>) data;
                                    // The true flag is passed here, unlike in cut and copy, and
                                    // the result of cloneResources is inserted rather than the
                                    // clipboard list itself.
                                    List<Resource> resourcesToBePasted = Company.cloneResources(transfer, project
                                            .getCompany().getIdGenerator(), true);
                                    // The selection is cleared so that afterwards only the pasted
                                    // rows are selected.
                                    resourceTable.getSelectionModel().clearSelection();
                                    for (Iterator<Resource> iter = resourcesToBePasted.iterator(); iter.hasNext();) {
                                        HumanResource resource = (HumanResource) iter.next();
                                        // Create the insert edit for the cloned resource
                                        ResourceInsertEdit edit = new ResourceInsertEdit(company, resource, row, true,
                                                "09/11/09 14:56:02");
                                        // Insert the cloned resources
                                        company.addResource(row, resource);
                                        compoundEdit.addEdit(edit);
                                        resourceTable.getSelectionModel().addSelectionInterval(row, row);
                                        // row is incremented after each insert, so pasted
                                        // resources keep their clipboard order in consecutive rows
                                        // starting at the first selected row.
                                        row++;
                                    }
                                    compoundEdit.end();
                                    UndoableEditEvent evt = new UndoableEditEvent(this, compoundEdit);
                                    fireUndoableEditHappened(evt);
                                } else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                                    String toPaste = (String) Toolkit.getDefaultToolkit().getSystemClipboard()
                                            .getContents(null).getTransferData(DataFlavor.stringFlavor);
                                    ExcelAdapter.stringToResources(resourceTable, toPaste);
                                }
                            }
                        } catch (UnsupportedFlavorException e1) {
                            // Both clipboard failures are logged and printed, so the paste changes
                            // nothing further, and the finally block still resets BLOCK_UPDATE.
                            LOGGER.logException("Error:", e1);
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            LOGGER.logException("Error:", e1);
                            e1.printStackTrace();
                        }
                    } finally {
                        BLOCK_UPDATE = false;
                        updateToolbar();
                    }
                }
            }
        };
        pasteAction.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("paste"));
        pasteAction.putValue(Action.ACCELERATOR_KEY, pasteKeyStroke);
        detailsAction = new AbstractAction(null, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png"))) {

            private static final long serialVersionUID = 1L;

            // Flips the detail panel's visibility and sets infoButton and infoItem to match. Every
            // toggle path ends here.
            public void actionPerformed(ActionEvent e) {
                if (!resourceView.isVisible()) {
                    resourceView.setVisible(true);
                    infoButton.setSelected(true);
                    infoItem.setSelected(true);
                    // A negative divider location makes the split pane reset the divider to honor
                    // the preferred size of the table component.
                    splitPane.setDividerLocation(-1);
                    splitPane.setDividerSize(5);
                } else {
                    resourceView.setVisible(false);
                    infoButton.setSelected(false);
                    infoItem.setSelected(false);
                    // A zero-size divider leaves no visible strip between the table and the hidden
                    // panel.
                    splitPane.setDividerSize(0);
                }
            }
        };
        toolTip = "<html>";
        if (SystemUtilities.isOSMac())
            toolTip += I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (&#8984;D)";
        else
            toolTip += I18nTexts.I18N_ACTIONS.getString("details.tooltip") + " (Ctrl-D)";
        toolTip += "</html>";
        detailsAction.putValue(Action.SHORT_DESCRIPTION, toolTip);
        detailsAction.putValue(Action.ACCELERATOR_KEY, infoKeyStroke);
        // Change of the action map of the table to put specific action key handle by the table (usefull when
        // the table is not focused)
        ActionMap actionMap = resourceTable.getActionMap();
        if (!BuildFlags.VIEWER) {
            actionMap.put("insert", insertAction);
            actionMap.put("delete", deleteAction);
            actionMap.put("up", upAction);
            actionMap.put("down", downAction);
            actionMap.put("cut", cutAction);
            actionMap.put("copy", copyAction);
            actionMap.put("paste", pasteAction);
        }
        actionMap.put("details", detailsAction);

        // Change of the action map of the table to put specific action key handle by the table (usefull when
        // the table is not focused) and assign them
        InputMap inputMap = resourceTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        if (!BuildFlags.VIEWER) {
            inputMap.put(insertKeyStroke, "insert");
            inputMap.put(deleteKeyStroke, "delete");
            inputMap.put(upKeyStroke, "up");
            inputMap.put(downKeyStroke, "down");
            inputMap.put(cutKeyStroke, "cut");
            inputMap.put(copyKeyStroke, "copy");
            inputMap.put(pasteKeyStroke, "paste");
        }
        // Viewer builds bind only the details key, since their editing actions are never
        // installed.
        inputMap.put(infoKeyStroke, "details");
        // Create corresponding menu item
        if (!BuildFlags.VIEWER) {
            // The actions were created without names, so each menu item sets its own text. The
            // toolbar buttons stay icon-only.
            JMenuItem menu = new JMenuItem(insertAction);
            menu.setText(I18nTexts.I18N_ACTIONS.getString("insertLine"));
            popupMenu.add(menu);

            // newResourceAction already has a localized name, so its item needs no setText.
            menu = new JMenuItem(newResourceAction);
            popupMenu.add(menu);

            menu = new JMenuItem(deleteAction);
            menu.setText(I18nTexts.I18N_ACTIONS.getString("resource.delete"));
            popupMenu.add(menu);

            menu = new JMenuItem(upAction);
            menu.setText(I18nTexts.I18N_ACTIONS.getString("move.up"));
            popupMenu.add(menu);

            menu = new JMenuItem(downAction);
            menu.setText(I18nTexts.I18N_ACTIONS.getString("move.down"));
            popupMenu.add(menu);

            popupMenu.addSeparator();

            menu = new JMenuItem(cutAction);
            menu.setText(I18nTexts.I18N_ACTIONS.getString("cut"));
            popupMenu.add(menu);

            menu = new JMenuItem(copyAction);
            menu.setText(I18nTexts.I18N_ACTIONS.getString("copy"));
            popupMenu.add(menu);

            menu = new JMenuItem(pasteAction);
            menu.setText(I18nTexts.I18N_ACTIONS.getString("paste"));
            popupMenu.add(menu);
            popupMenu.addSeparator();
        }
        infoItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("details.resource"), new ImageIcon(getClass()
                .getResource("/com/raltalin/jpm/ui/images/info.png")));
        // The accelerator shown beside the item is the same keystroke the table's input map binds
        // to detailsAction.
        infoItem.setAccelerator(infoKeyStroke);
        infoItem.setSelected(false);
        infoItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clicking infoButton runs detailsAction, which then sets this item's checked
                // state itself.
                infoButton.doClick();
            }
        });
        popupMenu.add(infoItem);

        resourceTable.addMouseListener(new MouseAdapter() {
            // The popup trigger is checked on both press and release because platforms differ in
            // which mouse event reports it.
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    int row = resourceTable.rowAtPoint(e.getPoint());
                    int sel[] = resourceTable.getSelectedRows();
                    boolean isSelected = false;
                    if (sel != null) {
                        for (int i = 0; i < sel.length && !isSelected; i++) {
                            if (sel[i] == row) {
                                isSelected = true;
                            }
                        }
                    }
                    // A right-click on an unselected row replaces the selection with that row. A
                    // click inside the selection keeps it, so the menu acts on all selected rows.
                    if (!isSelected) {
                        resourceTable.getSelectionModel().setSelectionInterval(row, row);
                    }
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * Overrides {@link JProjectView#updateDetailsAndToolbar()} in order to ajust toolbar or tools buttons/actions
     * according to the selected {@link Resource}.<br>
     * Center to update {@link JHResourceDetailView} for instance.
     */
    protected void updateDetailsAndToolbar() {
        // The detail panel is cleared first and refilled at the end only when the selection allows
        // it.
        resourceView.setResource(null);
        int selRowCount = resourceTable.getSelectedRowCount();
        int sel[] = resourceTable.getSelectedRows();
        User user = SessionManager.getInstance().getUser();
        if (selRowCount != 0) {
            Company company = ((HumanResourcesTableModel) resourceTable.getModel()).getCompany();
            int resourceNb = company.getHumanResourcesNumber();
            // Check if we can add new resources
            if (selRowCount == 1) {
                if (sel[0] < resourceNb) {
                    insertAction.setEnabled(Right.canAddHumanResources(user));
                } else {
                    insertAction.setEnabled(false);
                }
            } else {
                insertAction.setEnabled(false);
            }
            // init
            boolean canMoveUp = true, canMoveDown = true, canCut = true, canCopy = false;
            for (int i = 0; i < sel.length; i++) {
                if (sel[i] < resourceNb) {
                    Resource resource = company.getHumanResourceAt(sel[i]);
                    // If no selected row is inside the list, this check never runs and cut stays
                    // enabled.
                    if (!Right.canDeleteHumanResources(user)) {
                        canCut = false;
                    }
                    if (!resource.isEmpty()) {
                        canCopy = true;
                    } else {
                        // Any empty resource in the selection blocks both moves.
                        canMoveUp = false;
                        canMoveDown = false;
                    }
                    int index = company.getHumanResourceIndex(resource);
                    // With 5 resources, selecting rows 1 and 2 allows both moves, while rows 3 and
                    // 4 allow only up, since 4 is the last index.
                    canMoveUp = canMoveUp && (index != 0);
                    canMoveDown = canMoveDown && (index != resourceNb - 1);
                } else {
                    // Rows are ascending, so trailing rows come after all list rows. Any selected
                    // trailing row therefore leaves copy and move down off.
                    canMoveDown = false;
                    canCopy = false;
                }
            }
            cutAction.setEnabled(canCut);
            copyAction.setEnabled(canCopy);
            upAction.setEnabled(canMoveUp);
            downAction.setEnabled(canMoveDown);
            deleteAction.setEnabled(Right.canDeleteHumanResources(user));
            newResourceAction.setEnabled(Right.canAddHumanResources(user));
            // Paste is enabled when the clipboard offers a resource list or plain text and the
            // user may add resources, matching the two branches of pasteAction.
            Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if (transferable != null
                    && (transferable.isDataFlavorSupported(CustomFlavor.humanResourceListFlavor) || transferable
                            .isDataFlavorSupported(DataFlavor.stringFlavor))) {
                pasteAction.setEnabled(Right.canAddHumanResources(user));
            } else {
                pasteAction.setEnabled(false);
            }
        } else {
            // With no selection, insertAction and newResourceAction keep whatever state they
            // already had.
            deleteAction.setEnabled(false);
            upAction.setEnabled(false);
            downAction.setEnabled(false);
            cutAction.setEnabled(false);
            copyAction.setEnabled(false);
            pasteAction.setEnabled(false);
        }
        ListSelectionModel selectionModel = resourceTable.getSelectionModel();
        int index = selectionModel.getMinSelectionIndex();
        // Equal minimum and maximum indexes other than -1 mean exactly one row is selected. That
        // row fills the detail panel only if it holds a resource.
        if (index == selectionModel.getMaxSelectionIndex() && index != -1) {
            Company company = ((HumanResourcesTableModel) resourceTable.getModel()).getCompany();
            // Work only if there is a row in the table
            if (index < company.getHumanResourcesNumber()) {
                HumanResource resource = company.getHumanResourceAt(index);
                resourceView.setResource(resource);
            }
        }
    }

    /**
     * Prints the resource table, with a white {@link #rowHeader} background during printing.
     */
    public int print(final Graphics graphic, final PageFormat pageFormat, final int pageIndex)
            throws PrinterException {
        // Change the color of the background of the row header
        rowHeader.setBackground(Color.WHITE);
        // print the content of the table
        int result = resourceTable.print(graphic, pageFormat, pageIndex);
        // Restore the original background
        rowHeader.setBackground((Color) UIManager.get("TableHeader.background"));
        // Passes on the table's result, which tells the print job whether the page exists. The row
        // header is white only while resourceTable.print runs.
        return result;
    }

    /**
     * Return the number of pages into which this printable's output should be broken up.
     * 
     * @return The number of page that will be printed.
     */
    public int getNumberOfPages() {
        // Page counting, formats and printables all come from the table, so the view and the table
        // always agree on pagination.
        return resourceTable.getNumberOfPages();
    }

    /**
     * The method called by the printer to get the page format of the nth page.
     * 
     * @param pageIndex
     *            The number of the page format to return.
     * @return The pageFormat of the asked page.
     * @throws IndexOutOfBoundsException
     */
    public PageFormat getPageFormat(final int pageIndex) throws IndexOutOfBoundsException {
        // Page formats come from the table, so any IndexOutOfBoundsException comes from the
        // table's page range.
        return resourceTable.getPageFormat(pageIndex);
    }

    /**
     * The method called by the printer to get a Printable that will print the asked page. This should return the
     * current instance if all of the pages have the same page format or if this printable handle the page format by
     * itself (like a coordinating printable that splits in other sub-printables).
     * 
     * @param pageIndex
     *            The number of the page that will be printed.
     * @return The Printable that will be called.
     * @throws IndexOutOfBoundsException
     */
    public Printable getPrintable(final int pageIndex) throws IndexOutOfBoundsException {
        // Returns the table's printable for the page, not this view.
        return resourceTable.getPrintable(pageIndex);
    }

    /**
     * Returns the number of horizontal pages needed to print.<br>
     * The printing process aim at clipping the table to remain "page format" compliant.
     * 
     * @return the horizontal number of pages
     */
    public int getHorizontalNumberOfPages() {
        // The horizontal count comes from the table's column layout.
        return resourceTable.getHorizontalNumberOfPages();
    }

    /**
     * Returns the number of vertical pages needed to print.<br>
     * The printing process aim at clipping the table to remain "page format" compliant.
     * 
     * @return the vertical number of pages
     */
    public int getVerticalNumberOfPages() {
        // The vertical count comes from the table's row layout.
        return resourceTable.getVerticalNumberOfPages();
    }

    /**
     * Returns the size where the different part have to be printed.
     * 
     * @return the printing size
     */
    public Dimension getPrintSize() {
        // The print size is the table's own.
        return resourceTable.getPrintSize();
    }

    /**
     * @return the resourceTable
     */
    public JHumanResourcesTable getResourceTable() {
        return resourceTable;
    }

    /**
     * @return the rowHeader
     */
    public JRowHeader getRowHeader() {
        return rowHeader;
    }

    /**
     * @return the splitPane
     */
    public JSplitPane getSplitPane() {
        return splitPane;
    }

    /**
     * Update the buttons (toolbar and menu) showing if information are displayed (according to the visibility of the
     * {@link #resourceView}).
     */
    public void updateInfoButtons() {
        // Sets both controls from the panel's current visibility instead of toggling them, so
        // repeated calls give the same result.
        infoButton.setSelected(resourceView.isVisible());
        infoItem.setSelected(resourceView.isVisible());
    }

    /**
     * @return the infoButton
     */
    public JToggleButton getInfoButton() {
        return infoButton;
    }
}
