/*
 * Builds the print-preview toolbar and routes its events to the JPrintPreview passed to the
 * constructor. Button clicks arrive in actionPerformed keyed by action command, page-number entry
 * goes through PageNumberFormat, and zoom edits go through ZoomHandler, which stores the zoom in
 * the PrintManager singleton and asks the preview to recompute pages. The preview calls back into
 * renderPage to refresh button states and the page field. setPageable must run before renderPage
 * or fitToPage, since both read the pageable's page count or print size.
 */
package com.raltalin.jpm.print;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.images.ImageConstants;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

class JPrintPreviewToolBar extends javax.swing.JToolBar implements ActionListener {

	private static final long serialVersionUID = 1L;

	private javax.swing.JButton firstPage;

	private javax.swing.JButton lastPage;

	private javax.swing.JToggleButton singlePage;

	private javax.swing.JToggleButton multiPage;

	private javax.swing.JCheckBox fitToPageCheck;

	private javax.swing.JToggleButton showHeader;

	private javax.swing.JButton upPage;

	private javax.swing.JButton downPage;

	private javax.swing.JButton nextPage;

	private javax.swing.JButton previousPage;

	/**
	 * Shows zoom as a percentage (100 means 1.0), while PrintManager stores it as a fraction;
	 * every read or write between them multiplies or divides by 100.
	 */
	private javax.swing.JComboBox zoomCombo;

	private javax.swing.JButton close;

	private javax.swing.JLabel pagesNo;

	private javax.swing.JFormattedTextField pageNumberTextField;

	/**
	 * Target of every navigation command; set once in the constructor and never replaced.
	 */
	private JPrintPreview preview;

	/**
	 * Null until setPageable is called; renderPage and fitToPage dereference it without a check.
	 */
	private CustomPageable pageable;

	/**
	 * Kept as a field so fitToPage can detach and reattach this same listener instance.
	 */
	private ZoomHandler zoomHandler;

	public JPrintPreviewToolBar(JPrintPreview preview) {
		super();
		this.preview = preview;
		init();
	}

	public void setPageable(CustomPageable pageable) {
		this.pageable = pageable;
		// Shows the total after the page field, e.g. "/12", before any page has been rendered.
		pagesNo.setText("/" + pageable.getNumberOfPages());
	}

	/**
	 * Sets the zoom so that the printed content fits on one page.
	 */
	@SuppressWarnings("unchecked")
	public void fitToPage() {
		// Usable page size is the imageable paper size times 1.3, minus both margins and 2 units
		// per side; in landscape the paper's height and width swap roles.
		PageFormat pageFormat = SwingCommon.getApplication().getPageFormat();
		Dimension d = pageable.getPrintSize();
		double ppHeight = d.getHeight();
		double ppWidth = d.getWidth();
		double pWidth;
		double pHeight;

		PrintManager pm = PrintManager.getInstance();
		if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
			pWidth = pageFormat.getPaper().getImageableWidth() * 1.3 - pm.getLeft() - 2.0
					- pm.getRight() - 2.0;
			pHeight = pageFormat.getPaper().getImageableHeight() * 1.3 - pm.getTop() - 2.0
					- pm.getBottom() - 2.0;
		} else {
			pWidth = pageFormat.getPaper().getImageableHeight() * 1.3 - pm.getLeft() - 2.0
					- pm.getRight() - 2.0;
			pHeight = pageFormat.getPaper().getImageableWidth() * 1.3 - pm.getTop() - 2.0
					- pm.getBottom() - 2.0;
		}
		double xScale = pWidth / ppWidth;
		double yScale = pHeight / ppHeight;
		// Taking the smaller ratio makes the content fit both ways, e.g. pWidth 600 over ppWidth
		// 800 gives 0.75 and pHeight 900 over ppHeight 1000 gives 0.9, so the scale is 0.75.
		double scale = (xScale < yScale) ? xScale : yScale;
		// truncate scale at 4th decimal
		long y = (long) (scale * 10000);
		double x = y / 10000.0;
		pm.setZoom(x);
		// Detaching the listener keeps ZoomHandler from treating this programmatic selection as
		// user input, which would uncheck fit-to-page, recompute pages and reset to the first
		// page.
		zoomCombo.removeItemListener(zoomHandler);
		// Selects the percentage as a Double, e.g. 0.75 becomes 75.0, even if it matches no preset
		// level.
		zoomCombo.setSelectedItem(x * 100);
		((JTextField) zoomCombo.getEditor().getEditorComponent()).setCaretPosition(0);
		zoomCombo.addItemListener(zoomHandler);
	}

	private void init() {
		zoomHandler = new ZoomHandler();
		PrintManager pm = PrintManager.getInstance();
		this.setFloatable(false);
		firstPage = new javax.swing.JButton();
		lastPage = new javax.swing.JButton();
		singlePage = new javax.swing.JToggleButton();
		singlePage.setSelected(true);
		// Style hint read by the Quaqua look and feel; client properties have no effect unless a
		// look and feel looks them up.
		singlePage.putClientProperty("Quaqua.Button.style", "toolBarTab");
		multiPage = new javax.swing.JToggleButton();
		multiPage.putClientProperty("Quaqua.Button.style", "toolBarTab");
		fitToPageCheck = new JCheckBox(I18nTexts.I18N_ACTIONS.getString("printPreview.fitToPage"));
		showHeader = new javax.swing.JToggleButton();
		showHeader.putClientProperty("Quaqua.Button.style", "toolBarTab");
		// Starts in sync with PrintManager's repeat-column-header flag, which actionPerformed
		// later writes back.
		showHeader.setSelected(pm.isRepeatColumnHeader());
		showHeader.setToolTipText(I18nTexts.I18N_ACTIONS.getString("printPreview.showHeaderTooltip"));
		// Makes single-page and multi-page mutually exclusive; showHeader is deliberately outside
		// the group.
		ButtonGroup group = new ButtonGroup();
		group.add(singlePage);
		group.add(multiPage);
		upPage = new javax.swing.JButton();
		downPage = new javax.swing.JButton();
		nextPage = new javax.swing.JButton();
		previousPage = new javax.swing.JButton();
		zoomCombo = new JComboBox<>(PrintManager.zoomLevels);
		zoomCombo.setMaximumSize(new Dimension(70, 50));
		zoomCombo.setPreferredSize(new Dimension(70, 10));
		// Cast to int, e.g. zoom 1.5 selects 150; this runs before ZoomHandler is attached in this
		// method, so no zoom change is triggered.
		zoomCombo.setSelectedItem((int) (pm.getZoom() * 100));
		// Editable so any percentage can be typed; ZoomHandler parses the text.
		zoomCombo.setEditable(true);
		close = new JButton(I18nTexts.I18N_ACTIONS.getString("file.close"), new ImageIcon(this.getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("guideClose.png"))));
		pageNumberTextField = new JFormattedTextField();
		pageNumberTextField.setPreferredSize(new Dimension(30, 10));
		pageNumberTextField.setMaximumSize(new Dimension(30, 100));
		pagesNo = new javax.swing.JLabel();

		firstPage.setIcon(new javax.swing.ImageIcon(this.getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("first.png"))));
		firstPage.setActionCommand("firstPage");
		firstPage.addActionListener(this);

		singlePage.setIcon(new javax.swing.ImageIcon(this.getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("onePage.png"))));
		singlePage.setActionCommand("singlePage");
		singlePage.addActionListener(this);

		showHeader.setIcon(new javax.swing.ImageIcon(this.getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("showHeader.png"))));
		showHeader.setActionCommand("showHeader");
		showHeader.addActionListener(this);

		multiPage.setIcon(new javax.swing.ImageIcon(this.getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("multiplePage.png"))));
		multiPage.setActionCommand("multiPage");
		multiPage.addActionListener(this);

		// Also fires when ZoomHandler unchecks the box, turning fit-to-page off in the preview and
		// re-rendering.
		fitToPageCheck.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				preview.setFitToPage(e.getStateChange() == ItemEvent.SELECTED);
				preview.renderPage();
			}
		});

		previousPage.setIcon(new javax.swing.ImageIcon(this.getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("previous.png"))));
		previousPage.setActionCommand("previousPage");
		previousPage.addActionListener(this);

		nextPage.setIcon(new javax.swing.ImageIcon(this.getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("next.png"))));
		nextPage.setActionCommand("nextPage");
		nextPage.addActionListener(this);
		upPage.setIcon(new javax.swing.ImageIcon(this.getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("above.png"))));
		upPage.setActionCommand("upPage");
		upPage.addActionListener(this);

		downPage.setIcon(new javax.swing.ImageIcon(this.getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("bellow.png"))));
		downPage.setActionCommand("downPage");
		downPage.addActionListener(this);

		lastPage.setIcon(new javax.swing.ImageIcon(this.getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("last.png"))));
		lastPage.setActionCommand("lastPage");
		lastPage.addActionListener(this);

		zoomCombo.addItemListener(zoomHandler);

		// Close goes straight to the preview's window handler, not to this class's
		// actionPerformed.
		close.addActionListener(preview.getWindowHandler());
		close.setMnemonic(KeyEvent.VK_C);

		// The formatter rejects non-integers and values below 1, so a committed field value is an
		// Integer of at least 1.
		PageNumberFormat df = new PageNumberFormat();
		InternationalFormatter formatter = new InternationalFormatter(df);
		pageNumberTextField.setFormatterFactory(new DefaultFormatterFactory(formatter));
		pageNumberTextField.addActionListener(new ActionListener() {
			/** To navigate */
			@Override
			@SuppressWarnings("synthetic-access")
			public void actionPerformed(ActionEvent e) {
				// The displayed number is 1-based, e.g. typing 3 asks the preview for index 2.
				preview.toPage(((Integer) pageNumberTextField.getValue()) - 1);// Indexes
				// Start
				// with
				// 0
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
		// Glue takes the spare width, pushing the close button to the right edge.
		add(Box.createHorizontalGlue());
		add(close);

		SwingCommon.getApplication().setVisible(false);
	}

	/**
	 * Pages form rows of horizontalNumPages. With 6 pages, 3 across: index 1 disables up (1 > 2 is
	 * false) and enables down (1 < 3); index 4 enables up and disables down (4 < 3 is false).
	 */
	public void renderPage(int pageIndex) {
		int numPages = pageable.getNumberOfPages();
		pagesNo.setText("/" + numPages);
		int horizontalNumPages = pageable.getHorizontalNumberOfPages();
		firstPage.setEnabled(pageIndex > 0);
		previousPage.setEnabled(pageIndex > 0);
		nextPage.setEnabled(pageIndex < numPages - 1);
		lastPage.setEnabled(pageIndex < numPages - 1);
		upPage.setEnabled(pageIndex > horizontalNumPages - 1);
		downPage.setEnabled(pageIndex < numPages - horizontalNumPages);
		pageNumberTextField.setValue(pageIndex + 1);// Indexes Start with 0
		// Re-selects the single-page toggle; the button group clears multiPage.
		singlePage.setSelected(true);
	}

	/**
	 * Unlike the indexed overload, disables all navigation buttons and only refreshes the total
	 * and the page field from the preview's current index.
	 */
	public void renderPage() {
		pagesNo.setText("/" + pageable.getNumberOfPages());
		firstPage.setEnabled(false);
		previousPage.setEnabled(false);
		nextPage.setEnabled(false);
		lastPage.setEnabled(false);
		upPage.setEnabled(false);
		downPage.setEnabled(false);
		pageNumberTextField.setValue(preview.getPageIndex() + 1);// Indexes
		// Start
		// with 0
	}

	@Override
	public void actionPerformed(ActionEvent parEvent) {
		// Commands match those set in init; an unrecognised command does nothing.
		String command = parEvent.getActionCommand();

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
			PrintManager pm = PrintManager.getInstance();
			// Writes the toggle state into PrintManager before re-rendering so the preview reads
			// the new setting.
			pm.setRepeatColumnHeader(showHeader.isSelected());
			preview.renderPage();
		}
	}

	/**
	 * Converts between the page field's text and an Integer page number that is 1 or more.
	 */
	private class PageNumberFormat extends java.text.Format {
		private static final long serialVersionUID = 1L;

		/**
		 * Default constructor.
		 */
		PageNumberFormat() {
			super();
		}

		/** To format */
		@Override
		@SuppressWarnings("all")
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
			// Non-Integer values, including null, append nothing and return the buffer unchanged.
			if (obj != null && obj instanceof Integer) {
				Integer pageNumber = (Integer) obj;
				if (pageNumber.intValue() < 1) {
					throw new IllegalArgumentException("Invalid page number");
				}
				toAppendTo.append(String.valueOf(pageNumber));
			}
			return toAppendTo;
		}

		/** To be able to parse a String */
		@Override
		public Object parseObject(String source, ParsePosition pos) {

			try {
				// parseInt needs the whole string to be an integer, so "3a" or "" fail and set the
				// error index to 0.
				int pageNumber = Integer.parseInt(source);
				// No paging numbers lesser than 1
				if (pageNumber < 1) {
					pos.setErrorIndex(0);
					return null;
				}
				// Setting the index to the end marks the whole text as consumed; the returned
				// Integer is what the cast in the page field listener relies on.
				pos.setIndex(source.length());
				return pageNumber;
			} catch (NumberFormatException nfe) {
				pos.setErrorIndex(0);
				return null;
			}
		}
	}

	/**
	 * Each change also fires DESELECTED for the old item, which is skipped. Preset items arrive as
	 * Numbers; typed text is tried with Double.parseDouble, then with the default-locale
	 * NumberFormat, e.g. "75,5" in a locale with a decimal comma.
	 */
	private class ZoomHandler implements java.awt.event.ItemListener {

		@Override
		public void itemStateChanged(java.awt.event.ItemEvent e) {
			if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
				Object item = e.getItem();
				if (item instanceof Number) {
					doIt(((Number) item).doubleValue());
				} else {
					try {
						double zoom = Double.parseDouble(item.toString());
						doIt(zoom);
					} catch (NumberFormatException nfe) {
						try {
							double zoom = NumberFormat.getNumberInstance().parse(item.toString()).doubleValue();
							doIt(zoom);
						} catch (ParseException e1) {
							// unparsable input is ignored
						}
					}
				}
			}
		}

		/**
		 * Zoom is in percent and compared with the stored fraction times 100; an unchanged value
		 * does nothing.
		 */
		private void doIt(double zoom) {
			PrintManager pm = PrintManager.getInstance();

			if (zoom != pm.getZoom() * 100.0) {
				// Accepts 1 to 200 inclusive. Otherwise it restores the combo to the current zoom;
				// that selection re-enters doIt with an equal value and so does nothing.
				if ((zoom < 1.0) || (zoom > 200.0)) {
					javax.swing.JOptionPane.showMessageDialog(JPrintPreviewToolBar.this, I18nTexts.I18N_MESSAGES
							.getString("printPreview.scaleLimitation.message"), I18nTexts.I18N_MESSAGES
							.getString("printPreview.scaleLimitation.title"), javax.swing.JOptionPane.ERROR_MESSAGE);
					zoomCombo.setSelectedItem(pm.getZoom() * 100);
					return;
				}
				// E.g. 150 stores 1.5. Pages are recomputed and the index reset to 0, because the
				// page count can change with the zoom.
				pm.setZoom(zoom / 100.0);
				preview.computePages();
				preview.setPageIndex(0);
				// An explicit zoom overrides fit-to-page; unchecking fires the check box listener,
				// which turns fit-to-page off and renders once more.
				fitToPageCheck.setSelected(false);
				preview.renderPage();
			}
		}
	}
}
