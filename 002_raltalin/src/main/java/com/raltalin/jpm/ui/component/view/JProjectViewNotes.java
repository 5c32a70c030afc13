/*
 * Shows and edits a project's HTML notes and its list of links. setProject moves the task listener
 * from the old project to the new one and enables the controls only outside viewer builds and when
 * the user may change project info. It then calls updateValues, which reloads the editor and links
 * table from the project. While the editor has focus, every keystroke is written straight into the
 * project's notes. On focus loss, AssumptionsHandler compares the text with the snapshot taken
 * when focus was gained and fires one undoable notes edit. setProject uses the actions and
 * components built by createContentsNotes, so that method must have run before it.
 */
package com.raltalin.jpm.ui.component.view;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JCorner;
import com.raltalin.jpm.ui.component.JLinkEditorDialog;
import com.raltalin.jpm.ui.component.JProjectLinksTable;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.model.ProjectLinksTableModel;
import com.raltalin.jpm.undo.LinkDeleteEdit;
import com.raltalin.jpm.undo.TaskNotesEdit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoManager;

import net.atlanticbb.tantlinger.shef.HTMLEditorPane;

public class JProjectViewNotes extends JProjectView {

    private static final long serialVersionUID = 1L;
    private JLabel notesLabel;
    private JLabel linksLabel;
    private Action addAction;
    private Action deleteAction;
    private Action editAction;
    private JRowHeader rowHeader;
    private JProjectLinksTable projectLinksTable;
    private HTMLEditorPane editor;
    private DocumentListener projectNotesDocumentListener;
    private AssumptionsHandler assumptionHandler;

    /**
     * Listens to the current project only: setProject removes it from the previous project before
     * registering it on the new one, so events from an old project no longer reload this view.
     */
    private TaskListener taskHandler = new TaskHandler();

    public JProjectViewNotes() {
        super();
        assumptionHandler = new AssumptionsHandler();
        // Mirrors each editor change into the project's notes. The equality check skips the call
        // when the project already holds the same text. It is attached only between addListeners
        // and removeListeners, so text loaded by updateValues is not pushed back.
        projectNotesDocumentListener = new DocumentListener() {
            private void doIt() {
                if (! editor.getText().equals(project.getNotes())) {
                    project.setNotes(editor.getText());
                }
            }

            public void changedUpdate(DocumentEvent arg0) {
                doIt();
            }

            public void insertUpdate(DocumentEvent arg0) {
                doIt();
            }

            public void removeUpdate(DocumentEvent arg0) {
                doIt();
            }
        };
    }

    protected void updateDetailsAndToolbar() {
    }

    public void setProject(Task project, boolean canEdit, UndoManager undoManager) {
        // Detach before the superclass replaces the project field, while this.project still refers
        // to the old project.
        if (this.project != null) {
            this.project.removeTaskListener(taskHandler);
        }
        super.setProject(project, canEdit, undoManager);
        // Delete and edit always start disabled here; only the selection listener turns them on
        // again, once exactly one row is selected.
        deleteAction.setEnabled(false);
        editAction.setEnabled(false);
        if (this.project != null) {
            User user = SessionManager.getInstance().getUser();
            // The same viewer-and-permission test is applied to the labels, editor, table and add
            // action. Delete and edit later copy addAction's state, so this one test governs all
            // the link controls.
            notesLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeProjectInfo(user, project));
            linksLabel.setEnabled(!BuildFlags.VIEWER && Permission.canChangeProjectInfo(user, project));
            editor.setEnabled(!BuildFlags.VIEWER && Permission.canChangeProjectInfo(user, project));
            projectLinksTable.setEnabled(!BuildFlags.VIEWER && Permission.canChangeProjectInfo(user, project));
            addAction.setEnabled(!BuildFlags.VIEWER && Permission.canChangeProjectInfo(user, project));
            updateValues();
            this.project.addTaskListener(taskHandler);
        } else {
            notesLabel.setEnabled(false);
            linksLabel.setEnabled(false);
            editor.setEnabled(false);
            // Clearing the selection before disabling leaves no selected row for delete or edit to
            // act on once the project is gone.
            projectLinksTable.clearSelection();
            projectLinksTable.setEnabled(false);
            addAction.setEnabled(false);
            updateValues();
        }
    }

    private JPanel createContentsNotes() {
        JPanel contents = new JPanel();
        contents.setLayout(new GridBagLayout());

        Insets insets = new Insets(5, 5, 5, 5);

        // *********** Notes panel ***********
        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new GridBagLayout());

        editor = new HTMLEditorPane();

        projectLinksTable = new JProjectLinksTable();
        projectLinksTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Acts only on final, non-adjusting events. Min equals max and is not -1 only for a single
        // selected row: selecting row 2 gives 2 and 2, so delete and edit follow addAction's
        // enabled state; no selection gives -1 and -1, so both are disabled.
        projectLinksTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                int firstIndex = lsm.getMinSelectionIndex();
                int lastIndex = lsm.getMaxSelectionIndex();
                if (!e.getValueIsAdjusting()) {
                    if ((firstIndex == lastIndex) && (firstIndex != -1)) {
                        deleteAction.setEnabled(addAction.isEnabled());
                        editAction.setEnabled(addAction.isEnabled());
                    } else {
                        deleteAction.setEnabled(false);
                        editAction.setEnabled(false);
                    }
                }
            }
        });
        // A left click on the row header selects the row under the pointer, as a single-row
        // interval; other buttons fall through to the default dispatch.
        rowHeader = new JRowHeader(projectLinksTable) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void dispatch(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    int row = projectLinksTable.rowAtPoint(e.getPoint());
                    projectLinksTable.getSelectionModel().setSelectionInterval(row, row);
                } else {
                    super.dispatch(e);
                }
            }
        };

        // Viewer builds disable editing up front; setProject keeps it off because its enable
        // expression also requires the flag to be false.
        if (BuildFlags.VIEWER) {
            editor.setEnabled(false);
            projectLinksTable.setEnabled(false);
        }

        notesLabel = new JLabel(I18nTexts.I18N_RP.getString("project.notes") + ":");
        notesLabel.setFont(notesLabel.getFont().deriveFont(Font.BOLD));
        notesPanel.add(notesLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        // Row 1 gives the editor a vertical weight of 1.0 against 0.3 for the links table in row
        // 5. With 130 px of spare height, about 100 px go to the editor and 30 px to the table.
        notesPanel.add(editor, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

        JPanel line = new JPanel();
        line.setBorder(BorderFactory.createEtchedBorder());
        // A fixed 2x2 etched panel, stretched across four columns by the HORIZONTAL fill, draws a
        // thin separator line.
        Dimension dim = new Dimension(2, 2);
        line.setMinimumSize(dim);
        line.setMaximumSize(dim);
        line.setPreferredSize(dim);
        notesPanel.add(line, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        addAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("link.add"), new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/new.png"))) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // A null link makes the dialog create a new link for this project; the table is
                // passed so the dialog can work with it.
                JLinkEditorDialog dlg = new JLinkEditorDialog(project, null, projectLinksTable);
                dlg.pack();
                dlg.setLocationRelativeTo(SwingCommon.getApplication());
                dlg.setVisible(true);
            }
        };
        deleteAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("link.delete"), new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/delete.png"))) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // Acts only on a single selection, and only when the row is within the model
                // project's link count.
                if (projectLinksTable.getSelectedRowCount() == 1) {
                    int row = projectLinksTable.getSelectedRow();
                    Task task = ((ProjectLinksTableModel) projectLinksTable.getModel()).getProject();
                    if (row < task.getLinksNumber()) {
                        Link link = task.getLinkAt(row);
                        // The edit is built before removeLinkAt so it records the link and its
                        // index while both are still valid; it is then sent to the undo listeners.
                        LinkDeleteEdit undoableEdit = new LinkDeleteEdit(task, link, row, "05/10/2009 16:37:01");
                        task.removeLinkAt(row);
                        UndoableEditEvent event = new UndoableEditEvent(this, undoableEdit);
                        fireUndoableEditHappened(event);
                    }
                }
            }
        };
        editAction = new AbstractAction(I18nTexts.I18N_ACTIONS.getString("link.edit"), new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/edit.png"))) {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                if (projectLinksTable.getSelectedRowCount() == 1) {
                    // Reads the link from this view's project at the selected row, not from the
                    // table model's project as delete does.
                    Link link = project.getLinkAt(projectLinksTable.getSelectedRow());
                    JLinkEditorDialog dlg = new JLinkEditorDialog(project, link, projectLinksTable);
                    dlg.pack();
                    dlg.setLocationRelativeTo(SwingCommon.getApplication());
                    dlg.setVisible(true);
                }
            }
        };
        JPanel linksButtonsPanel = new JPanel();
        linksButtonsPanel.setLayout(new GridBagLayout());
        linksButtonsPanel.add(new JButton(addAction), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 3, 0, 3), 0, 0));
        linksButtonsPanel.add(new JButton(deleteAction), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 3, 0, 3), 0, 0));
        linksButtonsPanel.add(new JButton(editAction), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 3, 0, 3), 0, 0));

        linksLabel = new JLabel(I18nTexts.I18N_RP.getString("project.links") + ": ");
        linksLabel.setFont(linksLabel.getFont().deriveFont(Font.BOLD));
        notesPanel.add(linksLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        notesPanel.add(linksButtonsPanel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));

        JScrollPane projectLinksPanel = new JScrollPane(projectLinksTable);
        projectLinksPanel.setPreferredSize(new Dimension(100, 100));
        // The row header and corner give the links table numbered rows beside it in the scroll
        // pane.
        projectLinksPanel.setRowHeaderView(rowHeader);
        projectLinksPanel.setCorner(JScrollPane.UPPER_LEFT_CORNER, new JCorner());
        notesPanel.add(projectLinksPanel, new GridBagConstraints(0, 5, 3, 1, 1.0, 0.3,
                GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
                insets, 0, 0));
        // *********** End notes panel ***********

        contents.add(notesPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 9, 0));

        return contents;
    }

    /**
     * Wraps the notes panel in a border-layout panel with no border, so it fills the whole view.
     */
    protected JPanel createContents() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(0, 0, 0, 0));
        panel.add(createContentsNotes(), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Listeners are removed around the reload so setText does not write back into the project or
     * count as a user edit. An IllegalStateException from setText is ignored and leaves the editor
     * text as it was. With no project, the editor is emptied and the table gets a fresh model.
     */
    private void updateValues() {
        removeListeners();
        if (project != null) {
            try {
                editor.setText(project.getNotes());
            } catch (IllegalStateException e) {
                // Ignored
            }
            projectLinksTable.setProject(project, undoManager);
            rowHeader.setTableModel(projectLinksTable.getModel());
        } else {
            editor.setText("");
            projectLinksTable.setModel(new ProjectLinksTableModel());
        }
        addListeners();
    }

    /**
     * Because removeListeners always runs first in updateValues, each listener stays registered at
     * most once.
     */
    private void addListeners() {
        editor.addFocusListener(assumptionHandler);
        editor.addDocumentListener(projectNotesDocumentListener);
    }

    private void removeListeners() {
        editor.removeDocumentListener(projectNotesDocumentListener);
        editor.removeFocusListener(assumptionHandler);
    }

    /**
     * Turns one focus session into one undo step. If the editor held "a" when it gained focus and
     * holds "abc" when it loses focus, a single edit from "a" to "abc" is fired. If the text is
     * unchanged, nothing is fired.
     */
    private class AssumptionsHandler implements FocusListener {
        private String oldNotes = "";

        private void doIt() {
            String newNotes = editor.getText();
            if (!newNotes.equals(oldNotes)) {
                TaskNotesEdit undoableEdit = new TaskNotesEdit(project, oldNotes, newNotes, "02/10/2009 17:50:00");
                project.setNotes(newNotes);
                UndoableEditEvent evt = new UndoableEditEvent(this, undoableEdit);
                fireUndoableEditHappened(evt);
            }
        }

        public void focusGained(FocusEvent arg0) {
            oldNotes = editor.getText();
        }

        public void focusLost(FocusEvent arg0) {
            doIt();
        }

    }

    /**
     * Any project, name, notes or data change reloads the editor and links table through
     * updateValues; other event kinds keep TaskAdapter's behaviour.
     */
    private class TaskHandler extends TaskAdapter {
        public void projectChanged(TaskEvent event) {
            updateValues();
        }

        public void nameChanged(TaskEvent event) {
            updateValues();
        }

        public void notesChanged(TaskEvent event) {
            updateValues();
        }

        public void dataChanged(TaskEvent event) {
            updateValues();
        }
    }

}
