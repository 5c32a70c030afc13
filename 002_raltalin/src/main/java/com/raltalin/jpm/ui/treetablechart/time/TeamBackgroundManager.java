/*
 * Draws the team planner background by adding primitives to the inherited primitive container
 * rather than painting directly. Horizontal grid lines become row separators, or alternating
 * striped rectangles on macOS. Vertical lines appear only when the vertical grid setting is on.
 * After the base class draws its conventional or calendaristic gaps and shadows, each human
 * resource row also gets one rectangle per special calendar day. Both the horizontal lines and the
 * exception rectangles convert the graphics clip into a range of tree rows before adding anything.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.ResourceCalendarManager;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.treetablechart.JResourceChart;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.tree.TreePath;

/**
 * Responsible for rendering the Team planner background, including
 * the exceptions of human resource calendars.
 * @see BackgroundManager
 */
public class TeamBackgroundManager
    extends BackgroundManager
{
    /**
     * Constructor with parameters
     * @param treeTable JTreeTable
     * @param timeScaleManager TimeScaleManager
     */
    public TeamBackgroundManager( JTreeTable treeTable, TimeScaleManager timeScaleManager )
    {
        super( treeTable, timeScaleManager );
    }
    
    /**
     * Creates line with specific style
     * @param startx double
     * @param starty double
     * @param finishx double
     * @param finishy double
     * @param allClip boolean
     * @return Line
     */
    protected GraphicPrimitiveContainer.Line createLine( double startx, double starty, double finishx,
        double finishy, boolean allClip )
    {
        // Restyles the line built by the base class, so any line created through createLine on
        // this manager carries the grid unit delimiter style.
        GraphicPrimitiveContainer.Line delimiter = super.createLine( startx, starty, finishx, finishy, allClip );
        delimiter.setStyle( PrimitiveStyle.GRID_UNIT_DELIMITER );
        return delimiter;
    }
    
    /**
     * Rendering of horizontal lines
     * @param currentTimeFrame TimeFrame
     * @param g Graphics
     */
    protected void renderHorizontalLines( TimeFrame currentTimeFrame, Graphics g )
    {
        UIManager uiManager = UIManager.getInstance();
        if( !uiManager.isShowHorizontalGrid() )
            return;
        // The clip bounds are truncated to ints, and only their vertical range is used below, to
        // pick which tree rows are redrawn.
        Rectangle2D r2d = g.getClip().getBounds2D();
        Rectangle clip = new Rectangle( (int) r2d.getX(), (int) r2d.getY(), (int) r2d.getWidth(),
            (int) r2d.getHeight() );
        // Rows are looked up at x = 1, so only the clip's top and bottom edges decide the range. A
        // bottom edge past the last row falls back to the final row, and a top edge with no row
        // means there is nothing to draw.
        int firstRow = treeTable.getRowForPath( treeTable.getPathForLocation( 1, clip.y ) );
        int lastRow = treeTable.getRowForPath( treeTable.getPathForLocation( 1, clip.y + clip.height ) );
        if( lastRow == -1 )
            lastRow = treeTable.getRowCount() - 1;
        if( firstRow == -1 )
            return;
        int rh = treeTable.getRowHeight();
        final TreeTableManager treeTableManager =
            treeTable.getTreeTableChart().getArea().getChartArea().getTreeTableManager();
        // A tree row may be split into stacked sub-rows, one per entry of the resource sheet's
        // work or cost data list, depending on which chart manager is active. Any other manager
        // keeps a single sub-row.
        int workRowsNumber = 1;
        if( treeTableManager instanceof WorkTreeTableManager )
        {
            workRowsNumber =
                ( (JResourceChart) treeTable.getTreeTableChart() ).getResourceSheetData().getWorkDataList()
                .size();
        }
        else if( treeTableManager instanceof CostTreeTableManager )
        {
            workRowsNumber =
                ( (JResourceChart) treeTable.getTreeTableChart() ).getResourceSheetData().getCostDataList()
                .size();
        }
       // The sub-row height is the row height divided evenly using integer division, with 18 px
       // used when the data list is empty to avoid dividing by zero. For example, rh = 36 with 2
       // work entries gives 18 px sub-rows.
       int rowChartHeight = workRowsNumber != 0 ? (int) rh / workRowsNumber : 18; 

        long visibleStartTime = currentTimeFrame.getStartDate().getTime();
        long visibleEndTime = currentTimeFrame.getEndDate().getTime();
        double startX = timeScaleManager.getX( visibleStartTime );
        double endX = timeScaleManager.getX( visibleEndTime );
        // Read through Swing's UIManager by its full name because the application's own UIManager
        // is imported. White is used when the look and feel has no such key.
        Color color = javax.swing.UIManager.getColor( "UIColorHighlighter.stripingBackground" );
        if( color == null )
        {
            color = Color.WHITE;
        }
        for( int i = firstRow; i < lastRow; i++ )
        {
            // Starting one pixel above the row top and stepping by the sub-row height puts each
            // line on the last pixel of its sub-row. With rh = 36 and 18 px sub-rows, row 2 gets
            // lines at y = 89 and y = 107.
            int y = i * rh - 1;
            for( int work = 0; work < workRowsNumber; work++ )
            {
                y += rowChartHeight;
                // On macOS the rows are striped with filled rectangles spanning the sub-row from y
                // - rowChartHeight down to y. Even tree rows take the highlighter colour and odd
                // rows stay white.
                if( SystemUtilities.isOSMac() ) 
                {
                    GraphicPrimitiveContainer.Rectangle rect = graphicPrimitiveContainer.createRectangle( startX, y-rowChartHeight, endX - startX,
                                rowChartHeight );
                    rect.setBackgroundColor( i % 2 == 0 ? color : Color.WHITE );
                }
                else
                {
                    createLine( startX, y, endX, y, false );
                }
            }
        }
    }
    
    /**
     * Rendering of vertical lines
     * @param currentTimeFrame TimeFrame
     * @param height int
     */
    protected void renderVerticalLines( TimeFrame currentTimeFrame, int height )
    {
        UIManager uiManager = UIManager.getInstance();
        // With the vertical grid setting off, no vertical lines are added at all, not even by the
        // base class.
        if( !uiManager.isShowVerticalGrid() )
            return;
        super.renderVerticalLines( currentTimeFrame, height );
    }
    
    /**
     * Gaps and shadows for Conventional scheme
     * @param currentTimeFrame TimeFrame
     * @param g Graphics
     * @param height int
     */
    protected void renderConventional( TimeFrame currentTimeFrame, Graphics g, int height )
    {
        super.renderConventional( currentTimeFrame, g, height );
        // The special-day rectangles are added after the base-class gaps and shadows, and the
        // calendaristic scheme below does the same.
        render( currentTimeFrame, g );
    }
    
    /**
     * Gaps and shadows for Calendaristic scheme
     * @param currentTimeFrame TimeFrame
     * @param g Graphics
     * @param height int
     */
    protected void renderCalendaristic( TimeFrame currentTimeFrame, Graphics g, int height )
    {
        super.renderCalendaristic( currentTimeFrame, g, height );
        render( currentTimeFrame, g );
    }
    
    /**
     * Adds one rectangle per special day for each non-empty human resource in the clipped rows.
     * Assignment rows and resources that are not human resources get nothing.
     */
    private void render( TimeFrame timeFrame, Graphics g )
    {
        Rectangle2D r2d = g.getClip().getBounds2D();
        Rectangle clip = new Rectangle( (int) r2d.getX(), (int) r2d.getY(), (int) r2d.getWidth(),
            (int) r2d.getHeight() );
        int rh = treeTable.getRowHeight();
        int firstRow = treeTable.getRowForPath( treeTable.getPathForLocation( 1, clip.y ) );
        int lastRow = treeTable.getRowForPath( treeTable.getPathForLocation( 1, clip.y + clip.height ) );
        // When the bottom edge lies past the last row, drawing continues to the last row.
        if( lastRow == -1 )
            lastRow = treeTable.getRowCount() - 1;
        if( firstRow == -1 )
            return;
        for( int j = firstRow; j <= lastRow; j++ )
        {
            TreePath treePath = treeTable.getPathForRow( j );
            Object node = treePath.getLastPathComponent();
            if( node instanceof Assignment )
            {
                // assignment rows are skipped
            }
            else if( node instanceof Resource )
            {
                Resource resource = (Resource) node;
                if( !resource.isEmpty() && resource instanceof HumanResource )
                {
                    HumanResource human = (HumanResource) resource;
                    //draw exceptions
                    ResourceCalendarManager specialCalendar =
                        ( (HumanResource) human ).getSpecialCalendar();
                    // Each entry is a special day of the resource's own calendar, drawn as one
                    // whole calendar day using the inherited calendar field.
                    Collection specialDays = specialCalendar.getResourcePatternList();
                    for( Iterator iter = specialDays.iterator(); iter.hasNext(); )
                    {
                        CalendarManager.SpecialDay specialDay =
                            (CalendarManager.SpecialDay) iter.next();
                        
                        calendar.setTime( specialDay.getDate().getTime() );
                        double barStartTime = calendar.getTimeInMillis();
                        // The bar ends exactly one day after the special day's date, so a day
                        // starting at time T spans getX(T) to getX(T + 1 day).
                        calendar.add( Calendar.DAY_OF_MONTH, 1 );
                        double barEndTime = calendar.getTimeInMillis();
                        double leftBarOffset = timeScaleManager.getX( (long) barStartTime );
                        double rightBarOffset = timeScaleManager.getX( (long) barEndTime );
                        // The rectangle starts at the row top, is one pixel wider than the day so
                        // neighbouring days meet, and is one pixel shorter than the row. For
                        // example, row 3 with rh = 20 gives y = 60 and a height of 19.
                        int rectangleVOffset = j * rh;
                        GraphicPrimitiveContainer.Rectangle rectangle =
                            graphicPrimitiveContainer.createRectangle( leftBarOffset, rectangleVOffset,
                                rightBarOffset - leftBarOffset + 1, rh - 1, true );
                        rectangle.setStyle( PrimitiveStyle.EXCEPTION );
                        // Setting the special day as the model object links the rectangle back to
                        // the exception it shows.
                        rectangle.setModelObject( specialDay );
                    }
                }
            }
        }
    }
}
