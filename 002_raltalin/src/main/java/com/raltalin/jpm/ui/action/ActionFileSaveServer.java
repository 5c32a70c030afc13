/*
 * Swing action that sends the selected company's pending undoable edits to the remote server, then
 * clears the history and closes the documents. It creates a server client by reflection, as the
 * open action does. It then collects the serializable edits from the start of the undo history up
 * to the next edit to undo and asks the user for a change message. The list is posted with the
 * credentials stored at login. Edits the server rejects are reported. The history is discarded and
 * all documents are closed whether or not anything was sent.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.common.JpmServer;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.core.remoteClient.RemoteClientFactory;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.ui.component.JChangesDialog;
import com.raltalin.jpm.undo.ExtendedUndoManager;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.undo.UndoableEdit;

class ActionFileSaveServer extends AbstractAction {
    private static final long serialVersionUID = 1L;

    public ActionFileSaveServer() {
        // The menu label comes from the actions resource bundle under "file.saveToServer".
        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("file.saveToServer"));
    }

    public void actionPerformed(ActionEvent e) {
        final DocumentManager dm = SwingCommon.getProjectDocumentManager();
        // clean all field manager defaults
        FieldManager.getInstance().setDefaults();
        // opening database project connection
        final RemoteClientFactory remoteClientFactory;
        try {
            String strRemoteClientFactory = "com.raltalin.jpm.remoteClient.spring.http.SpringHttpRemoteServer";
            remoteClientFactory = (RemoteClientFactory) Class.forName(strRemoteClientFactory).newInstance();
        } catch (Throwable ex) {
            ex.printStackTrace();
            LOGGER.logException("Error:", ex);
            JOptionPane.showMessageDialog(
                    SwingCommon.getApplication(), ex.toString(), I18nTexts.I18N_MESSAGES.getString("file.failedToOpen"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        final JpmServer jpmServer = remoteClientFactory.createJmpServer();

        List<UndoableEdit> edts = new LinkedList<UndoableEdit>();
        // The selected document must be a CompanyDocument, and its undo manager must be an
        // ExtendedUndoManager.
        Company company = ((CompanyDocument) dm.getSelectedDocument()).getData();
        ExtendedUndoManager undoManager = (ExtendedUndoManager) company.getUndoManager();
        // Edits after this one have been undone and are not sent. A null result means nothing is
        // undoable, so nothing is sent.
        UndoableEdit lastEdit = undoManager.getEditToBeUndone();

        if (lastEdit != null) {
            // Example: with history A, B, C and C undone, lastEdit is B, so A and B are collected
            // and C is skipped.
            for (UndoableEdit ed : undoManager.getEdits()) {
                if (ed instanceof SerializableEdit) {
                    ((SerializableEdit) ed).serialize();
                    edts.add(ed);
                }
                // The check comes after the add, so lastEdit itself is sent when it is
                // serializable.
                if (ed.equals(lastEdit)) {
                    break;
                }
            }
            SessionManager sm = SessionManager.getInstance();
            JChangesDialog jChangesDialog = new JChangesDialog();
            jChangesDialog.pack();
            jChangesDialog.setLocationRelativeTo(SwingCommon.getApplication());
            // The message is read as soon as setVisible returns and is passed to the server as the
            // change description.
            jChangesDialog.setVisible(true);
            // The username and password come from the SessionManager, where the login dialog of
            // the open action stored them.
            Vector<FailedSerializableEdit> failedSerEdits = jpmServer.setChanges(edts, jChangesDialog.getMessage(), sm.getUsername(), sm.getPassword());

            System.out.println("Failed actions:");
            // Edits the server rejected are printed and shown to the user; the server has applied the
            // others, so the history is still discarded below.
            StringBuilder failedText = new StringBuilder("Failed actions:");
            for (FailedSerializableEdit fse : failedSerEdits) {
                System.out.println(fse.actionName + " ; " + fse.actionId + "       : " + fse.errorDetails);
                failedText.append('\n').append(fse.actionName).append(" ; ").append(fse.actionId).append(" : ").append(fse.errorDetails);
            }
            // An error dialog appears only when the server rejected at least one edit.
            if (!failedSerEdits.isEmpty()) {
                JOptionPane.showMessageDialog(
                        SwingCommon.getApplication(), failedText.toString(), I18nTexts.I18N_ACTIONS.getString("file.saveToServer"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }

        // This also runs when there was nothing to send, so any redoable edits are dropped as
        // well.
        company.getUndoManager().discardAllEdits();
        // The undo and redo actions are refreshed so that their enabled state matches the
        // now-empty history.
        ActionManager am = ActionManager.getActionManager();
        ((ActionEditUndo) am.getAction(ActionID.EDIT_UNDO)).update();
        ((ActionEditRedo) am.getAction(ActionID.EDIT_REDO)).update();
        try {
            // A failure while closing is only printed and logged. The history above has already
            // been cleared.
            dm.closeAll();
        } catch (Exception ex) {
            ex.printStackTrace();
            LOGGER.logException("Error:", ex);
        }
    }
}
