/*
 * Prints a team chart as a grid of pages: the tree table with its row header and column header,
 * and beside it the time chart. computeValues derives the printable page size and the page counts
 * from the page format, print zoom and component sizes. It runs again on each page-count query and
 * at the start of each print call. print turns a page index into a column and row of that grid,
 * draws a frame and footer, then paints each component by translating, clipping, painting and
 * translating back.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class JTeamChart extends JTreeTableChart implements Printable, CustomPageable {

	/**
	 * Page counts across and down the grid; written only by computeValues.
	 */
	protected int totalVerticalNumPages;
	protected int totalHorizontalNumPages;
	/**
	 * Printable content size in the scaled units print draws in, after the frame borders and the
	 * footer strip are taken off.
	 */
	protected double pageHeight;
	protected double pageWidth;
	/**
	 * Height of the time scale header; print also uses it as the band height of the table column
	 * header.
	 */
	protected double headerHeightOnPage;

	/**
	 * tableWidth covers the row header and all columns; ganttWidth is the whole print width, the
	 * rounded table width plus the chart width.
	 */
	protected double tableWidth;
	protected double ganttWidth;

	public JTeamChart(boolean useRowHeader) {
		super();
	}

	@Override
	protected JTreeTable createTreeTable() {
		return new JTeamTreeTable(this);
	}

	@Override
	protected JArea createArea() {
		return new JTeamArea(this, (JTeamTreeTable) treeTable);
	}

	@Override
	protected JPanel createRightComponent() {
		// The area is the only child and takes all extra space in both directions.
		Insets insets = new Insets(0, 0, 0, 0);
		JPanel right = new JPanel(new GridBagLayout());
		right.add(area, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.BOTH, insets, 0, 0));
		return right;
	}

	protected void computeValues() {
		PageFormat pageFormat = getPageFormat(0);
		// Multiplying by 1.3 / PrintManager.ZOOM matches the inverse scale applied in print; 2 +
		// 20 leaves the top border and the footer strip, 2 + 2 the side borders.
		pageHeight = pageFormat.getImageableHeight() * (1.3) / PrintManager.ZOOM - 2 - 20;
		pageWidth = pageFormat.getImageableWidth() * (1.3) / PrintManager.ZOOM - 2 - 2;

		// A part with zero visible width on screen adds nothing to the print width.
		boolean paintTable = treeTable.getVisibleRect().width > 0;
		boolean paintArea = area.getChartArea().getVisibleRect().width > 0;

		tableWidth = 0;
		ganttWidth = 0;

		if (paintTable) {
			tableWidth = treeTable.getColumnModel().getTotalColumnWidth() + rowHeader.getWidth();
			// Example: tableWidth 450, a chart 900 wide and a bottom unit of 20 give ganttWidth
			// 450 + 940 = 1390.
			ganttWidth += Math.ceil(tableWidth);
		}

		if (paintArea) {
			TimeFrame timeFrame = new TimeFrame(PrintManager.getStartInterval(), PrintManager.getEndInterval());
			ganttWidth += Math.ceil(area.getTimeScaleManager().getWidth(timeFrame)
					+ 2 * area.getTimeScaleManager().getCurrentBottomUnitSize());
		}

		headerHeightOnPage = area.getTimeScaleArea().getTimeScaleHeight();
		double oneRowHeight = treeTable.getRowHeight();

		if (PrintManager.isShowHeader()) {
			// Example: pageHeight 578, header 40 and 30-high rows fit 17 rows under a header, so
			// 120 rows give ceil(70 / 17) = 5 pages.
			int numRowsOnAPageWithHeader = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);
			totalVerticalNumPages = (int) Math.ceil((treeTable.getRowCount() - 50.0) / numRowsOnAPageWithHeader);
		} else {
			// Without repeated headers only the first page loses the header band: with 17 and 19
			// rows per page, 120 rows give ceil(53 / 19) + 1 = 4 pages.
			int numRowsOnAPage = (int) (pageHeight / oneRowHeight);
			int numRowsOnAPageWithHeader = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);
			totalVerticalNumPages = (int) Math.ceil((treeTable.getRowCount() - 50.0 - numRowsOnAPageWithHeader)
					/ (double) numRowsOnAPage) + 1;
		}
		// With pageWidth 500, ganttWidth 1390 needs 3 pages across.
		totalHorizontalNumPages = (int) Math.ceil(ganttWidth / pageWidth);

	}

	@Override
	public int getNumberOfPages() {
		// Recomputed on each call so the count follows the current page format, zoom and print
		// interval.
		computeValues();
		return totalHorizontalNumPages * totalVerticalNumPages;
	}

	@Override
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		// Every page shares the application's page format; the index is not checked.
		return SwingCommon.getApplication().getPageFormat();
	}

	@Override
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		return this;
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {

		Graphics2D g2 = (Graphics2D) graphics; // Cast to more powerful Graphics2D.

		// Refreshes the sizes and counts that the rest of this method reads.
		computeValues();

		// Clears the selection and whitens the backgrounds so no screen highlight or tint prints;
		// the look-and-feel colors are put back before returning.
		getTreeTable().clearSelection();
		getTreeTable().setBackground(Color.WHITE);
		rowHeader.setBackground(Color.WHITE);
		getTreeTable().getTableHeader().setBackground(Color.WHITE);
		getArea().getChartUIConfiguration().setTimescaleBackgroundColor(Color.WHITE);

		// scale the output to the print zoom
		g2.scale(1.0 / (1.3 / PrintManager.ZOOM), 1.0 / (1.3 / PrintManager.ZOOM));
		g2.setColor(Color.BLACK);

		int fontDesent = g2.getFontMetrics().getDescent();
		double oneRowHeight = treeTable.getRowHeight();
		// Page heights are rounded down to whole rows, so no row is cut at a page break: 17 rows
		// of 30 give 510.
		int numRowsOnAPageWithHeader = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);
		int numRowsOnAPage = (int) (pageHeight / oneRowHeight);

		double pageHeightForTableWithHeader = oneRowHeight * numRowsOnAPageWithHeader;
		double pageHeightForTable = oneRowHeight * numRowsOnAPage;

		int totalNumPages = totalHorizontalNumPages * totalVerticalNumPages;

		if (pageIndex >= totalNumPages) {
			return Printable.NO_SUCH_PAGE;
		}

		// Moves to the imageable corner, converted into the scaled units.
		g2.translate(pageFormat.getImageableX() * (1.3) / PrintManager.ZOOM,
				pageFormat.getImageableY() * (1.3) / PrintManager.ZOOM);

		// Frame around the page with a separator at 2 + pageHeight, leaving a 20-unit footer strip
		// below it.
		g2.drawLine(0, 1, 2 + (int) pageWidth + 2, 1);
		g2.drawLine(0, (int) (2 + pageHeight), 2 + (int) pageWidth + 1, (int) (2 + pageHeight));
		g2.drawLine(0, (int) (2 + pageHeight + 20), 2 + (int) pageWidth + 2, (int) (2 + pageHeight + 20));
		g2.drawLine(0, 2, 0, (int) (2 + pageHeight + 20));
		g2.drawLine(2 + (int) pageWidth + 2, 2, 2 + (int) pageWidth + 2, (int) (2 + pageHeight + 20));

		String s = I18nTexts.I18N_RP.getString("project") + ": " + project.getName() + "     "
				+ I18nTexts.I18N_RP.getString("manager") + ": " + project.getManagerName();
		// Baseline lifted by the font descent so descenders stay above the bottom line.
		g2.drawString(s, 2, (int) (2 + pageHeight + 20 - fontDesent));

		DateFormat df = new SimpleDateFormat("MMM dd, yyyy");
		s = I18nTexts.I18N_RP.getString("page") + ": " + (pageIndex + 1) + "/" + getNumberOfPages() + "     "
				+ I18nTexts.I18N_RP.getString("date") + ": " + df.format(new Date());

		int stringWidth = g2.getFontMetrics().stringWidth(s);
		// Right-aligned so the text ends at the content's right edge.
		g2.drawString(s, (int) (2 + pageWidth - stringWidth), (int) (2 + pageHeight + 20 - fontDesent));

		// From here the origin is the content corner inside the border; each later translate is
		// paired with its inverse to return to it.
		g2.translate(2, 2);

		// Pages run across first: with 3 pages across, index 4 is vertical 1, horizontal 1.
		int verticalPageIndex = pageIndex / totalHorizontalNumPages;
		int horizontalPageIndex = pageIndex % totalHorizontalNumPages;

		int clipWidth;

		boolean paintTable = treeTable.getVisibleRect().width > 0;
		// Table slice width: a full page on inner table pages, less the row header on the first
		// since it takes the left edge, and the remaining table width on the last table page.
		// Example: tableWidth 450 and pageWidth 500 give one table page clipped to 450.
		int tableHorizontalNumPages = paintTable ? (int) Math.ceil(tableWidth / (double) pageWidth) : 0;
		if (tableHorizontalNumPages == 0) {
			clipWidth = 0;
		} else if (horizontalPageIndex < tableHorizontalNumPages - 1) {
			if (horizontalPageIndex == 0) {
				// subtract the row header width from this page number
				clipWidth = (int) Math.ceil(pageWidth) - rowHeader.getWidth();
			} else {
				clipWidth = (int) Math.ceil(pageWidth);
			}
		} else {
			clipWidth = (int) Math.ceil(tableWidth - horizontalPageIndex * (double) pageWidth);
		}

		int clipHeight;
		// Row band height: whole rows that fit, or on the last vertical page only the rows left.
		// Without repeated headers, with 17 and 19 rows per page, last page 3 starts after 17 + 2
		// * 19 = 55 rows and keeps 120 - 50 - 55 = 15 rows, 450 high.
		if (verticalPageIndex + 1 == totalVerticalNumPages) {
			if (!PrintManager.isShowHeader()) {

				int lastRowPrinted;
				if (verticalPageIndex == 0) {
					lastRowPrinted = 0;
				} else {
					lastRowPrinted = numRowsOnAPageWithHeader + numRowsOnAPage * (verticalPageIndex - 1);
				}

				int numRowsLeft = treeTable.getRowCount() - 50 - lastRowPrinted;
				clipHeight = (int) Math.ceil(oneRowHeight * numRowsLeft);
			} else {
				// subtract the empty space
				int lastRowPrinted = numRowsOnAPageWithHeader * verticalPageIndex;
				// With repeated headers every page holds the same rows: page 4 starts after 68 and
				// keeps 2 rows.
				int numRowsLeft = treeTable.getRowCount() - 50 - lastRowPrinted;
				clipHeight = (int) Math.ceil(oneRowHeight * numRowsLeft);
			}
		} else {
			if (!PrintManager.isShowHeader()) {
				if (verticalPageIndex == 0) {
					clipHeight = (int) Math.ceil(pageHeightForTableWithHeader);
				} else {
					clipHeight = (int) Math.ceil(pageHeightForTable);
				}
			} else {
				clipHeight = (int) Math.ceil(pageHeightForTableWithHeader);
			}
		}

		// table header drawing
		if (verticalPageIndex == 0 || (verticalPageIndex != 0 && PrintManager.isShowHeader())) {

			// Shifts the header left by the pages already printed and right by the row header
			// width, so this page's slice lines up with the body below.
			g2.translate(-horizontalPageIndex * pageWidth + rowHeader.getWidth(), 0);

			if (horizontalPageIndex == 0) {
				g2.setClip((int) (horizontalPageIndex * pageWidth), 0, clipWidth,
						(int) Math.ceil(headerHeightOnPage));
			} else {
				// The clip starts rowHeader width earlier because the translate added that width.
				g2.setClip((int) (horizontalPageIndex * pageWidth) - rowHeader.getWidth(), 0, clipWidth,
						(int) Math.ceil(headerHeightOnPage));

			}

			PrintManager.bufferAndPaint(g2, treeTable.getTableHeader());
			// Undoes the shift and moves below the header band so the body starts under it.
			g2.translate(horizontalPageIndex * pageWidth - rowHeader.getWidth(), headerHeightOnPage);
		}
		// row header drawing
		if (horizontalPageIndex == 0) {

			// Only the first page across carries the row header. The upward shift is the height of
			// rows on earlier pages, e.g. 510 + 570 = 1080 for page 2 without repeated headers.
			if (PrintManager.isShowHeader()) {
				g2.translate(-horizontalPageIndex * pageWidth, -(int) (pageHeightForTableWithHeader * verticalPageIndex));
			} else {
				if (verticalPageIndex == 0) {
					g2.translate(-horizontalPageIndex * pageWidth, 0);
				} else {
					g2.translate(-horizontalPageIndex * pageWidth,
							-(int) (pageHeightForTableWithHeader
									+ (pageHeightForTable * (verticalPageIndex - 1))));
				}
			}

			if (PrintManager.isShowHeader()) {
				g2.setClip((int) (horizontalPageIndex * pageWidth),
						(int) (pageHeightForTableWithHeader * verticalPageIndex), rowHeader.getWidth(),
						clipHeight);
			} else {
				if (verticalPageIndex == 0) {
					g2.setClip((int) (horizontalPageIndex * pageWidth), 0, rowHeader.getWidth(), clipHeight);
				} else {
					g2.setClip((int) (horizontalPageIndex * pageWidth),
							(int) (pageHeightForTableWithHeader
									+ (pageHeightForTable * (verticalPageIndex - 1))), rowHeader.getWidth(),
							clipHeight);
				}
			}

			PrintManager.bufferAndPaint(g2, rowHeader);

			if (PrintManager.isShowHeader()) {
				g2.translate(horizontalPageIndex * pageWidth,
						(int) (pageHeightForTableWithHeader * verticalPageIndex));
			} else {
				if (verticalPageIndex == 0) {
					g2.translate(horizontalPageIndex * pageWidth,
							0);
				} else {
					g2.translate(horizontalPageIndex * pageWidth,
							(int) (pageHeightForTableWithHeader
									+ (pageHeightForTable * (verticalPageIndex - 1))));
				}
			}
		}

		// table drawing
		if (PrintManager.isShowHeader()) {
			// Same vertical shift as the row header, plus the header band's horizontal shift so
			// body columns line up with the header.
			g2.translate(-horizontalPageIndex * pageWidth + rowHeader.getWidth(),
					-(int) (pageHeightForTableWithHeader * verticalPageIndex));
		} else {
			if (verticalPageIndex == 0) {
				g2.translate(-horizontalPageIndex * pageWidth + rowHeader.getWidth(), 0);
			} else {
				g2.translate(-horizontalPageIndex * pageWidth + rowHeader.getWidth(),
						-(int) (pageHeightForTableWithHeader + (pageHeightForTable * (verticalPageIndex - 1))));
			}
		}

		// The clip is in table coordinates, starting at this page's first row.
		if (PrintManager.isShowHeader()) {
			if (horizontalPageIndex == 0) {
				g2.setClip((int) (horizontalPageIndex * pageWidth),
						(int) (pageHeightForTableWithHeader * verticalPageIndex),
						clipWidth, clipHeight);
			} else {
				g2.setClip((int) (horizontalPageIndex * pageWidth) - rowHeader.getWidth(),
						(int) (pageHeightForTableWithHeader * verticalPageIndex),
						clipWidth, clipHeight);
			}
		} else {
			if (horizontalPageIndex == 0) {
				if (verticalPageIndex == 0) {
					g2.setClip((int) (horizontalPageIndex * pageWidth), 0, clipWidth, clipHeight);
				} else {
					g2.setClip((int) (horizontalPageIndex * pageWidth),
							(int) (pageHeightForTableWithHeader + (pageHeightForTable * (verticalPageIndex - 1))),
							clipWidth, clipHeight);
				}
			} else {
				if (verticalPageIndex == 0) {
					g2.setClip((int) (horizontalPageIndex * pageWidth) - rowHeader.getWidth(), 0, clipWidth,
							clipHeight);
				} else {
					g2.setClip((int) (horizontalPageIndex * pageWidth) - rowHeader.getWidth(),
							(int) (pageHeightForTableWithHeader + (pageHeightForTable * (verticalPageIndex - 1))),
							clipWidth, clipHeight);
				}

			}
		}

		PrintManager.bufferAndPaint(g2, treeTable);

		if (PrintManager.isShowHeader()) {
			g2.translate(horizontalPageIndex * pageWidth - rowHeader.getWidth(),
					(int) (pageHeightForTableWithHeader * verticalPageIndex));
		} else {
			if (verticalPageIndex == 0) {
				g2.translate(horizontalPageIndex * pageWidth - rowHeader.getWidth(),
						(int) (pageHeightForTableWithHeader * verticalPageIndex));
			} else {
				g2.translate(horizontalPageIndex * pageWidth - rowHeader.getWidth(),
						(int) (pageHeightForTableWithHeader + (pageHeightForTable * (verticalPageIndex - 1))));
			}
		}

		// Undoes the header band move, bringing the origin back to the content corner before the
		// chart is drawn.
		if (verticalPageIndex == 0 || (verticalPageIndex != 0 && PrintManager.isShowHeader())) {
			g2.translate(0, -headerHeightOnPage);
		}

		// timescale drawing
		int clipX;
		// Chart slice width and start in chart coordinates. Example: tableWidth 450, pageWidth
		// 500, ganttWidth 1390: page 0 shows the 50 units after the table, page 1 shows 500 from
		// chart x 50, page 2 the last 390 from chart x 550.
		boolean paintArea = area.getChartArea().getVisibleRect().width > 0;

		if (!paintArea) {
			clipWidth = 0;
			clipX = 0;
		} else {
			if (horizontalPageIndex < tableHorizontalNumPages - 1) {
				clipWidth = 0;
				clipX = 0;
			} else if (horizontalPageIndex == tableHorizontalNumPages - 1) {
				if (horizontalPageIndex == totalHorizontalNumPages - 1) { // the last page
					clipWidth = (int) Math.ceil(ganttWidth - tableWidth);
				} else {
					clipWidth = (int) Math.ceil((horizontalPageIndex + 1) * pageWidth - tableWidth);
				}
				clipX = 0;

			} else {
				if (horizontalPageIndex == totalHorizontalNumPages - 1) {
					clipWidth = (int) (ganttWidth - horizontalPageIndex * Math.ceil(pageWidth));
				} else {
					clipWidth = (int) Math.ceil(pageWidth);
				}

				clipX = (int) (horizontalPageIndex * pageWidth - tableWidth);

			}
		}

		// shift places the print interval's start in chart coordinates from the project start
		// date; it is added to clipX and subtracted in the translates, so clip and content stay
		// aligned.
		TimeFrame timeFrame = new TimeFrame(project.getStartDate(), PrintManager.getStartInterval());
		double shift = 1600
				+ area.getTimeScaleManager().getWidth(timeFrame) - area.getTimeScaleManager().getCurrentBottomUnitSize();
		clipX += (int) shift;
		// the timescale starts on the last horizontal page of the table
		// and is reprinted for every vertical page
		if (horizontalPageIndex >= tableHorizontalNumPages - 1) {

			// header drawing
			if (verticalPageIndex == 0 || (verticalPageIndex != 0 && PrintManager.isShowHeader())) {
				// At h = 0, chart x shift lands at tableWidth, right after the table.
				g2.translate(-shift - horizontalPageIndex * pageWidth + tableWidth, 0);
				g2.setClip(clipX, 0, clipWidth, (int) Math.ceil(headerHeightOnPage));
				PrintManager.bufferAndPaint(g2, area.getTimeScaleArea());
				g2.translate(shift + horizontalPageIndex * pageWidth - tableWidth, headerHeightOnPage);
			}

			// Moves up by the rows of earlier pages, the same offsets as the table body.
			if (PrintManager.isShowHeader()) {
				g2.translate(-shift - horizontalPageIndex * pageWidth + tableWidth,
						-verticalPageIndex * pageHeightForTableWithHeader);
			} else {
				if (verticalPageIndex == 0) {
					g2.translate(-shift - horizontalPageIndex * pageWidth + tableWidth, 0);
				} else {
					g2.translate(-shift - horizontalPageIndex * pageWidth + tableWidth,
							-(int) (pageHeightForTableWithHeader + (pageHeightForTable * (verticalPageIndex - 1))));
				}
			}

			// body drawing
			if (PrintManager.isShowHeader()) {
				g2.setClip(clipX,
						(int) (pageHeightForTableWithHeader * verticalPageIndex),
						clipWidth, clipHeight);
			} else {
				if (verticalPageIndex == 0) {
					g2.setClip(clipX, 0, clipWidth, clipHeight);
				} else {
					g2.setClip(clipX,
							(int) (pageHeightForTableWithHeader + (pageHeightForTable * (verticalPageIndex - 1))),
							clipWidth, clipHeight);
				}
			}
			PrintManager.bufferAndPaint(g2, area.getChartArea());

			// Reverses the body shift, then the header band move, as for the table.
			if (PrintManager.isShowHeader()) {
				g2.translate(shift + horizontalPageIndex * pageWidth - tableWidth,
						verticalPageIndex * pageHeightForTableWithHeader);
			} else {
				if (verticalPageIndex == 0) {
					g2.translate(shift + horizontalPageIndex * pageWidth - tableWidth, 0);
				} else {
					g2.translate(shift + horizontalPageIndex * pageWidth - tableWidth,
							(int) (pageHeightForTableWithHeader + (pageHeightForTable * (verticalPageIndex - 1))));
				}
			}
			if (verticalPageIndex == 0 || (verticalPageIndex != 0 && PrintManager.isShowHeader())) {
				g2.translate(0, -headerHeightOnPage);
			}
		}

		// Undoes the border and imageable translates; the scale set above stays on the graphics.
		g2.translate(-2, -2);
		g2.translate(-pageFormat.getImageableX() * (1.3) / PrintManager.ZOOM,
				-pageFormat.getImageableY() * (1.3) / PrintManager.ZOOM);

		// Restores the look-and-feel colors replaced at the start.
		getTreeTable().getTableHeader().setBackground((Color) UIManager.get("TableHeader.background"));
		getTreeTable().setBackground((Color) UIManager.get("Table.background"));
		rowHeader.setBackground((Color) UIManager.get("TableHeader.background"));
		getArea().getChartUIConfiguration().setTimescaleBackgroundColor(UIManager
				.getColor("TableHeader.background"));

		return Printable.PAGE_EXISTS;
	}

	@Override
	public int getHorizontalNumberOfPages() {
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
		// Row header, table width, and the print interval's chart width plus two bottom units; the
		// height leaves out 50 rows, as the page counts do.
		Dimension d = new Dimension();
		Date start = PrintManager.getStartInterval();
		Date end = PrintManager.getEndInterval();
		TimeFrame timeFrame = new TimeFrame(start, end);

		d.setSize(rowHeader.getWidth() + treeTable.getWidth()
				+ area.getTimeScaleManager().getWidth(timeFrame)
				+ 2 * area.getTimeScaleManager().getCurrentBottomUnitSize(),
				treeTable.getHeight() - 50 * treeTable.getRowHeight());

		return d;
	}
}
