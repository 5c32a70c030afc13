/*
 * Opens a print preview window for the current project view and keeps it so that page setup can
 * re-render it. Enabling follows the same rule as printing: a Pageable view and a selected
 * document, tracked through projectViewChanged and a document-manager listener. When triggered, it
 * sets the print manager's interval to the project's dates and builds a new JPrintPreview over the
 * view. The preview is shown, rendered, and then repainted on a later pass of the event loop.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.print.JPrintPreview;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.component.JProjectView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.Pageable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

class ActionFilePrintPreview extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private JProjectView projectView;
    /**
     * Holds the preview opened most recently. Each trigger replaces it with a new frame, and it
     * stays null until the first trigger.
     */
    private JPrintPreview previewFrame;

    public ActionFilePrintPreview() {
        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("file.printPreview")); //$NON-NLS-1$
        putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("file.printPreview.tooltip")); //$NON-NLS-1$
        putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_W));
        putValue(Action.SMALL_ICON, new ImageIcon(this.getClass().getResource("/com/raltalin/jpm/ui/images/printPreview.png")));
    }

    public void registerAsDocumentManagerListener(DocumentManager manager) {
        manager.addDocumentManagerListener(new DocumentManagerHandler());
    }

    @Override
	public void actionPerformed(ActionEvent event) {
        PrintManager printManager = PrintManager.getInstance();
        printManager.setStartInterval(projectView.getProject().getStartDate());
        printManager.setEndInterval(projectView.getProject().getEndDate());
        // The preview reads its pages from the same view object that printing and PDF export use.
        previewFrame = new JPrintPreview((CustomPageable) projectView);
        previewFrame.setVisible(true);
        previewFrame.renderPage();
        // The invalidate and repaint are queued after the current event, so they run once the
        // frame has been shown and its page rendered.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
			public void run() {
                previewFrame.invalidate();
                previewFrame.repaint();
            }
        });
    }

    public void projectViewChanged(JProjectView newProjectView) {
        projectView = newProjectView;

        DocumentManager manager = SwingCommon.getProjectDocumentManager();
        setEnabled((newProjectView instanceof Pageable) && (manager.getSelectedDocument() != null));
    }

    /**
     * Returns null if no preview has been opened yet; page setup checks for this before
     * re-rendering.
     */
    public JPrintPreview getPreviewFrame() {
        return previewFrame;
    }

    class DocumentManagerHandler extends DocumentManagerAdapter {
        @Override
		public void documentSelectionChanged(DocumentManagerEvent evt) {
            setEnabled((projectView instanceof Pageable) && (evt.getNewDocument() != null));
        }
    }
}
