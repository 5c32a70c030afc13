/*
 * Prints the current project view on a printer. The view arrives through projectViewChanged. The
 * action stays enabled only while that view is Pageable and a document is selected, a condition
 * rechecked by a listener on the document manager. When triggered, it sets the print manager's
 * interval to the project's start and end dates, seeds a PrinterJob with the application's
 * remembered service, and shows the system print dialog. It then stores the chosen service back
 * and prints. Printer failures are logged and shown in a dialog.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

class ActionFilePrint extends AbstractAction {

    private static final long serialVersionUID = 1L;
    /**
     * Set only by projectViewChanged. actionPerformed relies on this being a Pageable view, which
     * the enabled state ensures.
     */
    private JProjectView projectView;

    public ActionFilePrint() {
        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("file.print") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
        String tooltip = "<html>" + I18nTexts.I18N_ACTIONS.getString("file.print.tooltip");
        if (SystemUtilities.isOSMac()) {
            tooltip += " (&#8984;P)"; //$NON-NLS-1$
        } else {
            tooltip += " (Ctrl-P)"; //$NON-NLS-1$
        }
        putValue(Action.SHORT_DESCRIPTION, tooltip + "</html>");
        putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_P));
        if (SystemUtilities.isOSMac()) {
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.META_DOWN_MASK));
        }
        else {
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
        }
        putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/print.png")));
    }

    /**
     * Must be called with the manager so that selection changes update the enabled state. Each
     * call adds one more listener.
     */
    public void registerAsDocumentManagerListener(DocumentManager manager) {
        manager.addDocumentManagerListener(new DocumentManagerHandler());
    }

    @Override
	public void actionPerformed(ActionEvent event) {
        PrintManager printManager = PrintManager.getInstance();

        // The shared print manager gets the project's date range before the job asks the view for
        // pages.
        printManager.setStartInterval(projectView.getProject().getStartDate());
        printManager.setEndInterval(projectView.getProject().getEndDate());

        JApplication application = SwingCommon.getApplication();
        PrinterJob printJob = PrinterJob.getPrinterJob();

        try {
            if (application.getPrintService() != null) {
                printJob.setPrintService(application.getPrintService());
            }
        }
        catch (PrinterException e) {
            LOGGER.logException("Error:", e);
            e.printStackTrace();
            JOptionPane.showMessageDialog(application, I18nTexts.I18N_MESSAGES.getString("pageSetup.printerNotSupported.message"),
                I18nTexts.I18N_MESSAGES.getString("pageSetup.printerNotSupported.title"), JOptionPane.ERROR_MESSAGE);
        }
        // The cast holds because the action is enabled only for Pageable views.
        printJob.setPageable((Pageable) projectView);

        // printDialog returns false when the user cancels; then nothing is stored and nothing is
        // printed.
        if (printJob.printDialog()) {
            if (printJob.getPrintService() != null) {
                // Storing the chosen service lets page setup and later print jobs start from the
                // same printer.
                application.setPrintService(printJob.getPrintService());
            }
            try {
                printJob.print();
            }
            catch (PrinterException e) {
                LOGGER.logException("Error:", e);
                JOptionPane.showMessageDialog(application,
                    I18nTexts.I18N_MESSAGES.getString("print.failedToPrint.message") + " (" + e.getLocalizedMessage() + ")",
                    I18nTexts.I18N_MESSAGES.getString("print.failedToPrint.title"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void projectViewChanged(JProjectView newProjectView) {
        projectView = newProjectView;

        DocumentManager manager = SwingCommon.getProjectDocumentManager();
        // Both conditions are needed: a view that cannot paginate, or no selected document, leaves
        // the action disabled.
        setEnabled((newProjectView instanceof Pageable) && (manager.getSelectedDocument() != null));
    }

    class DocumentManagerHandler extends DocumentManagerAdapter {
        @Override
		public void documentSelectionChanged(DocumentManagerEvent evt) {
            // A null new document, as when no document is selected any longer, disables the action
            // whatever the view is.
            setEnabled((projectView instanceof Pageable) && (evt.getNewDocument() != null));
        }
    }
}
