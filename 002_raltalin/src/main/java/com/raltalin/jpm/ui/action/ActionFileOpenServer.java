/*
 * Swing action that opens a company project from a remote server. It builds a remote client
 * factory by reflection and shows a SwingX login dialog whose service checks credentials against
 * that server. It then downloads the company as bytes and parses them with the proprietary project
 * reader. A ClientIdGenerator is bound to the company, and the open documents are closed before
 * the new one opens. Any failure before parsing finishes shows an error dialog and stops, leaving
 * the current documents untouched.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.Common;
import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.common.IDsGenerator.IDGenerator;
import com.raltalin.jpm.common.JpmServer;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.core.io.FileType;
import com.raltalin.jpm.core.io.ProjectIOManager;
import com.raltalin.jpm.core.remoteClient.ClientIdGenerator;
import com.raltalin.jpm.core.remoteClient.RemoteClientFactory;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import org.jdesktop.swingx.JXLoginPanel;
import org.jdesktop.swingx.auth.LoginService;

class ActionFileOpenServer extends AbstractAction {
    private static final long serialVersionUID = 1L;

    public ActionFileOpenServer() {
        // The menu label comes from the actions resource bundle under "file.openServer".
        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("file.openServer"));
    }

    public void actionPerformed(ActionEvent e) {
        final DocumentManager dm = SwingCommon.getProjectDocumentManager();
        // clean all field manager defaults
        FieldManager.getInstance().setDefaults();
        // opening database project connection
        final RemoteClientFactory remoteClientFactory;
        try {
            String strRemoteClientFactory = "com.raltalin.jpm.remoteClient.spring.http.SpringHttpRemoteServer";
            // The factory class is loaded by name, so a missing class or a failed constructor
            // surfaces here as a Throwable and is reported as a failed open.
            remoteClientFactory = (RemoteClientFactory) Class.forName(strRemoteClientFactory).newInstance();
        } catch (Throwable ex) {
            LOGGER.logException("Error:", ex);
            JOptionPane.showMessageDialog(
                    SwingCommon.getApplication(), ex.toString(), I18nTexts.I18N_MESSAGES.getString("file.failedToOpen"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Every later server call, including authentication, goes through this single client.
        final JpmServer jpmServer = remoteClientFactory.createJmpServer();

        // The server argument from the dialog is ignored. Credentials are stored in the
        // SessionManager only when the server accepts them, and the save-to-server action reads
        // them from there.
        LoginService authenticationService = new LoginService() {
            public boolean authenticate(java.lang.String name, char[] password, java.lang.String server) throws Exception {
                boolean authenticated = jpmServer.authenticate(name, new String(password));
                if (authenticated) {
                    SessionManager sessionManager = SessionManager.getInstance();
                    sessionManager.setUsername(name);
                    sessionManager.setPassword(new String(password));
                }
                return authenticated;
            }
        };

        // Any status other than SUCCEEDED, such as a cancelled dialog, leaves everything as it
        // was.
        if (JXLoginPanel.showLoginDialog(SwingCommon.getApplication(), authenticationService) == JXLoginPanel.Status.SUCCEEDED) {//authentication dialog
            // Start time for the retrieval timing printed to standard output.
            long c = System.currentTimeMillis();
            Company company = null;
            try {
                System.out.println("jpmServer.getCompany() ... " + System.currentTimeMillis());
                byte[] compRawData = jpmServer.getCompanyData();
                ByteArrayInputStream inputStream = new ByteArrayInputStream(compRawData);
                // The raw bytes are read from memory with the PROPRIETARY format, the same loader
                // used for local project files of that type.
                company = ProjectIOManager.getProjectIOManager().getProjectIO(FileType.PROPRIETARY).load(inputStream);
            } catch (Throwable ex) {
                LOGGER.logException("Error:", ex);
                JOptionPane.showMessageDialog(
                        SwingCommon.getApplication(), ex.toString(), I18nTexts.I18N_MESSAGES.getString("file.failedToOpen"),
                        JOptionPane.ERROR_MESSAGE);
                // Returning here means closeAll has not run yet, so the current documents stay
                // open.
                return;
            }
            long c2 = System.currentTimeMillis();
            System.out.println("company retrived in  ... " + (c2 - c));
            // A ClientIdGenerator is tied to the loaded company and registered through Common, so
            // new ids for this company come from it.
            IDGenerator idGeneratorInstance = new ClientIdGenerator();
            idGeneratorInstance.setCompany(company);
            Common.setIdGenerator(company, idGeneratorInstance);
            // open it
            try {
                long cb = System.currentTimeMillis();
                CompanyDocument doc = new CompanyDocument(company);
                // If closeAll returns false, the downloaded company is not opened, but execution
                // still continues to the lines below.
                if (dm.closeAll()) {
                    dm.open(doc);
                }
                long ca = System.currentTimeMillis();
                System.out.println("document opened in  ... " + (ca - cb));
            } catch (DocumentException de) {
                LOGGER.logException("Error:", de);
                JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES.getString("file.failedToSaveOnClose.message"), I18nTexts.I18N_MESSAGES.getString("file.failedToSaveOnClose.title"), JOptionPane.ERROR_MESSAGE);
            }
            // Saving to the server is enabled even when opening failed.
            Action a = ActionManager.getActionManager().getAction(ActionID.FILE_SAVE_SERVER);
            a.setEnabled(true);
        }
    }
}
