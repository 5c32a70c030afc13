package com.raltalin.jpm.print;

import com.raltalin.jpm.LOGGER;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JPanel;

/**
 * One preview page: a white page with a border, centred on gray and scaled to fit, with the
 * printable drawn on it.
 */
class JPrintPreviewPage extends JPanel {

	private static final long serialVersionUID = 1L;

	private int pageIndex;
	private Pageable pageable;

	public JPrintPreviewPage() {
		super();
	}

	public void setPageIndex(final int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageable(final Pageable pageable) {
		this.pageable = pageable;
	}

	/**
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	public void paint(final Graphics g) {
		super.paint(g);

		// Requires setPageable and setPageIndex to have been called before the first paint.
		final PageFormat pageFormat = pageable.getPageFormat(pageIndex);
		final Printable printable = pageable.getPrintable(pageIndex);

		int ppHeight = this.getHeight();
		int ppWidth = this.getWidth();

		double pWidth;
		double pHeight;

		final PrintManager pm = PrintManager.getInstance();
		if (pageFormat.getOrientation() == PageFormat.PORTRAIT) {
			// Page size in points times 1.3, divided by the zoom; the factor 1.3 is applied again
			// before printing, so content fills the drawn page.
			pWidth = pageFormat.getPaper().getWidth() * 1.3 / pm.getZoom();
			pHeight = pageFormat.getPaper().getHeight() * 1.3 / pm.getZoom();
		} else {
			pWidth = pageFormat.getPaper().getHeight() * 1.3 / pm.getZoom();
			pHeight = pageFormat.getPaper().getWidth() * 1.3 / pm.getZoom();
		}

		double scale, xScale, yScale;
		/*
		 * determine the scaling factor needed to fit the whole page in this
		 * panel the scale will be the smaller of the two values, so take the
		 * largest ratio of panel_size:page_size
		 */
		xScale = pWidth / ppWidth;
		yScale = pHeight / ppHeight;

		// The larger ratio decides the scale, so the whole page fits: a 100x200 page in a 100x100
		// panel gives scale 2 and is drawn 50x100.
		scale = xScale > yScale ? xScale : yScale;

		final Graphics2D g2d = (Graphics2D) g;
		Color oldColor = g.getColor();
		/*
		 * set background of this area to gray, and then fill the subsection
		 * corresponding to the page size with white
		 */
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, ppWidth, ppHeight);
		g.setColor(oldColor);

		/* move the page to be in the middle of the gray background area */
		g2d.translate((ppWidth - (int) (1.0 / scale * pWidth)) / 2, (ppHeight - (int) (1.0 / scale * pHeight)) / 2);
		g2d.scale(1.0 / scale, 1.0 / scale);

		g2d.setColor(Color.WHITE);
		g2d.fillRect(1, 1, (int) pWidth - 2, (int) pHeight - 2);

		g2d.setColor(Color.BLACK);
		g2d.drawRect(0, 0, (int) pWidth, (int) pHeight);
		// Maps the printable's point coordinates onto the enlarged page drawn above.
		g2d.scale(1.3 / pm.getZoom(), 1.3 / pm.getZoom());

		try {
			// A print failure is logged and leaves the blank page on screen.
			printable.print(g2d, pageFormat, pageIndex);
		} catch (PrinterException pe) {
			LOGGER.logException("Error:", pe);
			pe.printStackTrace();
		}
	}
}
