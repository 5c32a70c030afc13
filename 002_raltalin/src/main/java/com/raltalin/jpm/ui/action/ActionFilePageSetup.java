/*
 * Lets the user choose a printer and a page format, stores both on the application, then refreshes
 * any open print preview. A new PrinterJob is seeded with the application's remembered print
 * service. On Mac the native page dialog is shown straight away. On other platforms a modal
 * printer chooser, the inner dialog, runs first, and its pick is set on the job before the page
 * dialog. The resulting page format and the job's service are saved back to the application. The
 * preview frame held by the print-preview action is then re-rendered so it shows the new format.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.JPrintPreview;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class ActionFilePageSetup extends AbstractAction {

    /**
	 * serialVersionUID
	 */
    private static final long serialVersionUID = 1L;

    public ActionFilePageSetup() {
        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("file.pageSetup"));
        putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("file.pageSetup.tooltip"));
        putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_U));
        putValue(Action.SMALL_ICON, new ImageIcon(this.getClass().getResource("/com/raltalin/jpm/ui/images/pageSetup.png")));
    }

    @Override
	public void actionPerformed(ActionEvent e) {

        // A new job is made on each invocation, so the printer choice carries over only through
        // the print service stored on the application.
        PrinterJob printJob = PrinterJob.getPrinterJob();
        JApplication application = SwingCommon.getApplication();
        try {
            // On a first run no service is stored yet, so the job keeps its default printer.
            if (application.getPrintService() != null) {
                printJob.setPrintService(application.getPrintService());
            }
        }
        catch (PrinterException exc) {
            LOGGER.logException("Error:", exc);
            exc.printStackTrace();
            // A printer that rejects the job is reported, but the action goes on with the job's
            // current service.
            JOptionPane.showMessageDialog(application, I18nTexts.I18N_MESSAGES.getString("pageSetup.printerNotSupported.message"),
                I18nTexts.I18N_MESSAGES.getString("pageSetup.printerNotSupported.title"), JOptionPane.ERROR_MESSAGE);
        }
        // Mac OS X uses the system dialog for Page Setup
        if (SystemUtilities.isOSMac()) {
            // pageDialog returns the original format when the user cancels, so the stored format
            // stays the same in that case.
            application.setPageFormat(printJob.pageDialog(application.getPageFormat()));
            if (printJob.getPrintService() != null) {
                application.setPrintService(printJob.getPrintService());
            }
        }
        else {
            JPrintersDialog printersDialog = new JPrintersDialog(SwingCommon.getApplication(), printJob.getPrintService());
            printersDialog.setLocationRelativeTo(printersDialog.getOwner());
            // The dialog is modal, so this call returns only after OK hides the dialog or the user
            // closes the window.
            printersDialog.setVisible(true);
            try {
                // If the window was closed without pressing OK, getPrinter still returns the
                // initial service passed to the constructor.
                printJob.setPrintService(printersDialog.getPrinter());
            }
            catch (PrinterException exc) {
                LOGGER.logException("Error:", exc);
                exc.printStackTrace();
                JOptionPane.showMessageDialog(application, I18nTexts.I18N_MESSAGES.getString("pageSetup.printerNotSupported.message"),
                    I18nTexts.I18N_MESSAGES.getString("pageSetup.printerNotSupported.title"), JOptionPane.ERROR_MESSAGE);
            }
            application.setPageFormat(printJob.pageDialog(application.getPageFormat()));
            if (printJob.getPrintService() != null) {
                application.setPrintService(printJob.getPrintService());
            }
        }

        // The preview frame stays null until the print-preview action has opened one. The cast
        // relies on that action being registered under FILE_PRINT_PREVIEW.
        JPrintPreview previewFrame = ((ActionFilePrintPreview) ActionManager.getActionManager().getAction(ActionID.FILE_PRINT_PREVIEW)).getPreviewFrame();
        if (previewFrame != null) {
            previewFrame.renderPage();
            previewFrame.repaint();
        }
    }

    /**
     * A modal, non-resizable printer chooser with a label, a combo box of the print services
     * found, and an OK button. The printer field starts as the service passed in and changes only
     * when OK is pressed.
     */
    private class JPrintersDialog extends JDialog {
        private JComboBox printers;
        private PrintService[] services;
        private PrintService printer;

        /**
         * @return the printer
         */
        public PrintService getPrinter() {
            return printer;
        }

        public JPrintersDialog(JFrame owner, PrintService initialPrinter) {
            super(owner, I18nTexts.I18N_RP.getString("print.selectPrinter"), true); //$NON-NLS-1$
            printer = initialPrinter;

            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(createContent(), BorderLayout.CENTER);

            pack();
            setResizable(false);
        }

        private JPanel createContent() {
            JPanel panel = new JPanel(new GridBagLayout());
            Insets insets = new Insets(4, 4, 4, 4);

            // The services are looked up each time the dialog content is built, so printers added
            // later appear on the next page setup.
            services = PrinterJob.lookupPrintServices();
            printers = new JComboBox(services);
            // Preselects the job's current printer in the list.
            printers.setSelectedItem(printer);
            printers.setRenderer(new DefaultListCellRenderer() {

                /**
				 * serialVersionUID
				 */
                private static final long serialVersionUID = 1L;

                @Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    // Shows each service by its name rather than by its toString text.
                    return super.getListCellRendererComponent(list, value == null ? null : ((PrintService) value).getName(), index, isSelected, cellHasFocus);
                }
            });

            panel.add(new JLabel(I18nTexts.I18N_RP.getString("print.selectPrinter") + ":"), new GridBagConstraints(0, 0, 1, 1, 0, 0, //$NON-NLS-1$ //$NON-NLS-2$
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
            panel.add(printers, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

            panel.add(createButtonsPanel(), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));

            return panel;
        }

        private JPanel createButtonsPanel() {
            JPanel panel = new JPanel(new GridLayout());
            JButton ok = new JButton(I18nTexts.I18N_RP.getString("other.ok")); //$NON-NLS-1$
            ok.addActionListener(new ActionListener() {

                @Override
				public void actionPerformed(ActionEvent e) {
                    // Only this handler overwrites the printer field, so closing the window any
                    // other way keeps the initial printer.
                    printer = (PrintService) printers.getSelectedItem();
                    setVisible(false);
                }
            });

            // Makes the Enter key confirm the dialog.
            getRootPane().setDefaultButton(ok);

            panel.add(ok);

            return panel;
        }
    }
}
