/*
 * Renders the time-phased work sheet: for each visible column of the bottom time scale and each
 * visible tree-table row, it adds formatted work or unit values as text primitives to the
 * inherited graphic primitive container. render drives everything. It clears the container, finds
 * the visible rows from the clip, and then walks columns, rows and the configured data types,
 * stacking one band per data type inside each row. Resource rows show interval totals in bold,
 * while assignment rows show per-assignment interval values in the plain font. displayWork and
 * displayUnits format and clip the text, and they rely on the font metrics that render stores
 * first.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.util.TimeUnit;
import com.raltalin.jpm.ui.treetablechart.JResourceChart;
import com.raltalin.jpm.ui.treetablechart.JResourceTreeTable;
import com.raltalin.jpm.ui.treetablechart.ResourceSheetHighlighter;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Class responsible for:
 * Manages work tree table - render work and all related values.
 */
public class WorkTreeTableManager extends TreeTableManager
{
    /**
     * Font metrics of the tree table component.
     */
	private FontMetrics fm;

	/**
	 * Default constructor.
	 *
	 * @param resourceTree resource tree table reference
	 * @param scaleManager time scale manager reference
	 */
	public WorkTreeTableManager (JResourceTreeTable resourceTree, TimeScaleManager scaleManager)
	{
        // Only the inherited state is set up here; fm stays null until render assigns it, so the
        // display helpers must not be called before render.
        super(resourceTree, scaleManager);

	}
    /**
     * Displays work value in hours. If the text is wider than the corresponding cell, 
     * it is clipped and "..." sign is displayed.
     * <p>Display is based on GraphicPrimitive framework (from treetablechart.chart package).
     * @param work work which has to be displayed
     * @param startX x value of the starting point of the resource chart rectangle
     * @param startY y value of the starting point of the resource chart rectangle
     * @param endX x value of the ending point of the resource chart rectangle
     * @param endY y value of the ending point of the resource chart rectangle
     * @param fontColor color of the text
     * @param fontStyle font of the text
     */
    private void displayWork (long work, double startX, double startY, double endX, double endY, Color fontColor, Font fontStyle)
    {
        Formatter formatter = new Formatter();
        // The raw work value is divided by whatever the project's duration manager returns for
        // "h", giving a value with two decimals and grouping separators; if that call returned
        // 3600000 and work were 5400000, the text would be "1.50" before the hour suffix is
        // appended.
        formatter.format("%,.2f", work / (double)treeTable.getProject().getDurationManager().getDuration("h"));
    	String sWork = formatter.toString()+TimeUnit.HOUR.toString();
        // The Formatter is built without a target, so it writes to its own buffer; toString is
        // read before close because reading the buffer after closing would throw.
        formatter.close();
    	int w = fm.stringWidth(sWork);
        
        // The usable cell width is the current bottom unit size minus a 5 pixel margin, and the
        // same limit is applied again inside the loop below.
        if(w>timeScaleManager.getCurrentBottomUnitSize()-5)
        {
        	String dots = "...";
        	int itemp = 0;
        	// The width counter starts from the width of the dots, so the kept prefix plus "..."
        	// is what is measured against the limit.
        	int itempWidth = fm.stringWidth(dots);
        	for(itemp=0; itemp<sWork.length();  itemp++)
        	{
        		// Character widths are added one at a time, and the loop stops at the first
        		// character that pushes the total over the limit; that character is dropped by the
        		// substring below.
        		itempWidth += fm.charWidth(sWork.charAt(itemp));
        		if(itempWidth>timeScaleManager.getCurrentBottomUnitSize()-5)
        			break;
        	}
        	// With a limit of 40, dots 9 pixels wide and characters 7 pixels wide, the total
        	// reaches 37 after four characters and 44 on the fifth, so itemp is 4 and four
        	// characters plus "..." are kept.
        	sWork = sWork.substring(0, itemp)+dots;        	
        }
        // The text box starts 3 pixels right of the column edge and ends 5 pixels above the band
        // bottom, which keeps the text off the grid lines.
        GraphicPrimitiveContainer.Text text = graphicPrimitiveContainer.createText(startX+3, startY, endX, endY-5, sWork);
        text.setStyle(PrimitiveStyle.TREETABLE_TEXT);
        // The caller picks the colour, which marks overallocation or overtime in the work bands.
        text.setForegroundColor(fontColor);
        text.setFont(fontStyle);
    }
    
    /**
     * Displays units value. If the text is wider than the corresponding cell, 
     * it is clipped and "..." sign is displayed.
     * <p>Display is based on GraphicPrimitive framework (from treetablechart.chart package).
     * 
     * @param units units which have to be displayed
     * @param startX x value of the starting point of the resource chart rectangle
     * @param startY y value of the starting point of the resource chart rectangle
     * @param endX x value of the ending point of the resource chart rectangle
     * @param endY y value of the ending point of the resource chart rectangle
     * @param fontStyle font of the text
     */
    private void displayUnits (double units, double startX, double startY, double endX, double endY, Font fontStyle)
    {
        Formatter formatter = new Formatter();
        // Units are shown as a plain number with two decimals and no unit suffix, unlike work
        // values.
        formatter.format("%,.2f", units);
    	String sUnits = formatter.toString();
        formatter.close();
    	int w = fm.stringWidth(sUnits);
        
        // Truncation follows the same rule as in displayWork: start from the width of the dots,
        // add characters until the cell width minus 5 is passed, then keep the prefix before the
        // character that overflowed.
        if(w>timeScaleManager.getCurrentBottomUnitSize()-5)
        {
        	String dots = "...";
        	int itemp = 0;
        	int itempWidth = fm.stringWidth(dots);
        	for(itemp=0; itemp<sUnits.length();  itemp++)
        	{
        		itempWidth += fm.charWidth(sUnits.charAt(itemp));
        		if(itempWidth>timeScaleManager.getCurrentBottomUnitSize()-5)
        			break;
        	}
        	sUnits = sUnits.substring(0, itemp)+dots;        	
        }
        GraphicPrimitiveContainer.Text text = graphicPrimitiveContainer.createText(startX+3, startY, endX, endY-5, sUnits);
        text.setStyle(PrimitiveStyle.TREETABLE_TEXT);
        // No foreground colour is set here, so units text keeps whatever colour the TREETABLE_TEXT
        // style gives it.
        text.setFont(fontStyle);
    }
    

	/**
	 * Each call rebuilds the whole set of primitives for the visible area from scratch, so nothing
	 * drawn in an earlier call survives.
	 */
	@Override
	protected void render(TimeFrame timeFrame, Graphics g)
	{

		// The metrics come from the tree table's own graphics rather than from g, and they are
		// stored in the field that both display helpers use for measuring.
		fm = treeTable.getGraphics().getFontMetrics();
		
		Rectangle2D r = g.getClip().getBounds2D();
        // The clip bounds are cut to whole pixels because the row lookups below work with integer
        // coordinates.
        Rectangle clip = new Rectangle((int)r.getX(), (int)r.getY(), (int)r.getWidth(), (int)r.getHeight()); 
        graphicPrimitiveContainer.clear();
        
        int rowHeight = treeTable.getRowHeight();

        List<Integer> dataList = ((JResourceChart)treeTable.getTreeTableChart()).getResourceSheetData().getWorkDataList();
        int dataLength = dataList.size();
        // Each row is split into equal bands, one per selected data type; a 54 pixel row with
        // three types gives 18 pixel bands. With an empty list the 18 is only a fallback, since
        // the band loops below then never run.
        int rowChartHeight = (dataLength != 0) ? rowHeight/dataLength : 18;

        //index of the first visible row
        int firstRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, clip.y));
        //index of the last visible row
        int lastRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, clip.y + clip.height));

        //if last row is -1 then the last row is the last element of the table
        if(lastRow == -1) 
        	lastRow = treeTable.getRowCount()-1;
        // When no row lies at the top of the clip there is nothing to draw, and the container
        // stays empty because it was already cleared.
        if(firstRow == -1) 
        	return;


        // Each pair of consecutive dates forms one column, so n dates give n-1 columns.
        Date[] dates = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getExtendedTimeUnits(timeFrame);

        Font font = treeTable.getFont();

        for(int i=0; i<dates.length-1; i++) {
        	
        	double startX = timeScaleManager.getX(dates[i].getTime());
        	double endX = timeScaleManager.getX(dates[i+1].getTime());

            int minWidth = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getMinWidth();
            // unitWidth always measures the first column, from dates[0] to dates[1], and it is
            // only used when i is 0.
            double unitWidth = timeScaleManager.convertMilisToPixels(dates[1].getTime()-dates[0].getTime());

            // The first column is skipped when it is narrower than the renderer's minimum width,
            // so no text is squeezed into a partial unit at the left edge.
            if(i==0 && minWidth > unitWidth){
                continue;
            }
        	
            // This flag is reset for each column and set once a non-empty human resource row has
            // been processed in that column; assignment rows met after that no longer call
            // computeIntervalWork and read their interval values as they stand.
            boolean foundResource = false; 
            for(int j=firstRow; j <= lastRow; j++)
            {
                TreePath path = treeTable.getPathForRow(j);
                Object obj = path.getLastPathComponent();
                if(obj instanceof Assignment)
                {
                    Assignment a = (Assignment)obj;
                    Resource resource = a.getResource();
                    
                    // startY begins one band above the row so that the increment at the top of the
                    // band loop places band k from j*rowHeight + k*rowChartHeight; with 18 pixel
                    // bands and row 2 of height 54, band 0 spans 108 to 126 and band 1 spans 126
                    // to 144.
                    int startY = j*rowHeight - rowChartHeight;
                    int endY = j*rowHeight;
                    for(int k=0; k<dataLength; k++)
                    {
                        endY +=rowChartHeight;
                        startY +=rowChartHeight;

                        if(resource instanceof HumanResource)
                    	{                    		
                    		HumanResource hr = (HumanResource)resource;
                    		if(!foundResource)
                    		{
                                // This call sits inside the band loop, so until the flag is set it
                                // runs once per data type for the same assignment and interval.
                                a.computeIntervalWork(dates[i], dates[i+1], a.getTask().getCompletionDate());
                    		}
                            long overtimeWork = hr.getIntervalOvertimeWork(a);
                            long standardWork = hr.getIntervalStandardWork(a);
                            long work = standardWork + overtimeWork;
                            long actualWork = hr.getIntervalActualWork(a);
                            long remainingWork = hr.getIntervalRemainingWork(a);
                            boolean overallocated = hr.isOverallocated(a, dates[i], dates[i+1]);
                            // Capacity is taken from the human resource with the task filter flag,
                            // and it is used only by the load band.
                            long capacityWork = hr.getIntervalStandardCapacityWork(useTaskFilter);
                            // Any nonzero overtime in the interval marks every band of this row
                            // for the overtime colour, unless overallocation takes precedence.
                            boolean overtime = (overtimeWork != 0) ? true : false;
                            
                            // work data type codes: 0 actual, 1 remaining, 2 scheduled, 3 standard, 4 overtime, 14 load
                            switch(dataList.get(k).intValue())
                            {
                                case 0:
                                    if(actualWork != 0)
                                    {
                                        // Overallocation is checked before overtime, so a value
                                        // that is both is shown in the overallocation colour, and
                                        // a value that is neither is shown in black.
                                        if(overallocated)
                                            displayWork(actualWork, startX, startY, endX, endY, ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
                                        else if(overtime)
                                            displayWork(actualWork, startX, startY, endX, endY, ResourceSheetHighlighter.OVERTIME_COLOR, font);
                        	            else
                        	                displayWork(actualWork, startX, startY, endX, endY, Color.BLACK, font);
                                    }
                                    break;
                                case 1:
                                    if(remainingWork != 0)
                                    {
                                        if(overallocated)
                                            displayWork(remainingWork, startX, startY, endX, endY, ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
                                        else if(overtime)
                                            displayWork(remainingWork, startX, startY, endX, endY, ResourceSheetHighlighter.OVERTIME_COLOR, font);
                        	            else
                        	                displayWork(remainingWork, startX, startY, endX, endY, Color.BLACK, font);
                                    }
                                    break;
                                case 2:
                                    if(work != 0)
                                    {
                                        if(overallocated)
                                            displayWork(work, startX, startY, endX, endY, ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
                                        else if(overtime)
                                            displayWork(work, startX, startY, endX, endY, ResourceSheetHighlighter.OVERTIME_COLOR, font);
                        	            else
                        	                displayWork(work, startX, startY, endX, endY, Color.BLACK, font);
                                    }
                                    break;
                                case 3:
                                    if(standardWork != 0)
                                    {
                                        if(overallocated)
                                            displayWork(standardWork, startX, startY, endX, endY, ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
                                        else if(overtime)
                                            displayWork(standardWork, startX, startY, endX, endY, ResourceSheetHighlighter.OVERTIME_COLOR, font);
                        	            else
                        	                displayWork(standardWork, startX, startY, endX, endY, Color.BLACK, font);
                                    }
                                    break;
                                case 4:
                                    if(overtimeWork != 0)
                                    {
                                        if(overallocated)
                                            displayWork(overtimeWork, startX, startY, endX, endY, ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
                                        else if(overtime)
                                            displayWork(overtimeWork, startX, startY, endX, endY, ResourceSheetHighlighter.OVERTIME_COLOR, font);
                        	            else
                        	                displayWork(overtimeWork, startX, startY, endX, endY, Color.BLACK, font);
                                    }
                            	    break;
                            	case 14:
                                    // Load is drawn only when scheduled work is nonzero; for
                                    // assignment rows the overallocation flag is always passed as
                                    // false.
                                    if(work != 0)
                                        displayLoad(capacityWork, work, startX, startY, endX, endY, false, overtime, fm, graphicPrimitiveContainer);
                                    break;
                                default: 
                                    break;
                            }
                    	}
                    	else if(resource instanceof MaterialResource)
                        {                        	
                    		MaterialResource mr = (MaterialResource)resource;

                            // Unlike the human resource branch, unit intervals are recomputed for
                            // every band regardless of the foundResource flag.
                            a.computeIntervalUnits(dates[i], dates[i+1], a.getTask().getCompletionDate());
                    		

                            // units data type codes: 0 actual, 1 remaining, 2 scheduled
                            switch(dataList.get(k).intValue())
                            {
                                case 0:
                                    double actualUnits = mr.getIntervalActualUnits(a);
                                    // For units only -1 suppresses the text, so a value of 0 is
                                    // still shown as "0.00".
                                    if(actualUnits != -1) displayUnits(actualUnits, startX, startY, endX, endY, font);
                                    break;
                                case 1:
                                    double remainingUnits = mr.getIntervalRemainingUnits(a);
                                    if(remainingUnits != -1) displayUnits(remainingUnits,  startX, startY, endX, endY, font);
                                    break;
                                case 2:
                                    double scheduledUnits = mr.getIntervalUnits(a);
                                    if(scheduledUnits != -1) displayUnits(scheduledUnits, startX, startY, endX, endY, font);
                                    break;
                                default: 
                                    break;
                            }
                        }
                        else if(resource instanceof CostResource)
                        {            	
                		    
                		}
                    }
                    
                }
                else if(obj instanceof Resource)
                {                	
                	Resource resource = (Resource)obj;           

                	// Empty resources are skipped for this column only, so the remaining rows are
                	// still processed.
                	if(resource.isEmpty())
        			    continue;
                	
                    int startY = j*rowHeight - rowChartHeight;
                    int endY = j*rowHeight;

                	if(resource instanceof HumanResource)
                	{ 
                		// Setting the flag here affects only the assignment rows that come after
                		// this resource row in the same column.
                		foundResource = true;
                		HumanResource hr = (HumanResource)resource;
                        // computeWork is called with the column's bounds before any of the getters
                        // below read values for the same interval.
                        hr.computeWork(dates[i], dates[i+1]);
                        long overtimeWork = hr.getOvertimeWork(dates[i], dates[i+1], useTaskFilter);
                        long overallocatedWork = hr.getOverallocatedWork(dates[i], dates[i+1], useTaskFilter);
                        long standardWork = hr.getStandardWork(dates[i], dates[i+1], useTaskFilter);
                        long actualWork = hr.getActualWork(dates[i], dates[i+1], useTaskFilter);
                        long remainingWork = hr.getRemainingWork(dates[i], dates[i+1], useTaskFilter);
                        long availableWork = hr.getAvailableWork(dates[i], dates[i+1], useTaskFilter);
                        long capacityWork = hr.getIntervalStandardCapacityWork(useTaskFilter);
                        // Scheduled work is the sum of standard and overtime work, and the
                        // scheduled and load bands both use it.
                        long work = standardWork + overtimeWork;
                        boolean overallocated = hr.isOverallocated(dates[i], dates[i+1]);
                        boolean overtime = (overtimeWork != 0) ? true : false;
                        
                        for(int k=0; k<dataLength; k++)
                        {
                            endY += rowChartHeight;
                            startY += rowChartHeight;
                            
                            // work data type codes: 0 actual, 1 remaining, 2 scheduled, 3 standard, 4 overtime,
                            // 5 overallocated, 7 available, 8 capacity, 14 load
                            switch(dataList.get(k).intValue())
                            {
                                case 0:
                                    if(actualWork != 0)
                                    {
                                        // Resource rows use a bold copy of the table font, which
                                        // sets their totals apart from the plain assignment values
                                        // beneath them.
                                        if(overallocated)
                                            displayWork(actualWork, startX, startY, endX, endY, ResourceSheetHighlighter.OVERALOCATED_COLOR, font.deriveFont(Font.BOLD));
                                        else if(overtime)
                                            displayWork(actualWork, startX, startY, endX, endY, ResourceSheetHighlighter.OVERTIME_COLOR, font.deriveFont(Font.BOLD));
                        	            else
                        	                displayWork(actualWork, startX, startY, endX, endY, Color.BLACK, font.deriveFont(Font.BOLD));
                                    }
                                    break;
                                case 1:
                                    if(remainingWork != 0)
                                    {
                                        if(overallocated)
                                            displayWork(remainingWork, startX, startY, endX, endY, ResourceSheetHighlighter.OVERALOCATED_COLOR, font.deriveFont(Font.BOLD));
                                        else if(overtime)
                                            displayWork(remainingWork, startX, startY, endX, endY, ResourceSheetHighlighter.OVERTIME_COLOR, font.deriveFont(Font.BOLD));
                        	            else
                        	                displayWork(remainingWork, startX, startY, endX, endY, Color.BLACK, font.deriveFont(Font.BOLD));
                                    }
                                    break;
                                case 2:
                                    if(work != 0)
                                    {
                                        if(overallocated)
                                            displayWork(work, startX, startY, endX, endY, ResourceSheetHighlighter.OVERALOCATED_COLOR, font.deriveFont(Font.BOLD));
                                        else if(overtime)
                                            displayWork(work, startX, startY, endX, endY, ResourceSheetHighlighter.OVERTIME_COLOR, font.deriveFont(Font.BOLD));
                        	            else
                        	                displayWork(work, startX, startY, endX, endY, Color.BLACK, font.deriveFont(Font.BOLD));
                                    }
                                    break;
                                case 3:
                                    // Standard work on resource rows is always drawn in black,
                                    // whatever the overallocation or overtime state.
                                    if(standardWork != 0)
                                        displayWork(standardWork, startX, startY, endX, endY, Color.BLACK, font.deriveFont(Font.BOLD));
                                    break;
                                case 4:
                                    // Overtime work on resource rows always uses the overtime
                                    // colour, because a nonzero value already means overtime.
                                    if(overtimeWork != 0)
                                        displayWork(overtimeWork, startX, startY, endX, endY, ResourceSheetHighlighter.OVERTIME_COLOR, font.deriveFont(Font.BOLD));
                            	    break;
                            	case 5:
                                    if(overallocatedWork != 0)
                                    {
                                        if(overallocated)
                                            displayWork(overallocatedWork, startX, startY, endX, endY, ResourceSheetHighlighter.OVERALOCATED_COLOR, font.deriveFont(Font.BOLD));
                                        else if(overtime)
                                            displayWork(overallocatedWork, startX, startY, endX, endY, ResourceSheetHighlighter.OVERTIME_COLOR, font.deriveFont(Font.BOLD));
                        	            else
                        	                displayWork(overallocatedWork, startX, startY, endX, endY, Color.BLACK, font.deriveFont(Font.BOLD));
                                    }
                            	    break;
                            	case 7:
                                    if(availableWork != 0) 
                                        displayWork(availableWork, startX, startY, endX, endY, Color.GREEN.darker().darker(), font.deriveFont(Font.BOLD));
                                    break;
                            	case 8:
                                    if(capacityWork != 0) 
                                        displayWork(capacityWork, startX, startY, endX, endY, Color.BLACK, font.deriveFont(Font.BOLD));
                            	    break;
                            	case 14:
                                    if(work != 0)
                                        displayLoad(capacityWork, work, startX, startY, endX, endY, overallocated, overtime, fm, graphicPrimitiveContainer);
                                    break;
                                default: 
                                    break;
                            }
                        }
                	}
                	else if(resource instanceof MaterialResource)
                    {
                	    for(int k=0; k<dataLength; k++)
                        {
                            endY += rowChartHeight;
                            startY += rowChartHeight;
                        
                    	    // The cast sits inside the band loop, but it yields the same object
                    	    // for every band.
                    	    MaterialResource mr = (MaterialResource)resource;

                            // units data type codes: 0 actual, 1 remaining, 2 scheduled
                            switch(dataList.get(k).intValue())
                            {
                                case 0:
                                    // Resource-level units are read straight from the interval
                                    // getters with the task filter flag, and no compute call comes
                                    // before them in this branch.
                                    double actualUnits = mr.getActualUnits(dates[i], dates[i+1], useTaskFilter);
                                    if(actualUnits != -1) displayUnits(actualUnits, startX, startY, endX, endY, font);
                                    break;
                                case 1:
                                    double remainingUnits = mr.getRemainingUnits(dates[i], dates[i+1], useTaskFilter);
                                    if(remainingUnits != -1) displayUnits(remainingUnits,  startX, startY, endX, endY, font);
                                    break;
                                case 2:
                                    // Scheduled units come from the total-units getter, and as in
                                    // the other cases a result of -1 means no text is drawn.
                                    double scheduledUnits = mr.getTotalUnits(dates[i], dates[i+1], useTaskFilter);
                                    if(scheduledUnits != -1) displayUnits(scheduledUnits, startX, startY, endX, endY, font);
                                    break;
                                default: 
                                    break;
                            }
                        }
                    }
                    else if(resource instanceof CostResource)
                    {
                	
                    }
                }
                
            }
        }

    }
}
