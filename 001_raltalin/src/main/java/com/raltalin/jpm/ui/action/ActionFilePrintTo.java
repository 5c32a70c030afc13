/*
 * Exports the current project view to a PDF file with the iText (com.lowagie) library, one PDF
 * page per printable page. The action is enabled only while the view stored by projectViewChanged
 * implements Pageable and a document is selected. DocumentManagerHandler rechecks this on
 * selection changes once registerAsDocumentManagerListener has added it. When fired, the action
 * rejects an empty view, gets a target from getSelectedFile, asks before overwriting outside App
 * Store builds, and renders the pages into the file.
 */
package com.raltalin.jpm.ui.action;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.raltalin.jpm.Common;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.core.io.FileType;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.fileFilter.CustomFilenameFilter;
import com.raltalin.jpm.fileFilter.PDFFileFilter;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.component.JFormatDialog;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.images.ImageConstants;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Cursor;
import java.awt.FileDialog;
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
import javax.swing.SwingUtilities;

class ActionFilePrintTo extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by projectViewChanged and read by the enable checks and the export code, which cast it
	 * to CustomPageable; it is null until the first call.
	 */
	private JProjectView projectView;

	public ActionFilePrintTo() {
		putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("file.printTo")
				+ "...");
		putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
				.getString("file.printTo.tooltip"));
		putValue(SMALL_ICON, new ImageIcon(this.getClass().getResource(
				"/com/raltalin/jpm/ui/images/"
						+ ImageConstants.getHDPIName("printPDF.png"))));
	}

	public void registerAsDocumentManagerListener(DocumentManager docManager) {
		docManager.addDocumentManagerListener(new DocumentManagerHandler());
	}

	class DocumentManagerHandler extends DocumentManagerAdapter {
		@Override
		public void documentSelectionChanged(DocumentManagerEvent event) {
			// Combines the view stored at event time with the event's new document, so clearing
			// the selection disables the action.
			setEnabled(projectView instanceof Pageable
					&& event.getNewDocument() != null);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		SwingUtilities.invokeLater(new Runnable() {
		    
			@Override
			public void run() {
				try {
					SwingCommon.getApplication().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// An empty view only shows an information dialog and returns; the finally
					// block still restores the cursor.
					if (((CustomPageable) projectView).getNumberOfPages() == 0) {
						SwingCommon.getApplication().setCursor(null);
						JOptionPane.showMessageDialog(null,
								I18nTexts.I18N_MESSAGES
										.getString("print.noInfoToPrint"),
								I18nTexts.I18N_MESSAGES
										.getString("print.failedToPrint.title"),
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					exportToPDF();
				} finally {
					SwingCommon.getApplication().setCursor(null);
				}
			}

		});
	}

	private void exportToPDF() {
		PageFormat pageFormat = SwingCommon.getApplication().getPageFormat();

		// PageFormat and iText both measure in 1/72 inch, so the page size carries over without
		// scaling.
		Rectangle rectangle = new Rectangle((float) pageFormat.getWidth(),
				(float) pageFormat.getHeight());

		File file = getSelectedFile();
		if (file == null) {
			return;
		}

		// The overwrite prompt appears only when BuildFlags.APP_STORE is false; with the flag set,
		// an existing file is replaced without asking here.
		if (!BuildFlags.APP_STORE && file.exists()) {
		    int value = JOptionPane
					.showConfirmDialog(
							SwingCommon.getApplication(),
							I18nTexts.I18N_MESSAGES
									.getString("document.fileAlreadyExists.message"),
							I18nTexts.I18N_MESSAGES
									.getString("document.fileAlreadyExists.title"),
							JOptionPane.YES_NO_OPTION);
			// Closing the dialog returns CLOSED_OPTION, which is not YES_OPTION, so the file is
			// then left as it is.
			if (value != JOptionPane.YES_OPTION) {
				return;
			}
		}

		com.lowagie.text.Document document = new com.lowagie.text.Document(
				rectangle);
		try {
			PdfWriter writer = PdfWriter.getInstance(document,
					new FileOutputStream(file));
			document.open();
			PdfContentByte cb = writer.getDirectContent();
			CustomPageable pageable = (CustomPageable) projectView;
			int index = 0;
			// Pages are visited row by row, rows outer and columns inner, with index counting
			// across both: with 2 rows of 3 pages, row 0 prints indexes 0, 1, 2 and row 1 prints
			// 3, 4, 5.
			for (int j = 0; j < pageable.getVerticalNumberOfPages(); j++) {
				for (int i = 0; i < pageable.getHorizontalNumberOfPages(); i++) {
					// The view's Printable draws each page into a new template of the full page
					// size; the template is placed at the origin and a new PDF page is started.
					PdfTemplate tp = cb.createTemplate(
							rectangle.getWidth(), rectangle.getHeight());
					Graphics2D g2 = tp.createGraphicsShapes(rectangle.getWidth(),
							rectangle.getHeight());
					pageable.getPrintable(index).print(g2, pageFormat, index);
					cb.addTemplate(tp, 0, 0);
					document.newPage();
					index++;
					g2.dispose();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.logException("Error:", e);
			System.err.println(e.getMessage());
		}
		document.close();
	}

	private void exportToPNG() {
		PageFormat pageFormat = SwingCommon.getApplication().getPageFormat();
		File file = getSelectedFile();
		if (file == null) {
			return;
		}

		try {
			BufferedImage bufferedImage = new BufferedImage(
					(int) pageFormat.getWidth(), (int) pageFormat.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = bufferedImage.createGraphics();
			CustomPageable pageable = (CustomPageable) projectView;
			for (int j = 0; j < pageable.getVerticalNumberOfPages(); j++) {
				for (int i = 0; i < pageable.getHorizontalNumberOfPages(); i++) {

				}
			}
			ImageIO.write(bufferedImage, "png", file);
			g2d.dispose();
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.logException("Error:", e);
		}
	}

	/**
	 * Returns the target file, or null when the user cancels or picks an unacceptable name, and
	 * stores the file's parent as CURRENT_DIR on success. The start folder comes from that same
	 * setting, which must hold a value.
	 */
	private File getSelectedFile() {
		ConfigurationBasic config = Common.getConfiguration();
		String path = config
				.getValue(ConfigurationSetting.CURRENT_DIR)
				.toString();
		// On macOS App Store builds the user first picks a format and name in JFormatDialog, then
		// a native AWT save dialog picks the folder; cancelling either step falls through to
		// return null.
		if (SystemUtilities.isOSMac() && BuildFlags.APP_STORE) {
			CustomFilenameFilter filter = new CustomFilenameFilter();
			filter.setExtensions(".pdf");
			JFormatDialog formatDialog = new JFormatDialog(
					SwingCommon.getApplication(), filter.getFileTypes());
			formatDialog.setLocationRelativeTo(formatDialog.getOwner());
			formatDialog.setVisible(true);
			FileType fileType = formatDialog.getFileType();
			if (fileType != null) {
				String name = formatDialog.getFileName();
				FileDialog fd = new FileDialog(SwingCommon.getApplication());
				fd.setTitle(I18nTexts.I18N_ACTIONS.getString("file.printTo.tooltip"));
				fd.setDirectory(path);
				fd.setFile(name);
				fd.setMode(FileDialog.SAVE);
				fd.setVisible(true);
				if (fd.getFile() != null) {
					// A null directory leaves just the file name, which then resolves against the
					// working directory.
					File file = new File(((fd.getDirectory() == null) ? ""
							: fd.getDirectory()) + fd.getFile());
					config.setValue(ConfigurationSetting.CURRENT_DIR,
							file.getParent());
					return file;
				}
			}
		} else {
			JFileChooser fileChooser = new JFileChooser(path);
			fileChooser.setDialogTitle(I18nTexts.I18N_ACTIONS.getString("file.printTo.tooltip"));
			fileChooser.setFileFilter(new PDFFileFilter());

			JApplication parent = SwingCommon.getApplication();

			int answer = fileChooser.showSaveDialog(parent);
			if (answer == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				// The extension check is case-sensitive: "plan" becomes "plan.pdf", "plan.pdf" is
				// kept, and "plan.PDF" or "plan.v2" make the method return null with no message.
				int index = file.getName().lastIndexOf(".");
				if (index != -1) {
					if (!(file.getName().substring(index))
							.equals(".pdf")) {
						return null;
					}
				} else {
					file = new File(file.getAbsolutePath()
							+ ".pdf");
				}
				config.setValue(ConfigurationSetting.CURRENT_DIR,
						file.getParent());
				return file;
			}
		}
		return null;
	}

	/**
	 * Called when the displayed view changes; it stores the view for later export and recomputes
	 * the enabled state against the current selection.
	 */
	public void projectViewChanged(JProjectView projectView) {
		this.projectView = projectView;
		DocumentManager dm = SwingCommon.getProjectDocumentManager();
		setEnabled(projectView instanceof Pageable
				&& dm.getSelectedDocument() != null);
	}
}
