/*
 * Extends the tree-table chart with a resource view and prints the whole chart across a grid of
 * pages. createRightComponent places a data-type column, a gray separator and the chart area side
 * by side, and keeps the column's vertical scroll in step with the chart area's scroll bar. For
 * printing, computeValues turns the current PrintManager settings and component sizes into page
 * dimensions and page counts, which it stores in fields. print reads those fields to pick which
 * slice of the table header, row header, tree table, time scale and chart area belongs on a given
 * page. The page count methods call computeValues again each time, so their results follow the
 * current settings.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.component.JResourceChartDataType;
import com.raltalin.jpm.ui.treetablechart.time.ResourceSheetData;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.undo.UndoManager;

/**
 * utility component on top of TreeTableChart
 * 
 */
public class JResourceChart extends JTreeTableChart implements Printable, CustomPageable{
	
	private static final long serialVersionUID = 1L;
	private ResourceSheetData resourceSheetData;
	
	/**
	 * create the tree table
	 */
	protected JTreeTable createTreeTable() {
		// The tree table is built as a JResourceTreeTable; createArea casts treeTable to that
		// type, so that cast depends on this method having run first.
		return new JResourceTreeTable(this);
	}
	
	/**
	 * create the area
	 */
	protected JArea createArea() {
		// Needs treeTable to be set already, because the cast only works on the object that
		// createTreeTable returned.
		return new JResourceArea(this,(JResourceTreeTable)treeTable);
	}
	/**
	 * set the tree table data
	 */
	public void setProject(Task project, boolean hideMS, UndoManager undoManager) {
		// The superclass installs the project first, so the model read on the next line belongs to
		// the new project.
		super.setProject(project, hideMS, undoManager);
		// resourceDataType is created in createRightComponent, so that method must already have
		// run or this call fails on null.
		resourceDataType.setTableModel(treeTable.getModel());
	}
	
	/**
	 * create the work type grid 
	 */
	private JPanel workTypePanel;
	/**
	 * Shares the tree table and the ResourceSheetData created in createRightComponent, and stays
	 * null until that method runs.
	 */
	private JResourceChartDataType resourceDataType;
	protected JPanel createRightComponent() {
		Insets zeroInsets = new Insets(0,0,0,0);		
		workTypePanel = new JPanel(new GridBagLayout());
		//panel for TreeTableChart
		JPanel panel = new JPanel(new GridBagLayout());
		//Header
		JPanel workTypeHeaderPanel = new JPanel();
		workTypeHeaderPanel.add(new JLabel(I18nTexts.I18N_RP.getString("datatype")));
		
		// The header is 72 pixels wide, and its height is the current scale combination's height
		// less one pixel.
		Dimension dim = new Dimension(72, area.getTimeScaleManager().getCurrentScaleCombination().getHeight()-1);
		workTypeHeaderPanel.setMinimumSize(dim);
		workTypeHeaderPanel.setPreferredSize(dim);

		// Created here and not in a constructor, so getResourceSheetData returns null until this
		// panel has been built.
		resourceSheetData = new ResourceSheetData(this);
		
		resourceDataType = new JResourceChartDataType(treeTable, resourceSheetData);
		JScrollPane workTypeBodyPanel = new JScrollPane(resourceDataType);
		// Both scroll bars are hidden because the adjustment listener below drives this view's
		// vertical position.
		workTypeBodyPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		workTypeBodyPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		workTypeBodyPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
				
		
		workTypePanel.add(workTypeHeaderPanel, new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.FIRST_LINE_START,GridBagConstraints.HORIZONTAL,zeroInsets,0,0));
		workTypePanel.add(workTypeBodyPanel, new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.FIRST_LINE_START,GridBagConstraints.BOTH,zeroInsets,0,0));
		
		//separator
		JPanel separator = new JPanel();
		separator.setMinimumSize(new Dimension(1,1));
		separator.setBackground(Color.GRAY);
		
		// Column 0 (data type) and column 1 (separator) get no horizontal weight, so all extra
		// width goes to the chart area in column 2.
		panel.add(workTypePanel, new GridBagConstraints(0,0,1,1,0,1,GridBagConstraints.FIRST_LINE_START,GridBagConstraints.VERTICAL,zeroInsets,0,0));
		panel.add(separator, new GridBagConstraints(1,0,1,1,0,1,GridBagConstraints.FIRST_LINE_START,GridBagConstraints.VERTICAL,zeroInsets,0,0));
		panel.add(area,new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, zeroInsets, 0, 0));
		
		
		//synchro scrollbar of area and workTypeBuddy
		area.getDownScrollPane().getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener(){
		// Keeps the current x and size of the data-type view and only copies the chart area's
		// visible y, so rows stay lined up with the chart rows.
		public void adjustmentValueChanged(AdjustmentEvent evt) {
			//dispatch to work type grid panel
			resourceDataType.scrollRectToVisible(new Rectangle(resourceDataType.getVisibleRect().x, area.getChartArea().getVisibleRect().y, resourceDataType.getVisibleRect().width,resourceDataType.getVisibleRect().height));
			}
		});
		return panel;
	}

	/**
	 * These fields are written only by computeValues, and print uses them as page-geometry state.
	 */
	private double ganttWidth;
	private double tableWidth;
	private double pageHeight, pageWidth;
	private double headerHeightOnPage;
	private int totalHorizontalNumPages;
	private int totalVerticalNumPages;
	
	private void computeValues()
	{
		PrintManager manager = PrintManager.getInstance();
		PageFormat pageFormat = getPageFormat(0);
		
		// Page size in print units is the imageable size times 1.30 divided by the zoom, minus
		// both margins and 2 extra units on each side; with an imageable height of 700, zoom 1,
		// and top and bottom margins of 20, that is 910 - 44 = 866.
		pageHeight = pageFormat.getImageableHeight()*1.30/manager.getZoom() 
				- manager.getTop() - 2 - manager.getBottom() - 2;
		pageWidth = pageFormat.getImageableWidth()*1.30/manager.getZoom() 
				- manager.getLeft() - 2 - manager.getRight() - 2;
		
		// Each part counts toward the printed width only while it has a visible width on screen.
		boolean printTreeTable = treeTable.getVisibleRect().width > 0;
		boolean printChartArea = area.getChartArea().getVisibleRect().width > 0;

		tableWidth = 0;
		ganttWidth = 0;
		
		if (printTreeTable)
		{
			// The table part is the total column width plus the row header width; it is rounded up
			// before it is added to the total width.
			tableWidth = (double)treeTable.getColumnModel().getTotalColumnWidth()
					+ rowHeader.getWidth();
			ganttWidth += Math.ceil(tableWidth);
		}
		
		if (printChartArea)
		{
			TimeFrame printedFrame = new TimeFrame
					(manager.getStartInterval(), manager.getEndInterval());
			// The chart part is the width of the PrintManager's start-to-end interval plus two
			// bottom time units.
			ganttWidth += Math.ceil(area.getTimeScaleManager().getWidth(printedFrame) + 2*
				area.getTimeScaleManager().getCurrentBottomUnitSize());
		}
		headerHeightOnPage = area.getTimeScaleArea().getTimeScaleHeight();
		double rowHeight = treeTable.getRowHeight();

		if (manager.isShowHeader())
		{
			// When the header repeats on every page, every page loses the header height; for
			// example, with a page height of 700, a header of 40 and rows of 20, 33 rows fit, and
			// 150 rows give ceil((150-50)/33) = 4 pages.
			int numRowsOnOnePage = (int)((pageHeight - headerHeightOnPage)
					/rowHeight);

			totalVerticalNumPages = (int)Math.ceil(
				(treeTable.getRowCount() - (double)50)/numRowsOnOnePage);

		}
		else
		{
			// When the header is printed only once, only the first page loses its height; with the
			// same numbers that is 33 rows on the first page and 35 on later ones, so
			// ceil((150-50-33)/35) + 1 = 3 pages.
			int rowsOnPage = (int)(pageHeight/rowHeight);
			int firstRowsOnPage = (int)((pageHeight-headerHeightOnPage)/rowHeight);
			
			totalVerticalNumPages = (int)Math.ceil((treeTable.getRowCount() - 
				((double)50) - firstRowsOnPage)/rowsOnPage) + 1;
		}
	
		// For example, a total width of 2500 on 1000-wide pages gives 3 horizontal pages.
		totalHorizontalNumPages = (int)Math.ceil(ganttWidth/pageWidth);
	}
	
	/**
	 * Returns the total number of pages (horizontal x vertical).
	 * Implemented for CustomPageable.
	 */
	public int getNumberOfPages()
	{
		// Recomputed on every call, so a change in zoom, margins or interval shows up at once.
		computeValues();
		return totalHorizontalNumPages*totalVerticalNumPages;
	}

	/**
	 * Get the PageFormat of a page.
	 * Implemented for CustomPageable.
	 */
	public PageFormat getPageFormat(int pageIndex)
		throws IndexOutOfBoundsException
	{
		// Every page index gets the application's single page format, and the index is not
		// checked.
		return SwingCommon.getApplication().getPageFormat();
	}

	/**
	 * Get the Printable to print a certain page.
	 * Implemented for CustomPageable.
	 */
	public Printable getPrintable(int pageIndex)
		throws IndexOutOfBoundsException
	{
		// Every page is drawn by this same object, and print tells the pages apart by their index.
		return this;
	}

	/**
	 * Print the a certain page.
	 * Implemented for Printable.
	 */
	public int print(Graphics g, PageFormat format, int pageIndex)
		throws PrinterException
	{

		Graphics2D graphics = (Graphics2D)g;
		PrintManager manager = PrintManager.getInstance();
		
		// Refreshes the cached geometry before any of it is read below.
		computeValues();
		
		// The selection is cleared and backgrounds are set to white before painting; the lines at
		// the end of the method set them back to the UIManager colors.
		getTreeTable().clearSelection();
		getTreeTable().setBackground(Color.WHITE);
		rowHeader.setBackground(Color.WHITE);
		getTreeTable().getTableHeader().setBackground(Color.WHITE);
		getArea().getChartUIConfiguration().setTimescaleBackgroundColor(Color.WHITE);
		
		// Undoes the 1.30/zoom factor from computeValues, so drawing in the enlarged print units
		// lands on the real page.
		graphics.scale(1/(1.30/manager.getZoom()),1/(1.30/manager.getZoom()));
		graphics.setColor(Color.BLACK);
		
		double rowHeight = treeTable.getRowHeight();
		
		int numRowsOnFirstPage = (int)((pageHeight-headerHeightOnPage)/rowHeight);
		int numRowsOnOtherPages = (int)(pageHeight/rowHeight);
		double heightOfFirstPage = numRowsOnFirstPage*rowHeight;
		double heightOfOtherPages = numRowsOnOtherPages*rowHeight;
		
		// Page indices run from 0 to horizontal pages × vertical pages − 1; any index past that
		// ends the job.
		if (pageIndex >= (totalHorizontalNumPages*totalVerticalNumPages))
		{
			return NO_SUCH_PAGE;
		}
		
		// Moves the origin to the imageable area, given in the same scaled units as the rest of
		// the drawing.
		graphics.translate(format.getImageableX()*1.30/manager.getZoom(),
			format.getImageableY()*1.30/manager.getZoom());

		manager.printBorders(graphics,pageWidth,pageHeight);
		manager.printTop(graphics,pageWidth,pageHeight);
		// The footer also gets the project, this pageable and the page index.
		manager.printBottom(graphics,pageWidth,pageHeight,project,this,pageIndex);
		
		// Moves the origin inside the margins plus the 2-unit gap, matching the subtraction in
		// computeValues.
		graphics.translate(manager.getLeft() + 2, manager.getTop() + 2);
		
		// Pages are numbered row by row; with 3 horizontal pages, index 7 is vertical page 2 and
		// horizontal page 1.
		int currentVerticalPage = pageIndex / totalHorizontalNumPages;
		int currentHorizontalPage = pageIndex % totalHorizontalNumPages;
				
		
		boolean printTreeTable = treeTable.getVisibleRect().width > 0;
		boolean printChartArea = area.getChartArea().getVisibleRect().width > 0;
		
		int numberPageTableHorizontal = 0;
		
		if (printTreeTable)
		{
			// For example, a table 1500 wide on 1000-wide pages spans 2 pages, and on page 1 the
			// chart starts at x = 500.
			numberPageTableHorizontal = 
					(int)Math.ceil(tableWidth/pageWidth);
		}
				
		
		int widthHeader;
		int clipHeight;
				
		// This is the width of the table slice on this page. The first page gives room to the row
		// header, middle pages take the full page width, and the last table page takes what is
		// left (1500 − 1000 = 500 in the example).
		if (numberPageTableHorizontal == 0){
			widthHeader = 0;
		}
		else if (currentHorizontalPage < numberPageTableHorizontal-1)
		{
			if(currentHorizontalPage == 0)
				widthHeader = ((int)Math.ceil(pageWidth))- rowHeader.getWidth();			
			else
				widthHeader = (int)Math.ceil(pageWidth);
		}
        else
        {//last page is not full
        	widthHeader = (int)Math.ceil(tableWidth - (pageWidth*currentHorizontalPage));
        }
        
		// On the last vertical page, the clip height covers only the rows left after those printed
		// on earlier pages, again after subtracting 50 rows.
		if ((currentVerticalPage+1)==totalVerticalNumPages)
		{//heightOfLastPage
        	if (!manager.isShowHeader())
            {
				int verticalPaperSymbolys;
				if(currentVerticalPage == 0)
					verticalPaperSymbolys = 0;
				else
					verticalPaperSymbolys = numRowsOnFirstPage+numRowsOnOtherPages*(currentVerticalPage-1);
					
                clipHeight = (int)Math.ceil(rowHeight*
					(treeTable.getRowCount()-50-(verticalPaperSymbolys)));
            }
            else
            {
            	clipHeight = (int)Math.ceil(rowHeight*(treeTable.getRowCount()-50-(numRowsOnFirstPage*currentVerticalPage)));
            }
        }
        else
        {
        	// Pages other than the last are clipped to the height of whole rows; when the header
        	// is printed once, the first page holds fewer rows than later pages.
        	if (!manager.isShowHeader())
            {
                if (currentVerticalPage == 0)
                {
                	clipHeight = (int)Math.ceil(heightOfFirstPage);
                }
                else
                {
                	clipHeight = (int)Math.ceil(heightOfOtherPages);
                }
            }
            else
            {
            	clipHeight = (int)Math.ceil(heightOfFirstPage);
            }
        }
		
//table header for tretable and ganttchart if needed
	if ( (currentVerticalPage == 0) || ((currentVerticalPage !=0) && (manager.isShowHeader())))
		{			
			//ruler(table header and gantt chart header) part
        	//table header
            graphics.translate(-currentHorizontalPage*pageWidth + rowHeader.getWidth(), 0);
           
            //clip the header_table
			if(currentHorizontalPage == 0)
			{
                // On the first page the clip starts at 0; on later pages it moves left by the row
                // header width, because the origin was moved right by that width.
                graphics.setClip(
					(int)(currentHorizontalPage*pageWidth), 0,
					widthHeader,(int)Math.ceil(headerHeightOnPage));
			}
            else			
			{
                graphics.setClip(
                    (int)(currentHorizontalPage*pageWidth) - rowHeader.getWidth(), 0,
                    widthHeader,
                    (int)Math.ceil(headerHeightOnPage));
            }
			
            //paint the tableheader
			PrintManager.bufferAndPaint(graphics, treeTable.getTableHeader());  
			
			//treeTableheader part
			graphics.translate(currentHorizontalPage*pageWidth - rowHeader.getWidth(), headerHeightOnPage);
		}
		
// Row Header for each page 	
		if (currentHorizontalPage == 0)
    	{        	
        	// Only the first horizontal page shows the row header, so the horizontal terms are
        	// zero here. The vertical shift moves the rows printed on earlier pages above the page
        	// top.
        	if(!manager.isShowHeader())
            {
                if(currentVerticalPage == 0)
                	graphics.translate(-currentHorizontalPage*pageWidth, 0);
                else
                	graphics.translate(-currentHorizontalPage*pageWidth, -(int)(heightOfFirstPage + heightOfOtherPages*(currentVerticalPage-1)));
            }
            else
            {
            	 graphics.translate(-currentHorizontalPage*pageWidth, -(int)(heightOfFirstPage*currentVerticalPage));
            }			
        	//clip rowHeader
        	if (manager.isShowHeader())
			{
                // The clip selects this page's band of rows in component coordinates; after the
                // shift above, that band lands at the top of the body.
                graphics.setClip(
                	(int)(currentHorizontalPage*pageWidth), (int)(heightOfFirstPage*currentVerticalPage),
                		rowHeader.getWidth(), clipHeight);
			}
            else
            {
				if(currentVerticalPage == 0)
                {
                    graphics.setClip(
                        (int)(currentHorizontalPage*pageWidth), 0,
                        rowHeader.getWidth(), clipHeight);
				}
                else
                {
					graphics.setClip(
						(int)(currentHorizontalPage*pageWidth), (int)(heightOfFirstPage + heightOfOtherPages*(currentVerticalPage-1)),
						rowHeader.getWidth(), clipHeight);	
                }
           }
            // bufferAndPaint draws only the region inside the clip that was just set.
            PrintManager.bufferAndPaint(graphics, rowHeader);
			
			// Reverses the row-header shift so the tree table starts from the same origin.
			if (manager.isShowHeader())
			{				
				graphics.translate(currentHorizontalPage*pageWidth, (int)(heightOfFirstPage*currentVerticalPage));
			}
			else
            {
				if(currentVerticalPage == 0)
                {
					 graphics.translate(currentHorizontalPage*pageWidth, 0);
				}
                else
                {
					 graphics.translate(currentHorizontalPage*pageWidth, (int)(heightOfFirstPage + heightOfOtherPages*(currentVerticalPage-1)));
                }
           }
        }
		
// treetable
       if (manager.isShowHeader())
       {       	
            // Moves the table left by the width printed on earlier pages and right by the row
            // header width, and moves it up by the rows printed on earlier pages.
            graphics.translate(-currentHorizontalPage*pageWidth + rowHeader.getWidth(), -(int)(heightOfFirstPage*currentVerticalPage));
       }
       else
       {
            if(currentVerticalPage == 0)
            {
            	graphics.translate(-currentHorizontalPage*pageWidth + rowHeader.getWidth(), 0);
            }
            else 
            {
                graphics.translate(-currentHorizontalPage*pageWidth + rowHeader.getWidth(), 
                	-(int)(heightOfFirstPage + heightOfOtherPages*(currentVerticalPage-1)));
            }
        }
		
		// The clip is the table slice from widthHeader and the row band from clipHeight. On
		// horizontal pages after the first, the clip moves left by the row header width to match
		// the translate.
		if (manager.isShowHeader())
		{			
			if (currentHorizontalPage == 0)
			{
				graphics.setClip(
						(int)(currentHorizontalPage*pageWidth),(int)(heightOfFirstPage*currentVerticalPage),
						widthHeader,clipHeight);
			}
			else
			{
			graphics.setClip(
					(int)(currentHorizontalPage*pageWidth) - rowHeader.getWidth(),
					(int)(heightOfFirstPage*currentVerticalPage),
					widthHeader,
					clipHeight);	
			}
		}
        else
        {
			if (currentHorizontalPage == 0)
            {
				if(currentVerticalPage == 0)
                {
					graphics.setClip(
							(int)(currentHorizontalPage*pageWidth),0,
							widthHeader,clipHeight);
				}
                else
                {
                    graphics.setClip(
                    	(int)(currentHorizontalPage*pageWidth), (int)(heightOfFirstPage
						+ heightOfOtherPages*(currentVerticalPage-1)),
						widthHeader,clipHeight);
                }
            }
            else
            {
            	if(currentVerticalPage == 0)
                {
            		graphics.setClip(
                        (int)(currentHorizontalPage*pageWidth) - rowHeader.getWidth(),0,
                        widthHeader,clipHeight);
            	}
                else 
                {
                	graphics.setClip(
                        (int)(currentHorizontalPage*pageWidth) - rowHeader.getWidth(),
                        (int)(heightOfFirstPage + heightOfOtherPages*(currentVerticalPage-1)),
                        widthHeader,clipHeight);
            	}
            }
        }
				
        //print tree table
        PrintManager.bufferAndPaint(graphics, treeTable);

        // Each translate made for the tree table is undone, so the chart section below starts from
        // the body origin.
        if (manager.isShowHeader())
        {        	
        	graphics.translate(currentHorizontalPage*pageWidth - rowHeader.getWidth(), (int)(heightOfFirstPage*currentVerticalPage));
         }
         else
         {
        	if(currentVerticalPage == 0){
        		  graphics.translate(currentHorizontalPage*pageWidth - rowHeader.getWidth(), (int)(heightOfFirstPage*currentVerticalPage));
        	}
        	else 
        		graphics.translate(currentHorizontalPage*pageWidth - rowHeader.getWidth(), (int)(heightOfFirstPage + heightOfOtherPages*(currentVerticalPage-1)));
        }

        // Also removes the header offset added when the header was printed, which leaves the
        // origin at the top of the page content.
        if ( (currentVerticalPage == 0) || ((currentVerticalPage !=0) && (manager.isShowHeader())))
		{
			graphics.translate(0,-headerHeightOnPage);
		}		

// ganttchart part
        if (printChartArea == false)
		{
			// Sets the chart slice width. It is zero while the page holds only table. On the page
			// where the table ends, it is the space after the table (for example, 2×1000 − 1500 =
			// 500). On the last page, it is whatever chart width is left over.
			widthHeader = 0;
		}
		else
		{
			if (currentHorizontalPage < numberPageTableHorizontal-1)
			{
				widthHeader = 0;
			}
			else if (currentHorizontalPage == (numberPageTableHorizontal-1))
			{ 
				if (currentHorizontalPage == (totalHorizontalNumPages-1))
				{
					widthHeader = (int)Math.ceil(ganttWidth - tableWidth );
				}
				else
					widthHeader = (int)Math.ceil((currentHorizontalPage+1)*pageWidth - tableWidth );
				
			}
			else 
			{
				if (currentHorizontalPage == (totalHorizontalNumPages-1))
				{					
					widthHeader = (int)(ganttWidth-(currentHorizontalPage*Math.ceil(pageWidth)));
				}
				else
					widthHeader = (int)(Math.ceil(pageWidth));
			}
		}
					
// get the start xPos for paint table header and gantt 
		int xPos = 0;
		double headerGantt = 0;
		TimeFrame ruleFrame = 
			new TimeFrame(project.getStartDate(),manager.getStartInterval());
		
		// headerGantt is the chart-area x that the printed slice starts from: a fixed 1600 plus
		// the width from the project start to the interval start, minus one bottom unit.
		headerGantt = 1600; 
		headerGantt += (area.getTimeScaleManager().getWidth(ruleFrame)
				- area.getTimeScaleManager().getCurrentBottomUnitSize());
				
		// The chart slice starts at the interval start while the table still shares the page.
		// After that it moves on by the page offset past the table; on page 2 of the example, 2000
		// − 1500 = 500.
		if (currentHorizontalPage < numberPageTableHorizontal-1)
			xPos = 0;
		else if (currentHorizontalPage == (numberPageTableHorizontal-1))// draw Hearder and set it's location
		{
			xPos = 0;	
		}
		else if (printChartArea)
		{
			xPos = (int)(currentHorizontalPage*pageWidth - tableWidth);	
		}
		
		xPos += (int)headerGantt; 

//table header for ganttChart
        if (currentHorizontalPage >= numberPageTableHorizontal-1)// draw Hearder and set it's location
		{
			// The time scale is printed under the same rule as the table header: on the first
			// vertical page, or on every page when the header repeats.
			if ((currentVerticalPage == 0) || ((currentVerticalPage !=0) && (manager.isShowHeader())))
			{
				// Maps chart x = headerGantt to the point just past the table on this page. In the
				// example, page 1 shifts by −headerGantt + 500, so the slice begins at x = 500.
				graphics.translate(-headerGantt - currentHorizontalPage*pageWidth + tableWidth, 0);
				
				graphics.setClip(xPos,0,widthHeader,
						(int)Math.ceil(headerHeightOnPage));
				
				PrintManager.bufferAndPaint(
						graphics, area.getTimeScaleArea());
				
				// Reverses the shift and moves down by the header height for the chart body.
				graphics.translate(headerGantt + currentHorizontalPage*pageWidth - tableWidth, headerHeightOnPage);
			}			

			if (manager.isShowHeader())
			{				
                // Same horizontal mapping as for the time scale, and moves up by the rows printed
                // on earlier pages, as for the tree table.
                graphics.translate(-headerGantt - currentHorizontalPage*pageWidth + tableWidth, -currentVerticalPage*heightOfFirstPage);
			}
			else
			{
				if(currentVerticalPage == 0)
					graphics.translate(-headerGantt - currentHorizontalPage*pageWidth + tableWidth, 0);
				else
					graphics.translate(-headerGantt - currentHorizontalPage*pageWidth + tableWidth,
							-(int)(heightOfFirstPage + heightOfOtherPages*(currentVerticalPage-1)));
			}
				
	
			// Clips to the same horizontal slice as the time scale, and to this page's band of
			// rows.
			if (manager.isShowHeader())
			{
				graphics.setClip(xPos,(int)(heightOfFirstPage*currentVerticalPage),
						widthHeader,clipHeight);
			}
            else
            {
				if(currentVerticalPage == 0)
                {
					graphics.setClip(xPos, 0, widthHeader,clipHeight);
				}
                else
                {
					graphics.setClip(xPos, (int)(heightOfFirstPage
							+ heightOfOtherPages*(currentVerticalPage-1)),
							widthHeader,clipHeight);	
                }
            }
	
			//print GanttChart 
			PrintManager.bufferAndPaint(graphics, area.getChartArea());

			// Undoes the chart translation so the closing translates bring the origin back to the
			// page origin.
			if (manager.isShowHeader())
			{				
                graphics.translate(headerGantt + currentHorizontalPage*pageWidth - tableWidth, currentVerticalPage*heightOfFirstPage);
			}
			else
			{
				if(currentVerticalPage == 0)
					graphics.translate(headerGantt + currentHorizontalPage*pageWidth - tableWidth, 0); 
				else 
					graphics.translate(headerGantt + currentHorizontalPage*pageWidth - tableWidth, (int)(heightOfFirstPage + heightOfOtherPages*(currentVerticalPage-1)));
			}
    				
			if ( (currentVerticalPage == 0) || ((currentVerticalPage !=0) && (manager.isShowHeader())))
			{
				graphics.translate(0,-headerHeightOnPage);
			}		
		}		
		//Translate back.
		graphics.translate(-manager.getLeft() - 2, -manager.getTop() - 2);
		
		// Together with the line above, reverses the margin and imageable-area translations made
		// at the start.
		graphics.translate(-format.getImageableX()*1.30/manager.getZoom(),
			-format.getImageableY()*1.30/manager.getZoom());	
		
		// Puts back the look-and-feel backgrounds that were replaced with white at the start of
		// this method.
		getTreeTable().getTableHeader().setBackground((Color)UIManager.get("TableHeader.background"));
		getTreeTable().setBackground((Color)UIManager.get("Table.background"));
		rowHeader.setBackground((Color)UIManager.get("TableHeader.background"));
		getArea().getChartUIConfiguration().setTimescaleBackgroundColor(UIManager.getColor("TableHeader.background"));
	
		return Printable.PAGE_EXISTS;
	}

	//****************************************************	
	
	/**
	 * Get the total horizontal number of pages.
	 *
	 * @return Horizontal Number of Pages needed to print the page
	 */
	public int getHorizontalNumberOfPages() {
		// Recomputes from the current settings, the same way getNumberOfPages does.
		computeValues();
		return totalHorizontalNumPages;
	}

	/**
	 * Get the total vertical number of pages.
	 *
	 * @return Vertical Number of Pages needed to print the page
	 */
	public int getVerticalNumberOfPages() {
		computeValues();
		return totalVerticalNumPages;
	}
	
	/**
	 * Get the dimension that print
	 * 
	 * @return the dimension need to print the page
	 */
	public Dimension getPrintSize()
	{
		PrintManager manager = PrintManager.getInstance();
		Dimension d = new Dimension();
		
		Date start = manager.getStartInterval();
		Date end = manager.getEndInterval();
		
		TimeFrame frame = new TimeFrame(start,end);
		// Uses the tree table's component width, not its total column width. Height is the table
		// height less 50 rows, the same row deduction as in the page counts.
		d.setSize(
			rowHeader.getWidth() + treeTable.getWidth() + 
			area.getTimeScaleManager().getWidth(frame) + 2*
			area.getTimeScaleManager().getCurrentBottomUnitSize(), 
			treeTable.getHeight() - 50*treeTable.getRowHeight());
		return d;
	}
	
	public ResourceSheetData getResourceSheetData()
	{
		// Null until createRightComponent has run.
		return resourceSheetData;
	}

	public JResourceChartDataType getResourceDataType()
	{
		return resourceDataType;
	}
	
	public JPanel getWorkTypePanel()
	{
		return workTypePanel;
	}
}
