/*
 * Prints the task sheet by tiling the row header, the tree table with its header, and the
 * time-scaled chart over a grid of pages. computeValues derives the usable page size from the
 * application's page format and the PrintManager margins and zoom, then the widths and the page
 * counts across and down. The count getters and print each call computeValues first, so the counts
 * follow the current layout. print maps a page index to a column and row of that grid. For each
 * component it translates the Graphics so that this page's slice sits at the origin, clips to the
 * slice, paints through PrintManager.bufferAndPaint, and translates back. Backgrounds are set to
 * white while printing and reset to look-and-feel colors afterwards.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Date;

import javax.swing.UIManager;

/**
 * The JTaskChart class
 * 
 * 
 */
public class JTaskChart extends JTreeTableChart implements Printable, CustomPageable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Page geometry written by computeValues and read by print: the page counts across and down,
	 * the usable page size and header height in unscaled component units, the table width, and
	 * ganttWidth, which is the whole printed width including the table.
	 */
	private int totalVerticalNumPages;
	private int totalHorizontalNumPages;
	private double pageHeight;
	private double pageWidth;
	private double headerHeightOnPage;
	private double tableWidth;
	private double ganttWidth;

	

	/**
	 * Constructor
	 */
	public JTaskChart() {
		super();
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.raltalin.jpm.ui.treetablechart.JTreeTableChart#createTreeTable()
	 */
	protected JTreeTable createTreeTable() {
		return new JTaskSheetTreeTable(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.raltalin.jpm.ui.treetablechart.JTreeTableChart#createArea()
	 */
	protected JArea createArea() {
		// Relies on createTreeTable having produced a JTaskSheetTreeTable; otherwise the cast
		// fails.
		return new JTaskArea(this, (JTaskSheetTreeTable) treeTable);
	}

	
	private void computeValues() {
		PrintManager printManager = PrintManager.getInstance();
		
		PageFormat pageFormat = getPageFormat(0);
		
		// The imageable size is multiplied by 1.3 and divided by the zoom, the inverse of the
		// scale that print applies, so the sizes are in component units. Each margin plus 2 is
		// then removed. For example, an imageable height of 500 at zoom 1 with top and bottom
		// margins of 20 gives 650 - 44 = 606.
		pageHeight = pageFormat.getImageableHeight() * 1.3 / printManager.getZoom() 
			- printManager.getTop() - 2 - printManager.getBottom() - 2;
		pageWidth = pageFormat.getImageableWidth() * 1.3 / printManager.getZoom() 
			- printManager.getLeft() - 2 - printManager.getRight() - 2;
		
		// A component with zero visible width counts as hidden and adds no width.
		boolean tableVisible = ((treeTable.getVisibleRect().width > 0));
		boolean ganttVisible = (area.getChartArea().getVisibleRect().width > 0);
		
		tableWidth = 0.0;
		ganttWidth = 0.0;

		// ganttWidth starts with the rounded-up table width (row header included), so it ends as
		// the total printed width, not just the chart's.
		if (tableVisible) {
			tableWidth = treeTable.getColumnModel().getTotalColumnWidth() + 
				rowHeader.getWidth();
			ganttWidth += Math.ceil(tableWidth);
		}

		if (ganttVisible) {
			TimeFrame interval = new TimeFrame(printManager.getStartInterval(), 
					printManager.getEndInterval());
			// The chart part spans the print interval plus two bottom-unit widths.
			ganttWidth += Math.ceil(area.getTimeScaleManager().getWidth(interval) +
					2 * area.getTimeScaleManager().getCurrentBottomUnitSize());
		}

		headerHeightOnPage = area.getTimeScaleArea().getTimeScaleHeight();
		double rowHeight = treeTable.getRowHeight();

		// When the header repeats, every page holds (pageHeight - header) / rowHeight rows;
		// otherwise only the first page loses header space. 50 is taken off the row count first.
		// For example, with pageHeight 700, header 40, row height 20 and 150 rows: with headers
		// each page holds 33 rows and ceil(100 / 33) gives 4 pages; without them the first page
		// takes 33 rows, later pages take 35, and ceil(67 / 35) + 1 gives 3.
		if (printManager.isShowHeader()) {
			int rowsWithoutHeader = (int) ((pageHeight - headerHeightOnPage) / rowHeight);

			totalVerticalNumPages = (int) Math
					.ceil((treeTable.getRowCount() - 50.0) / rowsWithoutHeader);
		} else {
			int rowsWithHeader = (int) ((pageHeight) / rowHeight);
			int rowsWithoutHeader = (int) ((pageHeight - headerHeightOnPage) / rowHeight);

			totalVerticalNumPages = (int) Math
					.ceil((treeTable.getRowCount() - 50.0 - rowsWithoutHeader)
							/ rowsWithHeader) + 1;
		}

		// For example, a total width of 1500 on pages 600 wide gives 3 page columns.
		totalHorizontalNumPages = (int) Math.ceil(ganttWidth / pageWidth);
	}

	/**
	 * 
	 * @return the number of pages computed from page format
	 */
	public int getNumberOfPages() {
		// Recomputed on every call, so the count follows the current column widths, visibility,
		// row count and print settings.
		computeValues();
		// The pages form a grid, so the total is columns times rows.
		return totalHorizontalNumPages * totalVerticalNumPages;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.print.Pageable#getPageFormat(int)
	 */
	public PageFormat getPageFormat(int pageIndex)
			throws IndexOutOfBoundsException {
		// Every page uses the application's single page format; pageIndex is ignored.
		return SwingCommon.getApplication().getPageFormat();
	}

	public Printable getPrintable(int pageIndex)
			throws IndexOutOfBoundsException {
		// This chart draws every page itself.
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.print.Printable#print(java.awt.Graphics,
	 *      java.awt.print.PageFormat, int)
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		Graphics2D g2 = (Graphics2D) graphics;
		
		PrintManager printManager = PrintManager.getInstance();

		computeValues();

		// The selection is cleared and the table, row header, table header and timescale are set
		// to white before drawing; the end of the method restores the colors from UIManager.
		getTreeTable().clearSelection();
		getTreeTable().setBackground(Color.WHITE);
		rowHeader.setBackground(Color.WHITE);
		getTreeTable().getTableHeader().setBackground(Color.WHITE);
		getArea().getChartUIConfiguration().setTimescaleBackgroundColor(Color.WHITE);

		// Scaling by zoom / 1.3 undoes the factor used in computeValues, so component-unit sizes
		// fit the imageable area.
		g2.scale(1 / (1.3 / printManager.getZoom()), 1 / (1.3 / printManager.getZoom()));
		g2.setColor(Color.BLACK);

		double rowHeight = treeTable.getRowHeight();
		// Here rowsWithHeader counts the rows on a page that also carries the header, and
		// rowsWithoutHeader counts the rows on a full page. The two height values round each slice
		// down to whole rows.
		int rowsWithHeader = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
		int rowsWithoutHeader = (int) ((pageHeight) / rowHeight);
		double pageHeightWithHeader = rowHeight * rowsWithHeader;
		double pageHeightWithoutHeader = rowHeight * rowsWithoutHeader;

		// NO_SUCH_PAGE tells the printing system that the index is past the last page of the grid.
		if (pageIndex >= totalHorizontalNumPages * totalVerticalNumPages)
			return NO_SUCH_PAGE;

		// Moves the origin to the imageable area in scaled units; this is undone at the end of the
		// method.
		g2.translate(pageFormat.getImageableX() * 1.3 / printManager.getZoom(),
				pageFormat.getImageableY() * 1.3 / printManager.getZoom());

		// The borders, the top band and the bottom band (which receives the project, this pageable
		// and the index) are drawn in page coordinates before the origin moves inside the margins.
		printManager.printBorders(g2, pageWidth, pageHeight);

		printManager.printTop(g2, pageWidth, pageHeight);

		printManager.printBottom(g2, pageWidth, pageHeight, project, this,
				pageIndex);

		// Moves the origin inside the left and top margins plus the gap of 2 that computeValues
		// also subtracted.
		g2.translate(printManager.getLeft() + 2, printManager.getTop() + 2);

		// Pages run across first and then down: with 3 page columns, index 4 is row 1, column 1.
		int verticalPage = pageIndex / totalHorizontalNumPages;
		int horizontalPage = pageIndex % totalHorizontalNumPages;

		int tableNumPages = 0;

		boolean tableVisible = ((treeTable.getVisibleRect().width > 0));
		boolean ganttVisible = (area.getChartArea().getVisibleRect().width > 0);

		// Number of page columns that the table, row header included, takes up.
		if (tableVisible)
			tableNumPages = (int) Math.ceil(tableWidth / pageWidth);

		int printWidth;

		// Width of the table slice for this page column. Columns before the table's last one get a
		// full page, minus the row header on column 0, which is printed beside it; the last table
		// column gets the remainder. For example, with a table 1000 wide and pages 600 wide,
		// column 0 is 600 minus the row header and column 1 is 1000 - 600 = 400.
		if (tableNumPages != 0) {
			if (horizontalPage < tableNumPages - 1) { 
				if (horizontalPage == 0)
					printWidth = (int) Math.ceil(pageWidth)
							- rowHeader.getWidth();
				else
					printWidth = (int) Math.ceil(pageWidth);
			} else {
				printWidth = (int) Math.ceil(tableWidth - horizontalPage * pageWidth);
			}
		} else {
			printWidth = 0;
		}

		int printHeight;

		// Height of the slice. The last page row gets the rows left after the earlier pages, and
		// other rows get a full page. For example, with rows 20 high, 33 rows per header page, 100
		// printable rows and repeated headers, page row 3 gets 20 * (100 - 99) = 20.
		if (verticalPage + 1 == totalVerticalNumPages) {
			if (!printManager.isShowHeader()) {
				// firstLine is the first row on this page when only the first page carries the
				// header.
				int firstLine = (verticalPage == 0) ? 0 : rowsWithHeader
						+ rowsWithoutHeader * (verticalPage - 1);
				printHeight = (int) Math.ceil(rowHeight * (treeTable.getRowCount()
						- 50 - firstLine));
			} else {
				printHeight = (int) Math.ceil(rowHeight * (treeTable.getRowCount()
						- 50 - rowsWithHeader * verticalPage));
			}
		} else {
			if (!printManager.isShowHeader()) {
				if (verticalPage == 0)
					printHeight = (int) Math.ceil(pageHeightWithHeader);
				else
					printHeight = (int) Math.ceil(pageHeightWithoutHeader);
			} else {
				printHeight = (int) Math.ceil(pageHeightWithHeader);
			}
		}

		// The table header is printed on the first page row, or on every page row when headers
		// repeat.
		if ((verticalPage == 0)
				|| ((verticalPage != 0) && printManager.isShowHeader())) {
			// Shifts left by the columns already printed and right by the row header, so the
			// header lines up with the table body; on later columns the clip's x is offset by the
			// row header to match.
			g2.translate(-horizontalPage * pageWidth + rowHeader.getWidth(), 0);

			if (horizontalPage == 0)
				g2.setClip((int) (horizontalPage * pageWidth), 0, printWidth,
						(int) Math.ceil(headerHeightOnPage));
			else
				g2.setClip((int) (horizontalPage * pageWidth)
						- rowHeader.getWidth(), 0, printWidth,
						(int) Math.ceil(headerHeightOnPage));

			PrintManager.bufferAndPaint(g2, treeTable.getTableHeader());

			// Undoes that shift and steps below the header for the body.
			g2.translate(horizontalPage * pageWidth - rowHeader.getWidth(),
					headerHeightOnPage);
		}

		// The row header appears only on the first page column. It is shifted up by the height of
		// the earlier page rows, clipped to its own width and this page's slice, painted, and
		// shifted back.
		if (horizontalPage == 0) {
			if (!printManager.isShowHeader()) {
				if (verticalPage == 0)
					g2.translate(-horizontalPage * pageWidth, 0);
				else
					g2.translate(-horizontalPage * pageWidth, -(int) (pageHeightWithHeader + pageHeightWithoutHeader
									* (verticalPage - 1)));
			} else
				g2.translate(-horizontalPage * pageWidth, -(int) (pageHeightWithHeader * verticalPage));

			if (!printManager.isShowHeader()) {
				if (verticalPage == 0)
					g2.setClip((int) (horizontalPage * pageWidth), 0, rowHeader.getWidth(), printHeight);
				else
					g2.setClip((int) (horizontalPage * pageWidth), (int) (pageHeightWithHeader + pageHeightWithoutHeader
							* (verticalPage - 1)), rowHeader.getWidth(),
							printHeight);
			} else {
				g2.setClip((int) (horizontalPage * pageWidth), (int) (pageHeightWithHeader * verticalPage),
								rowHeader.getWidth(), printHeight);
			}

			PrintManager.bufferAndPaint(g2, rowHeader);

			if (!printManager.isShowHeader()) {
				if (verticalPage == 0)
					g2.translate(horizontalPage * pageWidth, 0);
				else
					g2.translate(horizontalPage * pageWidth, (int) (pageHeightWithHeader + pageHeightWithoutHeader
							* (verticalPage - 1)));
			} else
				g2.translate(horizontalPage * pageWidth, (int) (pageHeightWithHeader * verticalPage));
		}

		// Table body: the shift goes left past the earlier columns and up past the earlier page
		// rows, and the clip uses the same offsets in component space, so only this page's cells
		// are painted.
		if (!printManager.isShowHeader()) {
			if (verticalPage == 0)
				g2.translate(-horizontalPage * pageWidth + rowHeader.getWidth(), 0);
			else
				g2.translate(-horizontalPage * pageWidth + rowHeader.getWidth(), -(int) (pageHeightWithHeader + pageHeightWithoutHeader
							* (verticalPage - 1)));
		} else
			g2.translate(-horizontalPage * pageWidth + rowHeader.getWidth(),
					-(int) (pageHeightWithHeader * verticalPage));

		if (!printManager.isShowHeader()) {
			if (horizontalPage == 0) {
				if (verticalPage == 0)
					g2.setClip((int) (horizontalPage * pageWidth), 0, printWidth, printHeight);
				else
					g2.setClip((int) (horizontalPage * pageWidth), (int) (pageHeightWithHeader + pageHeightWithoutHeader
									* (verticalPage - 1)), printWidth, printHeight);
			} else {
				if (verticalPage == 0)
					g2.setClip((int) (horizontalPage * pageWidth)
							- rowHeader.getWidth(), 0, printWidth, printHeight);
				else
					g2.setClip((int) (horizontalPage * pageWidth)
							- rowHeader.getWidth(),
							(int) (pageHeightWithHeader + pageHeightWithoutHeader
									* (verticalPage - 1)), printWidth,
							printHeight);
			}
		} else {
			if (horizontalPage == 0)
				g2.setClip((int) (horizontalPage * pageWidth), (int) (pageHeightWithHeader * verticalPage), printWidth, printHeight);
			else
				g2.setClip((int) (horizontalPage * pageWidth) - rowHeader.getWidth(), (int) (pageHeightWithHeader * verticalPage),
								printWidth, printHeight);
		}

		PrintManager.bufferAndPaint(g2, treeTable);

		// Reverses the body shift, leaving the origin just below the header.
		if (!printManager.isShowHeader()) {
			if (verticalPage == 0) 
				g2.translate(horizontalPage * pageWidth - rowHeader.getWidth(), (int) (pageHeightWithHeader * verticalPage));
			else
				g2.translate(horizontalPage * pageWidth - rowHeader.getWidth(), (int) (pageHeightWithHeader + pageHeightWithoutHeader
								* (verticalPage - 1)));
		} else
			g2.translate(horizontalPage * pageWidth - rowHeader.getWidth(),
					(int) (pageHeightWithHeader * verticalPage));

		// Returns to the top of the header area, balancing the header step taken earlier.
		if ((verticalPage == 0)
				|| ((verticalPage != 0) && printManager.isShowHeader()))
			g2.translate(0, -headerHeightOnPage);

		int chartPrintWidth;
		int rightPartXOffset;

		// Width of the chart slice and its offset inside the chart. A page column that is still
		// all table gets none. The table's last column fills what the table leaves, and later
		// columns fill a page, offset by how far past the table end they start. For example, with
		// table 1000, pages 600 and total 1500, column 1 gets 1200 - 1000 = 200 and column 2 gets
		// 1500 - 1200 = 300 at offset 200.
		if (!ganttVisible) {
			chartPrintWidth = 0;
			rightPartXOffset = 0;
		} else {
			if (horizontalPage < tableNumPages - 1) { 
				chartPrintWidth = 0;
				rightPartXOffset = 0;
			} else {
				if (horizontalPage == tableNumPages - 1) { 
					if (horizontalPage == totalHorizontalNumPages - 1)
						chartPrintWidth = (int) Math.ceil(ganttWidth - tableWidth);
					else
						chartPrintWidth = (int) Math.ceil((horizontalPage + 1) * pageWidth - tableWidth);

					rightPartXOffset = 0;
				} else {
					if (horizontalPage == totalHorizontalNumPages - 1)
						chartPrintWidth = (int) (ganttWidth - horizontalPage
								* Math.ceil(pageWidth));
					else
						chartPrintWidth = (int) Math.ceil(pageWidth);

					rightPartXOffset = (int) (horizontalPage * pageWidth - tableWidth);
				}
			}
		}

		// chartPrintXOffset finds where the print interval starts inside the chart component: a
		// fixed 1600.0 plus the width from the project start to the interval start, minus one
		// bottom unit. timescaleClipWidth adds this page's offset into the chart and serves as the
		// x of each clip.
		TimeFrame interval = new TimeFrame(project.getStartDate(), printManager.getStartInterval());
		double chartPrintXOffset = 1600.0 + area.getTimeScaleManager().getWidth(interval) - area.getTimeScaleManager().getCurrentBottomUnitSize();
		int timescaleClipWidth = rightPartXOffset + (int) chartPrintXOffset;
		// Chart parts print from the table's last page column onward, with the timescale only on
		// header rows. Each part uses the same translate, clip, paint and translate-back steps, so
		// the origin ends where it started.
		if (horizontalPage >= tableNumPages - 1) {
			if (((verticalPage == 0) || ((verticalPage != 0) && printManager.isShowHeader()))) {
				g2.translate(-chartPrintXOffset - horizontalPage * pageWidth + tableWidth, 0);
				g2.setClip(timescaleClipWidth, 0, chartPrintWidth, (int) Math.ceil(headerHeightOnPage));
				PrintManager.bufferAndPaint(g2, area.getTimeScaleArea());
	
				g2.translate(chartPrintXOffset + horizontalPage * pageWidth - tableWidth, headerHeightOnPage);
			}
				
			if (printManager.isShowHeader()) {
				g2.translate(-chartPrintXOffset - horizontalPage * pageWidth	+ tableWidth, -verticalPage * pageHeightWithHeader);
			} else {
				if (verticalPage == 0)
					g2.translate(-chartPrintXOffset - horizontalPage * pageWidth + tableWidth, 0);
				else
					g2.translate(-chartPrintXOffset - horizontalPage * pageWidth + tableWidth, -(int) (pageHeightWithHeader + pageHeightWithoutHeader
									* (verticalPage - 1)));
			}
	
			if (printManager.isShowHeader())
				g2.setClip(timescaleClipWidth, (int) (pageHeightWithHeader * verticalPage), chartPrintWidth, printHeight);
			else {
				if (verticalPage == 0)
					g2.setClip(timescaleClipWidth, 0, chartPrintWidth, printHeight);
				else
					g2.setClip(timescaleClipWidth, (int) (pageHeightWithHeader + pageHeightWithoutHeader
							* (verticalPage - 1)), chartPrintWidth, printHeight);
			}
	
			PrintManager.bufferAndPaint(g2, area.getChartArea());
	
			if (printManager.isShowHeader())
				g2.translate(chartPrintXOffset + horizontalPage * pageWidth	- tableWidth, verticalPage * pageHeightWithHeader);
			else {
				if (verticalPage == 0)
					g2.translate(chartPrintXOffset + horizontalPage * pageWidth - tableWidth, 0);
				else
					g2.translate(chartPrintXOffset + horizontalPage * pageWidth - tableWidth, (int) (pageHeightWithHeader + pageHeightWithoutHeader
							* (verticalPage - 1)));
			}
	
			if ((verticalPage == 0) || ((verticalPage != 0) && printManager.isShowHeader()))
				g2.translate(0, -headerHeightOnPage);
		}

		// Undoes the margin and imageable-area translations; the scale applied earlier stays on
		// the Graphics.
		g2.translate(-printManager.getLeft() - 2, -printManager.getTop() - 2);
		g2.translate(-pageFormat.getImageableX() * 1.3 / printManager.getZoom(), -pageFormat.getImageableY() * 1.3 / printManager.getZoom());
		
		// Puts back the look-and-feel colors that were replaced with white at the start.
		getTreeTable().getTableHeader().setBackground((Color) UIManager.get("TableHeader.background"));
		getTreeTable().setBackground((Color) UIManager.get("Table.background"));
		rowHeader.setBackground((Color) UIManager.get("TableHeader.background"));
		getArea().getChartUIConfiguration().setTimescaleBackgroundColor(UIManager.getColor("TableHeader.background"));

		return PAGE_EXISTS;
	}
	
	/**
	 * @return horizontal number of pages
	 */
	public int getHorizontalNumberOfPages() {
		computeValues();
		return totalHorizontalNumPages;
	}
	
	/**
	 * @return vertical number of pages
	 */
	public int getVerticalNumberOfPages() {
		computeValues();
		return totalVerticalNumPages;
	}
	
	/**
	 * Get the size of the printed sheet
	 * 
	 * @return dimension
	 */
	public Dimension getPrintSize() {
		// Gives the size of the sheet before it is split into pages. The width is the row header,
		// the table and the chart for the print interval plus two bottom units. The height is the
		// table height less 50 rows.
		PrintManager printManager = PrintManager.getInstance();
		
		Dimension dim = new Dimension();
		Date rangeStart = printManager.getStartInterval(); 
		Date rangeEnd = printManager.getEndInterval();
		TimeFrame range = new TimeFrame(rangeStart, rangeEnd);
		dim.setSize(rowHeader.getWidth() + treeTable.getWidth()
				+ area.getTimeScaleManager().getWidth(range) +
				2 * area.getTimeScaleManager().getCurrentBottomUnitSize(),
				treeTable.getHeight() - 50 * treeTable.getRowHeight());
		
		return dim;
	}
}
