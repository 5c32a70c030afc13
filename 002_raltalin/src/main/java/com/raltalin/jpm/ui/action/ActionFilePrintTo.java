/*
 * Exports the current project view to a PDF file with the iText library. Enabling follows the
 * print actions: a Pageable view and a selected document, tracked through projectViewChanged and a
 * document-manager listener. When triggered, it sets the print manager's interval to the project's
 * dates and refuses a view with zero pages with a message. Otherwise the user picks a target file
 * and confirms any overwrite. Each page of the view's page grid is then drawn into its own PDF
 * page, sized from the application's page format.
 */
package com.raltalin.jpm.ui.action;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.PDFFileFilter;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.component.JProjectView;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

class ActionFilePrintTo extends AbstractAction {

    private static final long serialVersionUID = 1L;
    /**
     * Set only by projectViewChanged. The Pageable check for enabling and the CustomPageable casts
     * below all read this field.
     */
    private JProjectView projectView;

    public ActionFilePrintTo() {
        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("file.printTo") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
        putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("file.printTo.tooltip"));
        putValue(Action.SMALL_ICON, new ImageIcon(this.getClass().getResource("/com/raltalin/jpm/ui/images/empty.png")));
    }

    public void registerAsDocumentManagerListener(DocumentManager manager) {
        manager.addDocumentManagerListener(new DocumentManagerHandler());
    }

    @Override
	public void actionPerformed(ActionEvent event) {
        PrintManager printManager = PrintManager.getInstance();
        printManager.setStartInterval(projectView.getProject().getStartDate());
        printManager.setEndInterval(projectView.getProject().getEndDate());
        // Stops before the file dialog when the view has no pages, showing an information message
        // instead.
        if (((CustomPageable) projectView).getNumberOfPages() == 0) {
            JOptionPane.showMessageDialog(null, I18nTexts.I18N_MESSAGES.getString("print.noInfoToPrint"),
                I18nTexts.I18N_MESSAGES.getString("print.failedToPrint.title"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Opens the custom save dialog
        exportToPDF();
    }

	private void exportToPDF() {
        JApplication application = SwingCommon.getApplication();
        PageFormat pageFormat = application.getPageFormat();
        // PageFormat sizes are in points of 1/72 inch, the same unit iText uses. For example, a
        // 612 by 792 format gives a Letter-sized PDF page.
        Rectangle pdfSize = new Rectangle((float) pageFormat.getWidth(), (float) pageFormat.getHeight());
        File file = getSelectedFile();
        if (file != null) {
            // Any answer other than Yes, including closing the dialog, cancels the export and
            // leaves the file untouched.
            if (file.exists()) {
                if (JOptionPane.showConfirmDialog(application, I18nTexts.I18N_MESSAGES.getString("document.fileAlreadyExists.message"),
                    I18nTexts.I18N_MESSAGES.getString("document.fileAlreadyExists.title"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            Document document = new Document(pdfSize);
            try {
                PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
                document.open();
                PdfContentByte cb = writer.getDirectContent();
                // Counts pages row by row across the grid. With 2 vertical by 3 horizontal pages,
                // the loops draw indices 0 to 5, and the second row starts at 3.
                int pagesCount = 0;
                CustomPageable pageable = (CustomPageable) projectView;
                for (int i = 0; i < pageable.getVerticalNumberOfPages(); i++) {
                    for (int j = 0; j < pageable.getHorizontalNumberOfPages(); j++) {
                        // Each page is drawn with Java2D into a full-page template, which is then
                        // placed at the origin of the current PDF page.
                        PdfTemplate tp = cb.createTemplate(pdfSize.getWidth(), pdfSize.getHeight());
                        Graphics2D g2d = tp.createGraphicsShapes(pdfSize.getWidth(), pdfSize.getHeight());
                        // The same running index serves both to look up the Printable and as the
                        // page index passed to print.
                        pageable.getPrintable(pagesCount).print(g2d, pageFormat, pagesCount);
                        cb.addTemplate(tp, 0.0F, 0.0F);
                        document.newPage();
                        pagesCount++;
                        g2d.dispose();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                LOGGER.logException("Error:", e);
                System.err.println(e.getMessage());
                JOptionPane.showMessageDialog(application, e.toString(),
                    I18nTexts.I18N_MESSAGES.getString("print.failedToPrint.title"), JOptionPane.ERROR_MESSAGE);
            }
            // Runs on both the success path and the error path, so the PDF document is closed
            // either way.
            document.close();
        }
    }

    @SuppressWarnings("unused")
	private void exportToPNG() {
        JApplication application = SwingCommon.getApplication();
        PageFormat pageFormat = application.getPageFormat();
        File file = getSelectedFile();
        if (file != null) {
            try {
                BufferedImage bufferedImage = new BufferedImage((int) pageFormat.getWidth(), (int) pageFormat.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g2d = bufferedImage.createGraphics();
                CustomPageable pageable = (CustomPageable) projectView;
                for (int i = 0; i < pageable.getVerticalNumberOfPages(); i++) {
                    for (int j = 0; j < pageable.getHorizontalNumberOfPages(); j++) {
                    }
                }
                ImageIO.write(bufferedImage, "png", file); //$NON-NLS-1$
                g2d.dispose();
            }
            catch (Exception e) {
                e.printStackTrace();
                LOGGER.logException("Error:", e);
            }
        }
    }

    /**
     * Opens a file chooser and gives the user an opportunity to select where to save the file
     * 
     * @return The selected file or null if the operation is cancelled
     */
    private File getSelectedFile() {
        // Create a file chooser
        ConfigurationBasic config = SwingCommon.getConfiguration();
        // The chooser opens in the last directory used, read from the configuration.
        String currentDir = config.getValue(ConfigurationSetting.CURRENT_DIR).toString();
        JFileChooser fc = new JFileChooser(currentDir);
        fc.setDialogTitle(I18nTexts.I18N_ACTIONS.getString("file.printTo.tooltip"));
        fc.setFileFilter(new PDFFileFilter());
        // Show it
        int returnVal = fc.showSaveDialog(SwingCommon.getApplication());
        // Process the results
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            String name = file.getName();
            // Despite its name, this is the position of the last dot, not a length. For example,
            // "plan.pdf" gives 4, and its suffix is ".pdf".
            int length = name.lastIndexOf("."); //$NON-NLS-1$
            if (length != -1) {
                // Any other suffix returns null, which the caller treats like a cancel. For
                // example, "PLAN.PDF" ends in ".PDF" and "v1.2" ends in ".2", so both give null.
                if (!file.getName().substring(length).equals(".pdf")) { //$NON-NLS-1$
                    return null;
                }
            }
            else {
                // A name with no dot gets ".pdf" appended, so "plan" becomes "plan.pdf".
                file = new File(file.getAbsolutePath() + ".pdf"); //$NON-NLS-1$
            }
            // Remembers the target's folder as the starting directory for the next chooser.
            config.setValue(ConfigurationSetting.CURRENT_DIR, file.getParent());
            return file;
        }
        else {
            return null;
        }
    }

    public void projectViewChanged(JProjectView newProjectView) {
        projectView = newProjectView;

        DocumentManager manager = SwingCommon.getProjectDocumentManager();
        // Enabled only when the new view can paginate and a document is selected.
        setEnabled((newProjectView instanceof Pageable) && (manager.getSelectedDocument() != null));
    }

    class DocumentManagerHandler extends DocumentManagerAdapter {
        @Override
		public void documentSelectionChanged(DocumentManagerEvent evt) {
            // Uses the stored view with the event's new document; a null new document disables the
            // action.
            setEnabled((projectView instanceof Pageable) && (evt.getNewDocument() != null));
        }
    }

}
