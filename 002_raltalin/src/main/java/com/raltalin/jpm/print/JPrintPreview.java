/*
 * Shows a print preview window for a CustomPageable, either as one page or as a grid of all pages,
 * and can send the pages to a printer or to a PDF file. The frame keeps the current zero-based
 * page index and the single-page and fit-to-page flags, and each navigation method changes the
 * index and then calls renderPage. renderPage updates both the page panel and the toolbar, so both
 * must exist before it runs. Zoom, the header toggle and the date interval are kept in the shared
 * PrintManager, and any change to them rebuilds the page panels and returns to the first page.
 * Opening the toolbar hides the main application window, and closing the preview shows it again
 * with the preview's bounds.
 */
package com.raltalin.jpm.print;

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
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.action.ActionID;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.component.view.JProjectViewResourceSheet;
import com.raltalin.jpm.ui.component.view.JProjectViewTaskSheet;
import com.raltalin.jpm.util.SystemUtilities;
import com.standbysoft.component.date.DefaultDateSelectionModel;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

/**
 * Frame that owns the preview state and passes navigation requests from the toolbar and from
 * clicks on thumbnails to the page panel.
 */
public class JPrintPreview extends JFrame {
	private static final long serialVersionUID = 1L;

	private JPrintPreviewMultiPage pagePanel;

	private JPrintPreviewToolBar toolbar;

	private CustomPageable pageable;

	private boolean singlePage;

	private boolean fitToPage;

	private WindowHandler windowHandler;

	/**
	 * Zero-based index of the page shown in single-page mode. Pages are counted row by row across
	 * the grid, so with 3 pages across, index 4 is the second page of the second row.
	 */
	private int pageIndex = 0;

	/**
	 * Order matters here: the window handler must exist before init, because the toolbar's Close
	 * button registers it as its listener. The default close is switched off so that the handler
	 * alone restores the main window and disposes this frame.
	 */
	public JPrintPreview(CustomPageable pageable) {
		super(I18nTexts.I18N_ACTIONS.getString("file.printPreview"));
		setIconImage(SwingCommon.getApplication().getIconImage());
		this.pageable = pageable;
		windowHandler = new WindowHandler();
		init();
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(windowHandler);
		addComponentListener(windowHandler);
	}

	private void init() {
		// Takes the main application's bounds so the preview covers the same screen area as the
		// window it temporarily replaces.
		setBounds(SwingCommon.getApplication().getBounds());

		// Must create the toolbar before calling render page
		pagePanel = new JPrintPreviewMultiPage(this, pageable);
		toolbar = new JPrintPreviewToolBar(this);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(true);
		panel.setLayout(new BorderLayout());
		panel.add(toolbar, BorderLayout.NORTH);
		panel.add(pagePanel, BorderLayout.CENTER);
		setContentPane(panel);

		// The first render fills in the toolbar's page count, page field and button states for
		// page 0.
		renderPage();
	}

	/**
	 * No bounds check here; the toolbar disables Next and Last on the last page, so these calls
	 * only come in while a valid page follows.
	 */
	public void nextPage() {
		pageIndex++;
		renderPage();
	}

	public void previousPage() {
		pageIndex--;
		renderPage();
	}

	/**
	 * Moves one row up the page grid by subtracting the number of pages across. With 3 pages
	 * across, index 4 becomes 1. Up is enabled only when the index is at least that width.
	 */
	public void upPage() {
		pageIndex -= pageable.getHorizontalNumberOfPages();
		renderPage();
	}

	public void downPage() {
		pageIndex += pageable.getHorizontalNumberOfPages();
		renderPage();
	}

	/**
	 * Clamps the requested index to the valid range and switches to single-page view. With 8
	 * pages, -3 becomes 0 and 10 becomes 7. Both the page number field and thumbnail clicks come
	 * in through this method.
	 */
	public void toPage(int index) {
		singlePage = true;
		pageIndex = index;
		if (pageIndex < 0) {
			pageIndex = 0;
		} else {
			int nr = pageable.getNumberOfPages();
			if (pageIndex >= nr) {
				pageIndex = nr - 1;
			}
		}
		renderPage();
	}

	public void firstPage() {
		pageIndex = 0;
		renderPage();
	}

	public void lastPage() {
		pageIndex = pageable.getNumberOfPages() - 1;
		renderPage();
	}

	public void singlePage() {
		singlePage = true;
		renderPage();
	}

	public void multiPage() {
		singlePage = false;
		renderPage();
	}

	/**
	 * Picks the zoom at which the whole print area fits on one sheet. The usable sheet size is the
	 * imageable size times 1.3 minus the PrintManager margins, with width and height swapped in
	 * landscape. The smaller of the two width and height ratios is used, so both dimensions fit.
	 */
	public void fitToPage() {
		PageFormat format = SwingCommon.getApplication().getPageFormat();
		Dimension dim = pageable.getPrintSize();
		double h = dim.getHeight();
		double w = dim.getWidth();
		double pw, ph, scale;

		PrintManager pm = PrintManager.getInstance();

		if (format.getOrientation() == PageFormat.PORTRAIT) {
			pw = format.getPaper().getImageableWidth() * 1.3 - pm.getLeft() - pm.getRight();
			ph = format.getPaper().getImageableHeight() * 1.3 - pm.getTop() - pm.getBottom();
		} else {
			pw = format.getPaper().getImageableHeight() * 1.3 - pm.getLeft() - pm.getRight();
			ph = format.getPaper().getImageableWidth() * 1.3 - pm.getTop() - pm.getBottom();
		}
		double rw = pw / w;
		double rh = ph / h;
		if (rw < rh) {
			scale = rw;
		} else {
			scale = rh;
		}
		// Cuts the scale to four decimal places without rounding, so 0.123456 becomes 0.1234.
		scale = ((long) (scale * 10000)) / (double) 10000;
		pm.setZoom(scale);
		// The zoom listener is removed while the combo is updated. Otherwise the new selection
		// would be handled as a user zoom change, which clears the fit-to-page check box and
		// renders again.
		toolbar.zoomCombo.removeItemListener(toolbar.zoomHandler);
		toolbar.zoomCombo.setSelectedItem(scale * 100);
		toolbar.zoomCombo.addItemListener(toolbar.zoomHandler);
		// The page count depends on the zoom, so the panels are rebuilt and the index returns to
		// the first page, which exists at any zoom.
		pagePanel.computePages();
		pageIndex = 0;
	}

	/**
	 * Central refresh that every navigation and setting change goes through. When fit-to-page is
	 * on, the zoom is recomputed first, so the page grid always matches the current window and
	 * print size.
	 */
	public void renderPage() {
		if (fitToPage) {
			fitToPage();
		}
		//Set the appropriate panel
		if (singlePage) {
			pagePanel.renderPage(pageIndex);
			toolbar.renderPage(pageIndex);
		} else {
			pagePanel.renderPage();
			toolbar.renderPage();
		}
	}

	public void computePages() {
		pagePanel.computePages();
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Sets the index only; nothing is clamped or redrawn until the next renderPage.
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setFitToPage(boolean fitToPage) {
		this.fitToPage = fitToPage;
	}

	public ActionListener getWindowHandler() {
		return windowHandler;
	}

	/**
	 * Handles both the window close box and the toolbar's Close button, and resizes the thumbnails
	 * when the frame is resized.
	 */
	private class WindowHandler extends WindowAdapter implements ActionListener, ComponentListener {
		@Override
		public void windowClosing(WindowEvent evt) {
			windowClosing();
		}

		public void actionPerformed(ActionEvent evt) {
			windowClosing();
		}

		/**
		 * Undoes what the toolbar did on opening. The page-setup action gets its icon back, since
		 * the toolbar cleared it. The print-to action gets the empty image, the main window takes
		 * over this frame's bounds and is shown, and the frame is disposed.
		 */
		private void windowClosing() {
			ActionManager.getActionManager().getAction(ActionID.FILE_PAGE_SETUP).putValue(Action.SMALL_ICON,
					new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/pageSetup.png")));
			ActionManager.getActionManager().getAction(ActionID.FILE_PRINT_TO).putValue(Action.SMALL_ICON,
					new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/empty.png")));
			JApplication app = SwingCommon.getApplication();
			app.setBounds(getBounds());
			app.setVisible(true);
			dispose();
		}

		public void componentHidden(ComponentEvent evt) {
		}

		public void componentMoved(ComponentEvent evt) {
		}

		/**
		 * Thumbnail sizes depend on the panel size, so they are recomputed and laid out again
		 * whenever the frame changes size.
		 */
		public void componentResized(ComponentEvent evt) {
			pagePanel.computeValues();
			pagePanel.revalidate();
		}

		public void componentShown(ComponentEvent evt) {
		}
	}

	/**
	 * Toolbar with page navigation, view mode, zoom, header toggle, date interval and print
	 * actions. It reads the outer frame's pageable and window handler, and each button sends its
	 * action command to actionPerformed.
	 */
	private class JPrintPreviewToolBar extends JToolBar implements ActionListener {
		private static final long serialVersionUID = 1L;
		private JButton firstPage;
		private JButton lastPage;
		private JToggleButton singlePage;
		private JToggleButton multiPage;
		private JCheckBox fitToPageCheck;
		private JToggleButton showHeader;
		private JButton upPage;
		private JButton downPage;
		private JButton nextPage;
		private JButton previousPage;
		private JComboBox zoomCombo;
		private JButton close;
		private JLabel pagesNo;
		private JFormattedTextField pageNumberTextField;
		private JDatePicker from;
		private JDatePicker to;
		private JPrintPreview preview;
		private ZoomHandler zoomHandler;

		public JPrintPreviewToolBar(JPrintPreview preview) {
			super();
			this.preview = preview;
			init();
		}

		/**
		 * Builds every control, links each one to its handler and hides the main application
		 * window. The zoom combo starts at the current zoom as a whole percentage and is editable,
		 * so any typed value goes through ZoomHandler's checks.
		 */
		private void init() {
			zoomHandler = new ZoomHandler();
			PrintManager pm = PrintManager.getInstance();
			setFloatable(false);
			firstPage = new JButton();
			lastPage = new JButton();
			singlePage = new JToggleButton();
			// Single-page view is the starting mode, matching the flag the page panel sets in its
			// constructor; the button group keeps the two view toggles exclusive.
			singlePage.setSelected(true);
			multiPage = new JToggleButton();
			fitToPageCheck = new JCheckBox(I18nTexts.I18N_ACTIONS.getString("printPreview.fitToPage"));
			showHeader = new JToggleButton();
			showHeader.setSelected(pm.isShowHeader());
			showHeader.setToolTipText(I18nTexts.I18N_ACTIONS.getString("printPreview.showHeaderTooltip"));
			ButtonGroup btn = new ButtonGroup();
			btn.add(singlePage);
			btn.add(multiPage);

			upPage = new JButton();
			downPage = new JButton();
			nextPage = new JButton();
			previousPage = new JButton();

			zoomCombo = new JComboBox(PrintManager.zoomLevels);
			zoomCombo.setMaximumSize(new Dimension(70, 50));
			zoomCombo.setPreferredSize(new Dimension(70, 10));
			zoomCombo.setSelectedItem((int) (pm.getZoom() * 100));
			zoomCombo.setEditable(true);

			close = new JButton(I18nTexts.I18N_ACTIONS.getString("file.close"));
			pageNumberTextField = new JFormattedTextField();
			pageNumberTextField.setPreferredSize(new Dimension(30, 10));
			pageNumberTextField.setMaximumSize(new Dimension(30, 100));
			pagesNo = new JLabel("/" + pageable.getNumberOfPages());

			firstPage.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/first.png")));
			firstPage.setActionCommand("firstPage");
			firstPage.addActionListener(this);
			singlePage.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/onePage.png")));
			singlePage.setActionCommand("singlePage");
			singlePage.addActionListener(this);
			showHeader.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/showHeader.png")));
			showHeader.setActionCommand("showHeader");
			showHeader.addActionListener(this);
			multiPage.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/multiplePage.png")));
			multiPage.setActionCommand("multiPage");
			multiPage.addActionListener(this);
			// Changing the check box stores the flag on the outer frame and renders again, which
			// then runs fitToPage while the flag is set.
			fitToPageCheck.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					fitToPage = evt.getStateChange() == ItemEvent.SELECTED;
					preview.renderPage();
				}
			});
			previousPage.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/previous.png")));
			previousPage.setActionCommand("previousPage");
			previousPage.addActionListener(this);
			nextPage.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/next.png")));
			nextPage.setActionCommand("nextPage");
			nextPage.addActionListener(this);
			upPage.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/above.png")));
			upPage.setActionCommand("upPage");
			upPage.addActionListener(this);
			downPage.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/bellow.png")));
			downPage.setActionCommand("downPage");
			downPage.addActionListener(this);
			lastPage.setIcon(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/last.png")));
			lastPage.setActionCommand("lastPage");
			lastPage.addActionListener(this);
			zoomCombo.addItemListener(zoomHandler);
			close.addActionListener(windowHandler);
			close.setMnemonic(KeyEvent.VK_C);
			// The formatter accepts only whole numbers of 1 or more, so the field's value stays an
			// Integer of at least 1. Enter converts the one-based number to a zero-based index for
			// toPage, which clamps it to the last page.
			PageNumberFormat formatter = new PageNumberFormat();
			pageNumberTextField.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(formatter)));
			pageNumberTextField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					preview.toPage(((Integer) pageNumberTextField.getValue()).intValue() - 1);
				}
			});

			add(firstPage);
			add(previousPage);
			add(nextPage);
			add(upPage);
			add(downPage);
			add(lastPage);
			add(pageNumberTextField);
			add(pagesNo);
			addSeparator();
			add(singlePage);
			add(multiPage);
			add(fitToPageCheck);
			addSeparator();
			add(new JLabel(I18nTexts.I18N_ACTIONS.getString("printPreview.scaleTo") + ": "));
			add(zoomCombo);
			add(new JLabel(" % "));
			add(showHeader);
			addSeparator();
			// The start picker may not go past the current end date. Empty selection is switched
			// off inside a try because the call may throw, and a failure is only logged.
			from = new JDatePicker(false);
			try {
				from.setEmptySelectionAllowed(false);
			} catch (Exception e) {
				LOGGER.logException("Error:", e);
			}
			from.setEmptySelectionText("");
			from.setSelectedDate(pm.getStartInterval());
			((DefaultDateSelectionModel) from.getDateSelectionModel()).setMaximumAllowed(pm.getEndInterval());
			from.addDateSelectionListener(new DateSelectionAdapter() {
				public void dateSelectionChanged(DateSelectionEvent evt) {
					// A new start date is taken only when it is strictly before the end date. It
					// then becomes the end picker's lower bound, and the pages are rebuilt from
					// the first one because the interval changes how much there is to print.
					if (evt.getFirstDate().before(to.getSelectedDate())) {
						pm.setStartInterval(evt.getFirstDate());
						((DefaultDateSelectionModel) to.getDateSelectionModel()).setMinimumAllowed(evt.getFirstDate());
						preview.pagePanel.computePages();
						preview.pageIndex = 0;
						preview.renderPage();
					}
				}
			});

			to = new JDatePicker(false);
			try {
				to.setEmptySelectionAllowed(false);
			} catch (Exception e) {
				LOGGER.logException("Error:", e);
			}
			to.setEmptySelectionText("");
			to.setSelectedDate(pm.getEndInterval());
			((DefaultDateSelectionModel) to.getDateSelectionModel()).setMinimumAllowed(pm.getStartInterval());
			to.addDateSelectionListener(new DateSelectionAdapter() {
				public void dateSelectionChanged(DateSelectionEvent evn) {
					// Mirror of the start picker's rule: an end date is taken only when strictly
					// after the start date, and it becomes the start picker's upper bound.
					if (evn.getFirstDate().after(from.getSelectedDate())) {
						pm.setEndInterval(evn.getFirstDate());
						((DefaultDateSelectionModel) from.getDateSelectionModel()).setMaximumAllowed(evn.getFirstDate());
						preview.pagePanel.computePages();
						preview.pageIndex = 0;
						preview.renderPage();
					}
				}
			});

			// The date pickers are shown only for the Gantt, task sheet and resource sheet views.
			// They are still created for other views, because both print actions read their dates.
			if (pageable instanceof JProjectViewGantt
					|| pageable instanceof JProjectViewTaskSheet
					|| pageable instanceof JProjectViewResourceSheet) {
				add(new JLabel(I18nTexts.I18N_RP.getString("print.from") + ":"));
				add(from);
				add(new JLabel(I18nTexts.I18N_RP.getString("print.to") + ":"));
				add(to);
				addSeparator();
			}

			Action pageSetup = ActionManager.getActionManager().getAction(ActionID.FILE_PAGE_SETUP);
			// The shared page-setup action is shown here as text only; the window handler puts its
			// icon back on close.
			pageSetup.putValue(Action.SMALL_ICON, null);
			add(pageSetup);
			add(new PrintAction());
			add(new PrintToAction());
			addSeparator();
			add(close);
			add(Box.createHorizontalGlue());

			SwingCommon.getApplication().setVisible(false);
		}

		/**
		 * Updates the toolbar for single-page view. With 6 pages and 3 across, index 2 enables
		 * Down (2 < 6 - 3) and index 3 disables it, while Up needs an index of at least 3. The
		 * page field shows the one-based number.
		 */
		public void renderPage(int pageIndex) {
			int nr = pageable.getNumberOfPages();
			pagesNo.setText("/" + nr);
			int horizontalPages = pageable.getHorizontalNumberOfPages();
			firstPage.setEnabled(pageIndex > 0);
			previousPage.setEnabled(pageIndex > 0);
			nextPage.setEnabled(pageIndex < nr - 1);
			lastPage.setEnabled(pageIndex < nr - 1);
			upPage.setEnabled(pageIndex > (horizontalPages - 1));
			downPage.setEnabled(pageIndex < nr - horizontalPages);
			pageNumberTextField.setValue(pageIndex + 1);
			singlePage.setSelected(true);
		}

		/**
		 * In the grid view every navigation button is disabled, since all pages are already
		 * visible; only the page count and the page field are refreshed.
		 */
		public void renderPage() {
			pagesNo.setText("/" + pageable.getNumberOfPages());
			firstPage.setEnabled(false);
			previousPage.setEnabled(false);
			nextPage.setEnabled(false);
			lastPage.setEnabled(false);
			upPage.setEnabled(false);
			downPage.setEnabled(false);
			pageNumberTextField.setValue(pageIndex + 1);
		}

		public void actionPerformed(ActionEvent evt) {
			String command = evt.getActionCommand();
			if (command.equals("nextPage")) {
				preview.nextPage();
			} else if (command.equals("previousPage")) {
				preview.previousPage();
			} else if (command.equals("firstPage")) {
				preview.firstPage();
			} else if (command.equals("lastPage")) {
				preview.lastPage();
			} else if (command.equals("upPage")) {
				preview.upPage();
			} else if (command.equals("downPage")) {
				preview.downPage();
			} else if (command.equals("singlePage")) {
				preview.singlePage();
			} else if (command.equals("multiPage")) {
				preview.multiPage();
			} else if (command.equals("showHeader")) {
				// The header setting is stored in PrintManager, and rendering again redraws the
				// pages with or without the header.
				PrintManager.getInstance().setShowHeader(showHeader.isSelected());
				preview.renderPage();
			}
		}

		/**
		 * Applies a zoom chosen or typed in the combo, given as a percentage. Text that does not
		 * parse becomes -1, so it fails the 1 to 200 range check like any other out-of-range
		 * value.
		 */
		private class ZoomHandler implements ItemListener {
			public void itemStateChanged(ItemEvent evt) {
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					PrintManager pm = PrintManager.getInstance();
					double z;
					try {
						z = Double.parseDouble(evt.getItem().toString().trim());
					} catch (NumberFormatException e) {
						z = -1;
					}
					// Skips values equal to the current zoom. This also stops the re-selection
					// after an error, and the update made by fitToPage, from being processed a
					// second time.
					if (z != pm.getZoom() * 100) {
						if (z < 1 || z > 200) {
							JOptionPane.showMessageDialog(JPrintPreview.this, I18nTexts.I18N_MESSAGES.getString("printPreview.scaleLimitation.message"), I18nTexts.I18N_MESSAGES.getString("printPreview.scaleLimitation.title"), JOptionPane.ERROR_MESSAGE);
							// Puts the combo back to the current zoom; the event this fires
							// matches the current zoom and so is ignored.
							zoomCombo.setSelectedItem(pm.getZoom() * 100);
							return;
						}
						pm.setZoom(z / 100);
						preview.pagePanel.computePages();
						preview.pageIndex = 0;
						// A zoom set by hand ends fit-to-page mode. Clearing the check box fires
						// its own listener, which resets the frame's flag.
						fitToPageCheck.setSelected(false);
						preview.renderPage();
					}
				}
			}
		}

		/**
		 * Writes all pages to a PDF file that the user chooses in a save dialog.
		 */
		private class PrintToAction extends AbstractAction {
			private static final long serialVersionUID = 1L;

			public PrintToAction() {
				this.putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("file.printTo"));
				this.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("file.printTo.tooltip"));
				this.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/printPDF.png")));
			}

			public void actionPerformed(ActionEvent e) {
				PrintManager pm = PrintManager.getInstance();
				// The dates in the pickers are copied into PrintManager before the page count is
				// read, so the count and the output use that interval.
				pm.setStartInterval(from.getSelectedDate());
				pm.setEndInterval(to.getSelectedDate());

				if (pageable.getNumberOfPages() == 0) {
					JOptionPane.showMessageDialog(JPrintPreview.this, I18nTexts.I18N_MESSAGES.getString("print.noInfoToPrint"), I18nTexts.I18N_MESSAGES.getString("print.failedToPrint"), JOptionPane.INFORMATION_MESSAGE);
				} else {
					exportToPDF();
				}
			}

			private void exportToPDF() {
				PageFormat pageFormat = SwingCommon.getApplication().getPageFormat();
				// The PDF page uses the page format's full width and height, which already reflect
				// the orientation.
				Rectangle pagesize = new Rectangle((float) pageFormat.getWidth(), (float) pageFormat.getHeight());

				File f = getSelectedFile();
				if (f != null) {
					// An existing file is overwritten only if the user confirms; answering No ends
					// the export before anything is written.
					if (f.exists()
							&& JOptionPane.showConfirmDialog(JPrintPreview.this, I18nTexts.I18N_MESSAGES.getString("document.fileAlreadyExists.message"), I18nTexts.I18N_MESSAGES.getString("document.fileAlreadyExists.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
						return;
					}
					Document document = new Document(pagesize);
					Exception error = null;
					// Set once the output stream exists. On failure the partly written file is
					// deleted only then. If opening the stream fails, an existing file is left as
					// it was.
					boolean opened = false;
					try {
						PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(f));
						opened = true;
						document.open();
						PdfContentByte cb = pdfWriter.getDirectContent();
						Graphics2D g2d;
						PdfTemplate template;
						int pageIndex = 0;
						// Goes through the grid row by row, so the PDF pages follow the preview's
						// numbering. Each page is drawn through Graphics2D into its own template,
						// which is placed at the origin before a new page begins.
						for (int i = 0; i < pageable.getVerticalNumberOfPages(); i++) {
							for (int j = 0; j < pageable.getHorizontalNumberOfPages(); j++) {
								template = cb.createTemplate(pagesize.getWidth(), pagesize.getHeight());
								g2d = template.createGraphicsShapes(pagesize.getWidth(), pagesize.getHeight());
								pageable.getPrintable(pageIndex).print(g2d, pageFormat, pageIndex);
								cb.addTemplate(template, 0, 0);
								document.newPage();
								pageIndex++;
								g2d.dispose();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						LOGGER.logException("Error:", e);
						error = e;
					}
					// Closed on both success and failure so the writer finishes; errors are shown
					// only after closing.
					document.close();
					if (error != null) {
						if (opened) {
							f.delete();
						}
						JOptionPane.showMessageDialog(JPrintPreview.this, I18nTexts.I18N_MESSAGES.getString("print.failedToPrint.message") + " (" + error.getLocalizedMessage() + ")", I18nTexts.I18N_MESSAGES.getString("print.failedToPrint.title"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}

			/**
			 * Opens the save dialog in the last used directory and returns null when the dialog is
			 * cancelled. A name with no dot gets ".pdf" appended, so "report" becomes
			 * "report.pdf". A name with any other extension returns null, which ends the export
			 * without a message. The check is case-sensitive, so "report.PDF" and "my.report" are
			 * both rejected.
			 */
			private File getSelectedFile() {
				ConfigurationBasic conf = SwingCommon.getConfiguration();
				String dir = conf.getValue(ConfigurationSetting.CURRENT_DIR).toString();
				JFileChooser fc = new JFileChooser(dir);
				fc.setDialogTitle(I18nTexts.I18N_ACTIONS.getString("file.printTo.tooltip"));
				fc.setFileFilter(new PDFFileFilter());
				int result = fc.showSaveDialog(JPrintPreview.this);
				if (result == JFileChooser.APPROVE_OPTION) {
					File f = fc.getSelectedFile();
					int i = f.getName().lastIndexOf(".");
					if (i != -1) {
						String ext = f.getName().substring(i);
						if (!ext.equals(".pdf")) {
							return null;
						}
					} else {
						f = new File(f.getAbsolutePath() + ".pdf");
					}
					// The chosen folder is stored as the current directory for the next dialog.
					conf.setValue(ConfigurationSetting.CURRENT_DIR, f.getParent());
					return f;
				} else {
					return null;
				}
			}
		}

		/**
		 * Sends the pageable to a system printer, with P as its mnemonic and Command-P on macOS or
		 * Ctrl-P elsewhere as its accelerator.
		 */
		private class PrintAction extends AbstractAction {
			private static final long serialVersionUID = 1L;

			public PrintAction() {
				this.putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("file.print"));
				this.putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("file.print.tooltip"));
				this.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
				if (SystemUtilities.isOSMac()) {
					this.putValue(Action.ACCELERATOR_KEY, KeyStroke
							.getKeyStroke(KeyEvent.VK_P, InputEvent.META_DOWN_MASK));
				} else {
					this.putValue(Action.ACCELERATOR_KEY, KeyStroke
							.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
				}
				this.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/print.png")));
			}

			public void actionPerformed(ActionEvent e) {
				PrintManager pm = PrintManager.getInstance();
				pm.setStartInterval(from.getSelectedDate());
				pm.setEndInterval(to.getSelectedDate());

				// The printer job takes its pages and formats from the pageable. Cancelling the
				// dialog prints nothing, and print errors are logged and shown to the user.
				PrinterJob pj = PrinterJob.getPrinterJob();
				pj.setPageable(pageable);
				if (pj.printDialog()) {
					try {
						pj.print();
					} catch (PrinterException printEx) {
						LOGGER.logException("Error:", printEx);
						JOptionPane.showMessageDialog(JPrintPreview.this, I18nTexts.I18N_MESSAGES.getString("print.failedToPrint.message") + " (" + printEx.getLocalizedMessage() + ")", I18nTexts.I18N_MESSAGES.getString("print.failedToPrint.title"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}

		/**
		 * Text format for the page number field that allows only positive whole numbers.
		 */
		private class PageNumberFormat extends Format {
			private static final long serialVersionUID = 1L;

			/**
			 * Integers below 1 raise an exception; a null or non-Integer value adds nothing to the
			 * buffer.
			 */
			public StringBuffer format(Object object, StringBuffer sb, FieldPosition fp) {
				if (object != null) {
					if (object instanceof Integer) {
						Integer value = (Integer) object;

						if (value.intValue() < 1) {
							throw new IllegalArgumentException("Invalid page number");
						}
						sb.append(String.valueOf(value));
					}
				}
				return sb;
			}

			/**
			 * On success the parse position moves to the end of the text, which tells the
			 * formatter that the whole input was used. Zero, negative or non-numeric text sets the
			 * error index to 0 and returns null, so the field keeps its last valid value.
			 */
			public Object parseObject(String text, ParsePosition position) {
				try {
					int number = Integer.parseInt(text);
					if (number < 1) {
						position.setErrorIndex(0);
						return null;
					} else {
						position.setIndex(text.length());
						return new Integer(number);
					}
				} catch (NumberFormatException ignore) {
				}
				position.setErrorIndex(0);
				return null;
			}
		}
	}

	/**
	 * Panel that draws one page of the pageable, scaled and centred on a grey background.
	 */
	private class JPrintPreviewPage extends JPanel {
		private static final long serialVersionUID = 1L;

		private int pageIndex;

		private Pageable pageable;

		public JPrintPreviewPage() {
			super();
		}

		/**
		 * Stores the page to draw and requests a repaint; painting needs both fields set.
		 */
		public void renderPage(Pageable pageable, int pageIndex) {
			this.pageable = pageable;
			this.pageIndex = pageIndex;
			repaint();
		}

		/**
		 * The page size in drawing units is the paper size times 1.3 divided by the zoom. The page
		 * content is later scaled by the same factor, so its edges line up with the drawn sheet.
		 * The larger of the width and height ratios is used, so the sheet fits the panel in both
		 * directions. Example: an 800 by 1000 sheet in a 400 by 400 panel gives r = 2.5, so the
		 * sheet is drawn 320 by 400 and moved 40 pixels right to centre it.
		 */
		public void paint(Graphics graphics) {
			super.paint(graphics);
			PageFormat pageFormat = pageable.getPageFormat(pageIndex);
			Printable printable = pageable.getPrintable(pageIndex);
			int ph = getHeight();
			int pw = getWidth();
			double pfw, pfh;
			double rx, ry, r;
			PrintManager pm = PrintManager.getInstance();
			if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
				pfw = pageFormat.getPaper().getWidth() * 1.3 / pm.getZoom();
				pfh = pageFormat.getPaper().getHeight() * 1.3 / pm.getZoom();
			} else {
				pfw = pageFormat.getPaper().getHeight() * 1.3 / pm.getZoom();
				pfh = pageFormat.getPaper().getWidth() * 1.3 / pm.getZoom();
			}

			rx = pfw / pw;
			ry = pfh / ph;
			if (rx > ry) {
				r = rx;
			} else {
				r = ry;
			}
			Graphics2D g = (Graphics2D) graphics;
			Color c = graphics.getColor();
			graphics.setColor(Color.GRAY);
			graphics.fillRect(0, 0, pw, ph);
			graphics.setColor(c);
			g.translate((pw - (int) ((1 / r) * pfw)) / 2, (ph - (int) ((1 / r) * pfh)) / 2);
			g.scale(1 / r, 1 / r);
			g.setColor(Color.WHITE);
			// The white fill stays one unit inside the black outline drawn next, so the border
			// stays visible.
			g.fillRect(1, 1, (int) pfw - 2, (int) pfh - 2);
			g.setColor(Color.BLACK);
			g.drawRect(0, 0, (int) pfw, (int) pfh);
			//The zoom
			double gz = 1.3; //graphics zoom
			g.scale(gz / pm.getZoom(), gz / pm.getZoom());
			try {
				// A print failure is logged and leaves the blank sheet on screen instead of
				// breaking painting.
				printable.print(g, pageFormat, pageIndex);
			} catch (PrinterException e) {
				LOGGER.logException("Error:", e);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Holds the page panels, showing either one of them full size or all of them in a grid, and
	 * sends clicks on a page back to the frame.
	 */
	private class JPrintPreviewMultiPage extends JPanel {
		private static final long serialVersionUID = 1L;

		private List pages;

		private MouseListener mouseHandler;

		private CustomPageable pageable;

		private JPrintPreview preview;

		private Dimension preferredPageSize;

		/**
		 * Sets the outer frame's single-page flag so the first render shows one page, to match the
		 * toolbar's starting selection.
		 */
		public JPrintPreviewMultiPage(JPrintPreview preview, CustomPageable pageable) {
			super();
			this.preview = preview;
			this.pageable = pageable;
			singlePage = true;
			mouseHandler = new MouseHandler();
			init();
		}

		private void init() {
			setBackground(Color.GRAY);
			setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
			computePages();
			setLayout(new GridBagLayout());
			renderPage(0);
		}

		/**
		 * Builds a new panel for each page in the grid, horizontal count times vertical count,
		 * each with the click handler. Every change to zoom, interval or fit reruns this, so old
		 * panels are dropped and not reused.
		 */
		private void computePages() {
			pages = new LinkedList();
			JPrintPreviewPage p;
			for (int i = 0; i < pageable.getHorizontalNumberOfPages(); i++) {
				for (int j = 0; j < pageable.getVerticalNumberOfPages(); j++) {
					p = new JPrintPreviewPage();
					p.addMouseListener(mouseHandler);
					pages.add(p);
				}
			}
		}

		/**
		 * Replaces the content with the panel at this index, which takes all the space through
		 * weights of 1.0. With no pages the panel is only cleared of layout work and repainted.
		 * The index must be below the number of panels.
		 */
		public void renderPage(int pageIndex) {
			if (pages.size() != 0) {
				JPrintPreviewPage p = (JPrintPreviewPage) pages.get(pageIndex);
				p.pageIndex = pageIndex;
				p.pageable = this.pageable;
				Insets insets = new Insets(5, 5, 5, 5);
				removeAll();
				add(p, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START,
						GridBagConstraints.BOTH, insets, 0, 0));
			}
			revalidate();
			repaint();
		}

		/**
		 * Works out one common size for all grid thumbnails. Ten pixels per page plus ten are
		 * taken from the space for the insets, the rest is split evenly, and each cell is shrunk
		 * to the paper's shape. Example: a 1010 by 710 panel with 2 pages across and 1 down gives
		 * cells of 490 by 690. Portrait paper of 595 by 842 then gives 487 by 690.
		 */
		private void computeValues() {
			PageFormat pageFormat = SwingCommon.getApplication().getPageFormat();
			double pw = 0;
			double ph = 0;
			if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
				pw = pageFormat.getPaper().getWidth();
				ph = pageFormat.getPaper().getHeight();
			} else {
				pw = pageFormat.getPaper().getHeight();
				ph = pageFormat.getPaper().getWidth();
			}
			int npw = pageable.getHorizontalNumberOfPages();
			int nph = pageable.getVerticalNumberOfPages();
			//Reduce and add space for margins between pre-views
			double h = getHeight() - nph * 10 - 10;
			double w = getWidth() - npw * 10 - 10;
			//Setup width and height for each page in the grid (supposing all pages are equal)
			h = h / nph;
			w = w / npw;
			double rw = pw / ph; //The ratio between the width and height of a page
			// If the paper is narrower than the cell, the height limits the size and the width is
			// derived from it; otherwise the width limits it.
			if (rw < (w / h)) {
				w = h * rw;
			} else {
				h = w / rw;
			}
			preferredPageSize = new Dimension((int) w, (int) h);
			int index = 0;
			for (int i = 0; i < pageable.getVerticalNumberOfPages(); i++) {
				for (int j = 0; j < pageable.getHorizontalNumberOfPages(); j++) {
					((JPrintPreviewPage) pages.get(index)).setPreferredSize(preferredPageSize);

					index++;
				}
			}
		}

		/**
		 * Rebuilds the panels, sizes them and places each one at column j, row i with zero
		 * weights, so they keep their computed size. The index increases across each row, matching
		 * the page numbering used everywhere else.
		 */
		public void renderPage() {
			int index;
			JPrintPreviewPage p;
			Insets insets = new Insets(5, 5, 5, 5);
			computePages();
			computeValues();
			removeAll();
			index = 0;
			for (int i = 0; i < pageable.getVerticalNumberOfPages(); i++) {
				for (int j = 0; j < pageable.getHorizontalNumberOfPages(); j++) {

					p = (JPrintPreviewPage) pages.get(index);
					p.pageIndex = index;
					p.pageable = this.pageable;
					add(p, new GridBagConstraints(j, i, 1, 1, 0, 0, GridBagConstraints.LINE_START,
							GridBagConstraints.BOTH, insets, 0, 0));

					index++;
				}
			}
			revalidate();
			repaint();
		}

		/**
		 * A click on a page panel opens that page on its own. Its position in the list is its page
		 * index, because both follow the same row-by-row order.
		 */
		private class MouseHandler implements MouseListener {
			public void mouseClicked(MouseEvent e) {
				int index = pages.indexOf(e.getSource());
				preview.toPage(index);
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
			}
		}
	}
}
