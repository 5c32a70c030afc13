/*
 * Lays out a Gantt view for printing, made of the tree table with its row header and the
 * time-scaled chart, over a grid of printed pages. computeValues turns the page format, print zoom
 * and margins into a page size in chart units. From that size and the table-plus-chart width and
 * row count it works out the grid, and each page-count method and print call it again first. print
 * maps a page index to one grid cell, then for each part (column header, row header, table rows,
 * timescale, chart bars) it shifts the graphics origin, clips to that cell's slice, paints, and
 * shifts back. Backgrounds are set to white while printing and set back to look-and-feel colours
 * afterwards.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.baseline.BaselineManager;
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
import javax.swing.undo.UndoManager;

/**
 * Serves as its own Printable for every page index, so the fields filled by computeValues are
 * shared between the page-count queries and print.
 */
public class JGanttChart extends JTreeTableChart implements CustomPageable, Printable {

	private static final long serialVersionUID = 1L;

	/**
	 * Size of the page grid; the page count is their product, and pages are numbered row by row
	 * across the horizontal pages.
	 */
	private int totalVerticalNumPages;
	private int totalHorizontalNumPages;
	/**
	 * Printable page size in chart units: the imageable size scaled by 1.3 / zoom, less the print
	 * margins and 2 units on each side.
	 */
	private double pageHeight;
	private double pageWidth;
	/**
	 * Height of the timescale header, also used as the height of the table column header slice.
	 */
	private double headerHeightOnPage;
	/**
	 * Row header plus all table columns, or 0 when the table has no visible width.
	 */
	private double tableWidth;
	/**
	 * Total printed width, the ceiling of tableWidth plus the chart width, not the chart alone;
	 * horizontal pages are counted from it.
	 */
	private double ganttWidth;

	@Override
	protected JTreeTable createTreeTable() {
		return new JGanttTreeTable(this);
	}

	@Override
  protected JArea createArea() {
	  // The cast holds because treeTable is the JGanttTreeTable returned by createTreeTable.
	  return new JGanttArea(this, (JGanttTreeTable) this.treeTable);
  }

	@Override
	public void setProject(Task root, boolean persistedProject, UndoManager undoManager) {
		super.setProject(root, persistedProject, undoManager);
		// Baseline drawing is switched off on the shared BaselineManager each time a project is
		// set, after the superclass has loaded it.
		BaselineManager.getInstance().setShowBaseline(false);
	}

	private void computeValues() {
		PrintManager printManager = PrintManager.getInstance();
		// Every index returns the same application page format, so index 0 stands for all pages.
		PageFormat pageFormat = getPageFormat(0);
		// Example: imageable height 720 at zoom 1.3 gives 720 chart units; with top and bottom
		// margins of 20 this leaves 720 - 22 - 22 = 676.
		pageHeight = pageFormat.getImageableHeight() * 1.3 / printManager.getZoom() - printManager.getTop() - 2
		    - printManager.getBottom() - 2;
		pageWidth = pageFormat.getImageableWidth() * 1.3 / printManager.getZoom() - printManager.getLeft() - 2
		    - printManager.getRight() - 2;

		// A part counts as shown only if it has visible width on screen; a hidden part adds no
		// width and no pages.
		boolean showTable = treeTable.getVisibleRect().width > 0;
		boolean showGantt = area.getChartArea().getVisibleRect().width > 0;

		tableWidth = 0;
		ganttWidth = 0;

		if (showTable) {
			tableWidth += treeTable.getColumnModel().getTotalColumnWidth() + rowHeader.getWidth();
			ganttWidth += Math.ceil(tableWidth);
		}

		if (showGantt) {
			TimeFrame intervalTimeFrame = new TimeFrame(printManager.getStartInterval(),
			    printManager.getEndInterval());
			// The chart spans the print interval on the timescale plus two bottom-scale units of
			// padding.
			ganttWidth += Math.ceil(area.getTimeScaleManager().getWidth(intervalTimeFrame) + 2
			    * area.getTimeScaleManager().getCurrentBottomUnitSize());
		}

		headerHeightOnPage = area.getTimeScaleArea().getTimeScaleHeight();
		double rowHeight = treeTable.getRowHeight();

		if (printManager.isShowHeader()) {
			// Header on every page: pageHeight 676, header 40 and row height 20 give 31 rows a
			// page, so 70 printed rows need ceil(70 / 31) = 3 pages; printed rows are the table's
			// row count less 50.
			int numRow = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
			totalVerticalNumPages = (int) Math.ceil((treeTable.getRowCount() - 50.0) / numRow);
		} else {
			// Without a repeated header only the first page loses header space: 31 rows there,
			// then 676 / 20 = 33 per page, so 70 rows need ceil(39 / 33) + 1 = 3 pages.
			int numRowWithHeader = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
			int numRow = (int) (pageHeight / rowHeight);
			totalVerticalNumPages = (int) Math.ceil((treeTable.getRowCount() - 50.0 - numRowWithHeader) / numRow) + 1;
		}
		totalHorizontalNumPages = (int) Math.ceil(ganttWidth / pageWidth);
	}

	@Override
	public int getNumberOfPages() {
		// Recomputed on each call so the count follows the current zoom, margins, interval and
		// table state.
		computeValues();
		return totalHorizontalNumPages * totalVerticalNumPages;
	}

	@Override
  public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		return SwingCommon.getApplication().getPageFormat();
	}

	@Override
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		// The same object serves all indexes; print picks the slice from pageIndex itself.
		return this;
	}

	@Override
  public int print(Graphics pg, PageFormat pf, int pageIndex) throws PrinterException {
		Graphics2D g2 = (Graphics2D) pg;
		PrintManager printManager = PrintManager.getInstance();
		// Must run before the layout below, which reads every field it sets.
		computeValues();
		getTreeTable().clearSelection();
		getTreeTable().getTableHeader().setBackground(Color.WHITE);
		rowHeader.setBackground(Color.WHITE);
		getTreeTable().setBackground(Color.WHITE);
		area.getChartUIConfiguration().setTimescaleBackgroundColor(Color.WHITE);
		// Scaling by zoom / 1.3 undoes the 1.3 / zoom factor used in computeValues, so one page of
		// chart units fills the imageable area.
		g2.scale(1.0 / (1.3 / printManager.getZoom()), 1.0 / (1.3 / printManager.getZoom()));
		g2.setColor(Color.BLACK);

		int verticalPage, horizontalPage, numRowWithHeader, numRow, clipWidthTable = 0, clipWidthGantt = 0, clipHeight = 0;
		double rowHeight = treeTable.getRowHeight();

		// Same row capacities as computeValues: rows that fit under the header, and rows on a page
		// without it.
		numRowWithHeader = (int) ((pageHeight - headerHeightOnPage) / rowHeight);
		numRow = (int) (pageHeight / rowHeight);

		double realHeightRowWithHeader = rowHeight * numRowWithHeader;
		double realHeightRow = rowHeight * numRow;

		if (pageIndex >= totalHorizontalNumPages * totalVerticalNumPages) {
			return NO_SUCH_PAGE;
		} else {
			// Imageable offsets are multiplied by 1.3 / zoom because the graphics is already
			// scaled.
			g2.translate(pf.getImageableX() * 1.3 / printManager.getZoom(), pf.getImageableY() * 1.3
			    / printManager.getZoom());

			printManager.printBorders(g2, pageWidth, pageHeight);

			// manage top
			printManager.printTop(g2, pageWidth, pageHeight);

			// manage bottom
			printManager.printBottom(g2, pageWidth, pageHeight, project, this, pageIndex);

			// From here the origin is the inside corner of the margins; each block below must undo
			// its own translations so the next block starts from this point.
			g2.translate(printManager.getLeft() + 2, printManager.getTop() + 2);

			// Row-major mapping: with 3 horizontal pages, index 4 is vertical page 1, horizontal
			// page 1.
			verticalPage = pageIndex / totalHorizontalNumPages;
			horizontalPage = pageIndex % totalHorizontalNumPages;

			boolean showTable = treeTable.getVisibleRect().width > 0;
			// Pages spanned by the table alone; the last of them may also hold the start of the
			// chart.
			int tableNumPages = showTable ? (int) Math.ceil(tableWidth / pageWidth) : 0;

			if (tableNumPages == 0) {
				clipWidthTable = 0;
			} else if (horizontalPage < tableNumPages - 1) {
				if (horizontalPage == 0) {
					clipWidthTable = (int) Math.ceil(pageWidth) - rowHeader.getWidth();
				} else {
					clipWidthTable = (int) Math.ceil(pageWidth);
				}
			} else {
				// The last table page takes what remains, e.g. tableWidth 900 and pageWidth 600 on
				// page 1 gives 300; later pages get zero or less, an empty clip.
				clipWidthTable = (int) Math.ceil((tableWidth - horizontalPage * pageWidth));
			}

			// On the last vertical page the clip covers only the leftover rows; earlier pages get
			// as many whole rows as fit.
			if (verticalPage + 1 == totalVerticalNumPages) { // the last page
				if (!printManager.isShowHeader()) {
					int previousRowDrawed = 0;
					if (verticalPage == 0) {
						previousRowDrawed = 0;
					} else {
						// Rows already printed are the first page's shorter batch plus full pages,
						// e.g. 31 + 33 * (2 - 1) = 64 on vertical page 2.
						previousRowDrawed = numRowWithHeader + numRow * (verticalPage - 1);
					}
					clipHeight = (int) Math.ceil(((treeTable.getRowCount() - 50) - previousRowDrawed) * rowHeight);
				} else {
					clipHeight = (int) Math.ceil(((treeTable.getRowCount() - 50) - numRowWithHeader * verticalPage)
					    * rowHeight);
				}
			} else {
				if (!printManager.isShowHeader()) {
					if (verticalPage == 0) { // the first page of serie
						clipHeight = (int) Math.ceil(realHeightRowWithHeader);
					} else { // the other pages of serie
						clipHeight = (int) Math.ceil(realHeightRow);
					}
				} else { // header on every page
					clipHeight = (int) Math.ceil(realHeightRowWithHeader);
				}
			}

			// print header -------------------------------------------------------------------------------------------

			if (verticalPage == 0 || (verticalPage != 0 && printManager.isShowHeader())) { // the first page of serie or
			                                                                                // header on
				g2.translate(-horizontalPage * pageWidth + rowHeader.getWidth(), 0);
				// The column header is printed on the first vertical page, or on every page when
				// the header option is on; the origin moves left by the width of earlier pages and
				// right by the row header.
				if (horizontalPage == 0) {
					g2.setClip((int) (horizontalPage * pageWidth), 0, clipWidthTable, (int) Math
					    .ceil(headerHeightOnPage));
				} else {
					// Past the first page the clip starts one row-header width further left, to
					// offset the row-header shift in the translation.
					g2.setClip((int) (horizontalPage * pageWidth) - rowHeader.getWidth(), 0, clipWidthTable,
					    (int) Math.ceil(headerHeightOnPage));
				}

				PrintManager.bufferAndPaint(g2, treeTable.getTableHeader());

				// Moves back sideways but down by the header height so the rows print below it;
				// the "undo the header offset" step removes this shift.
				g2.translate(horizontalPage * pageWidth - rowHeader.getWidth(), headerHeightOnPage);
			}

			// print row header ---------------------------------------------------------------------------------------

			if (horizontalPage == 0) {
				// The row header appears only on horizontal page 0, shifted up by the height of
				// rows on earlier vertical pages, clipped to this page's rows, then shifted back.
				if (printManager.isShowHeader()) {
					g2.translate(-horizontalPage * pageWidth, -(int) (realHeightRowWithHeader * verticalPage));
				} else {
					if (verticalPage == 0) { // the first page of serie
						g2.translate(-horizontalPage * pageWidth, 0);
					} else { // the other pages of serie
						g2.translate(-horizontalPage * pageWidth, -(int) (realHeightRowWithHeader + realHeightRow
						    * (verticalPage - 1)));
					}
				}

				if (printManager.isShowHeader()) {
					g2.setClip((int) (horizontalPage * pageWidth), (int) (realHeightRowWithHeader * verticalPage), rowHeader
					    .getWidth(), clipHeight);
				} else {
					if (verticalPage == 0) { // the first page
						g2.setClip((int) (horizontalPage * pageWidth), 0, rowHeader.getWidth(), clipHeight);
					} else { // the other pages of serie
						g2.setClip((int) (horizontalPage * pageWidth), (int) (realHeightRowWithHeader + realHeightRow
						    * (verticalPage - 1)), rowHeader.getWidth(), clipHeight);
					}
				}

				PrintManager.bufferAndPaint(g2, rowHeader);

				if (printManager.isShowHeader()) {
					g2.translate(horizontalPage * pageWidth, (int) (realHeightRowWithHeader * verticalPage));
				} else {
					if (verticalPage == 0) { // the first page
						g2.translate(horizontalPage * pageWidth, 0);
					} else { // the other pages of serie
						g2.translate(horizontalPage * pageWidth, (int) (realHeightRowWithHeader + realHeightRow
						    * (verticalPage - 1)));
					}
				}
			}

			// print table --------------------------------------------------------------------------------------------

			if (printManager.isShowHeader()) {
				// The table moves left by the width of earlier pages, right by the row header and
				// up by the rows on earlier pages, so only this cell's rows and columns fall in
				// the clip.
				g2.translate(-horizontalPage * pageWidth + rowHeader.getWidth(), -realHeightRowWithHeader * verticalPage);
			} else {
				if (verticalPage == 0) { // the first page of serie
					g2.translate(-horizontalPage * pageWidth + rowHeader.getWidth(), 0);
				} else { // the other pages of serie
					g2.translate(-horizontalPage * pageWidth + rowHeader.getWidth(), -(realHeightRowWithHeader + realHeightRow
					    * (verticalPage - 1)));
				}
			}

			if (printManager.isShowHeader()) {
				if (horizontalPage == 0) {
					g2.setClip((int) (horizontalPage * pageWidth), (int) (realHeightRowWithHeader * verticalPage),
					    clipWidthTable, clipHeight);
				} else {
					g2.setClip((int) (horizontalPage * pageWidth) - rowHeader.getWidth(), (int) (realHeightRowWithHeader
					    * verticalPage), clipWidthTable, clipHeight);
				}
			} else {
				if (horizontalPage == 0) {
					if (verticalPage == 0) { // the first page of serie
						g2.setClip((int) (horizontalPage * pageWidth), 0, clipWidthTable, clipHeight);
					} else { // the other pages of serie
						g2.setClip((int) (horizontalPage * pageWidth), (int) (realHeightRowWithHeader + realHeightRow
						    * (verticalPage - 1)), clipWidthTable, clipHeight);
					}
				} else {
					if (verticalPage == 0) { // the first page of serie
						g2.setClip((int) (horizontalPage * pageWidth) - rowHeader.getWidth(), 0, clipWidthTable, clipHeight);
					} else { // the other pages of serie
						g2.setClip((int) (horizontalPage * pageWidth) - rowHeader.getWidth(), (int) (realHeightRowWithHeader
						    + realHeightRow * (verticalPage - 1)), clipWidthTable, clipHeight);
					}
				}
			}

			PrintManager.bufferAndPaint(g2, treeTable);

			if (printManager.isShowHeader()) {
				g2.translate(horizontalPage * pageWidth - rowHeader.getWidth(),
				    (int) (realHeightRowWithHeader * verticalPage));
			} else {
				if (verticalPage == 0) { // the first page of serie
					g2.translate(horizontalPage * pageWidth - rowHeader.getWidth(), (int) (realHeightRowWithHeader
					    * verticalPage));
				} else { // the other pages of serie
					g2.translate(horizontalPage * pageWidth - rowHeader.getWidth(), (int) (realHeightRowWithHeader + realHeightRow
					    * (verticalPage - 1)));
				}
			}

			// undo the header offset ---------------------------------------------------------------------------------

			if (verticalPage == 0 || (verticalPage != 0 && printManager.isShowHeader())) {
				// Removes the downward header shift so the chart parts start from the same origin
				// as the table did.
				g2.translate(0, -headerHeightOnPage);
			}

			// print gantt --------------------------------------------------------------------------------------------

			boolean showGantt = area.getChartArea().getVisibleRect().width > 0;
			// X in the chart area where this page's slice begins.
			int clipStartX = 0, clipStartY = 0;

			if (!showGantt) {
				clipWidthGantt = 0;
				clipStartX = 0;
			} else if (horizontalPage < tableNumPages - 1) {
				clipWidthGantt = 0;
				clipStartX = 0;
			} else if (horizontalPage == tableNumPages - 1) {
				if (horizontalPage == totalHorizontalNumPages - 1) { // print only table and gantt
					// When table and chart end on the same page the chart takes the rest of the
					// total width, e.g. 1500 - 900 = 600.
					clipWidthGantt = (int) Math.ceil((ganttWidth - tableWidth));
				} else {
					// On a shared page with more pages after it, the chart fills the rest of the
					// page, e.g. (1 + 1) * 600 - 900 = 300.
					clipWidthGantt = (int) Math.ceil((horizontalPage + 1) * pageWidth - tableWidth);
				}
				clipStartX = 0;
			} else {
				if (horizontalPage == totalHorizontalNumPages - 1) {
					clipWidthGantt = (int) Math.ceil(ganttWidth - horizontalPage * pageWidth);
				} else {
					clipWidthGantt = (int) Math.ceil(pageWidth);
				}
				// On chart-only pages the slice starts where earlier pages stopped, e.g. 2 * 600 -
				// 900 = 300 from the chart's left edge.
				clipStartX = (int) (horizontalPage * pageWidth - tableWidth);
			}

			// A fixed 1600 plus the width from project start to interval start, less one bottom
			// unit, is added to the clip and taken off in the translations, so chart x
			// withPreviousTimeScale prints right after the table.
			TimeFrame intervalTimeFrame = new TimeFrame(project.getStartDate(), printManager.getStartInterval());
			double withPreviousTimeScale = 1600 + area.getTimeScaleManager().getWidth(intervalTimeFrame)
			    - area.getTimeScaleManager().getCurrentBottomUnitSize();
			clipStartX += (int) withPreviousTimeScale;

			// print timescale --------------------------------------------------------------------------------------

			if (horizontalPage >= tableNumPages - 1) {
				if (verticalPage == 0 || (verticalPage != 0 && printManager.isShowHeader())) {
					g2.translate(-withPreviousTimeScale - horizontalPage * pageWidth + tableWidth, 0);
					g2.setClip(clipStartX, 0, clipWidthGantt, (int) Math.ceil(headerHeightOnPage));
					PrintManager.bufferAndPaint(g2, area.getTimeScaleArea());
					g2.translate(withPreviousTimeScale + horizontalPage * pageWidth - tableWidth, headerHeightOnPage);
				}

				// print chart area ---------------------------------------------------------------------------------

				if (printManager.isShowHeader()) {
					// The chart moves up by the rows on earlier pages, like the table, so its bars
					// line up with the printed rows.
					g2.translate(-withPreviousTimeScale - horizontalPage * pageWidth + tableWidth, -verticalPage
					    * realHeightRowWithHeader);
				} else {
					if (verticalPage == 0) { // the first page of serie
						g2.translate(-withPreviousTimeScale - horizontalPage * pageWidth + tableWidth, 0);
					} else { // the other pages of serie
						g2.translate(-withPreviousTimeScale - horizontalPage * pageWidth + tableWidth, -(int) (realHeightRowWithHeader
						    + realHeightRow * (verticalPage - 1)));
					}
				}

				if (printManager.isShowHeader()) {
					g2.setClip(clipStartX, (int) (realHeightRowWithHeader * verticalPage), clipWidthGantt, clipHeight);
				} else {
					if (verticalPage == 0) { // the first page of serie
						g2.setClip(clipStartX, clipStartY, clipWidthGantt, clipHeight);
					} else { // the other pages of serie
						g2.setClip(clipStartX, (int) (realHeightRowWithHeader + realHeightRow * (verticalPage - 1)),
						    clipWidthGantt, clipHeight);
					}
				}

				PrintManager.bufferAndPaint(g2, area.getChartArea());

				if (printManager.isShowHeader()) {
					g2.translate(withPreviousTimeScale + horizontalPage * pageWidth - tableWidth, verticalPage
					    * realHeightRowWithHeader);
				} else {
					if (verticalPage == 0) { // the first page of serie
						g2.translate(withPreviousTimeScale + horizontalPage * pageWidth - tableWidth, 0);
					} else { // the other pages of serie
						g2.translate(withPreviousTimeScale + horizontalPage * pageWidth - tableWidth, (int) (realHeightRowWithHeader
						    + realHeightRow * (verticalPage - 1)));
					}
				}

				if (verticalPage == 0 || (verticalPage != 0 && printManager.isShowHeader())) {
					// Removes the header shift made after painting the timescale.
					g2.translate(0, -headerHeightOnPage);
				}
			}

			// Undoes the margin and imageable translations; the zoom scaling stays on the
			// graphics.
			g2.translate(-printManager.getLeft() - 2, -printManager.getTop() - 2);
			g2.translate(-pf.getImageableX() * 1.3 / printManager.getZoom(), -pf.getImageableY() * 1.3
			    / printManager.getZoom());
		}

		// Look-and-feel colours are put back on all four parts after painting.
		getTreeTable().getTableHeader().setBackground((Color) UIManager.get("TableHeader.background"));
		getTreeTable().setBackground((Color) UIManager.get("Table.background"));
		rowHeader.setBackground((Color) UIManager.get("TableHeader.background"));
		getArea().getChartUIConfiguration().setTimescaleBackgroundColor(
		    UIManager.getColor("TableHeader.background"));

		return PAGE_EXISTS;
	}

	@Override
	public int getHorizontalNumberOfPages() {
		// Like getNumberOfPages, recomputes first so the count matches what print will use.
		computeValues();
		return totalHorizontalNumPages;
	}

	@Override
	public int getVerticalNumberOfPages() {
		computeValues();
		return totalVerticalNumPages;
	}

	@Override
	public Dimension getPrintSize() {
		PrintManager printManager = PrintManager.getInstance();
		Dimension size = new Dimension();
		Date startInterval = printManager.getStartInterval();
		Date endInterval = printManager.getEndInterval();
		TimeFrame intervalTimeFrame = new TimeFrame(startInterval, endInterval);
		// Width sums row header, table, print interval and two bottom units; height leaves out the
		// last 50 rows, matching the row count used for paging.
		size.setSize(rowHeader.getWidth()
		    + treeTable.getWidth()
		    + area.getTimeScaleManager().getWidth(intervalTimeFrame)
		    + 2
		    * area.getTimeScaleManager().getCurrentBottomUnitSize(),
		    treeTable.getHeight() - (50 * treeTable.getRowHeight()));
		return size;
	}

}
