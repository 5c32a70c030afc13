/*
 * Builds the team planner bars from scratch on every render. The clip is mapped to visible rows;
 * an assignment row draws its own task, and a resource row draws every non-empty task among its
 * assignments. Each task becomes a compound of a full bar, a completion bar and a name label, and
 * both rectangles carry the task as their model object. Bar dates are snapped to day boundaries by
 * getConventionalDate using one shared calendar, which setProject rebuilds in the company's time
 * zone. Hit tests delegate to the container filled by the last render.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.treetablechart.JResourceTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.CompoundPrimitive;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.swing.tree.TreePath;

/**
 * Chart "Team Planner" manager
 * @see TreeTableManager
 * @see CompoundPrimitive
 */
public class TeamTreeTableManager
    extends TreeTableManager
{
    /**
     * Pixel inset applied above and below bars on resource rows, making those bars 4 px shorter
     * than the row.
     */
    private static final double TOP_OFFSET = 2;
    /**
     * Scratch calendar reused by every getConventionalDate call. setProject replaces it with one
     * in the company's time zone, so day boundaries follow that zone.
     */
    private Calendar calendar = Calendar.getInstance();
    
    /**
     * Constructor with parameters
     * @param treeTable JResourceTreeTable
     * @param timeScaleManager TimeScaleManager
     */
    public TeamTreeTableManager( JResourceTreeTable treeTable, TimeScaleManager timeScaleManager )
    {
        super( treeTable, timeScaleManager );
    }
    
    /**
     * Sets current project
     * @param project Task
     * @see Task
     */
    public void setProject( Task project )
    {
        super.setProject( project );
        // The project must have a company, because the time zone is read from it.
        calendar = Calendar.getInstance( project.getCompany().getTimeZone() );
    }
    
    /**
     * Transforms the date to the conventional value
     * @param date long
     * @param start boolean
     * @param calendarManager CalendarManager
     * @return long
     * @see CalendarManager
     */
    private long getConventionalDate( long date, boolean start, CalendarManager calendarManager )
    {
        // A date is snapped to the day boundary when calendarManager reports zero duration between
        // the two: a start moves back to that day's 00:00 and an end moves forward to the next
        // 00:00. Otherwise the date is returned unchanged.
        calendar.setTimeInMillis( date );
        CalendarManager.setToDayStartTime( calendar );
        long conventionalDate;
        long workingDuration;
        if( start )
        {
            conventionalDate = calendar.getTimeInMillis();
            // For a start, the duration is measured from midnight up to the date. A start at 08:00
            // with zero duration reported since midnight becomes 00:00 of that day.
            workingDuration = calendarManager.getDuration( new Date( conventionalDate ), new Date( date ), true );
        }
        else
        {
            // For an end, the next midnight is the candidate. An end at 17:00 with zero duration
            // reported until 00:00 becomes the next day's 00:00, so the bar fills the whole day.
            calendar.add( Calendar.DAY_OF_MONTH, 1 );
            conventionalDate = calendar.getTimeInMillis();
            workingDuration = calendarManager.getDuration( new Date( date ), new Date( conventionalDate ), true );
        }
        if( workingDuration == 0 )
        {
            date = conventionalDate;
        }
        return date;
    }
    
    /**
     * Rendering Team planner
     * @param timeFrame TimeFrame
     * @param g Graphics
     */
    protected void render( TimeFrame timeFrame, Graphics g )
    {
        Rectangle2D r2d = g.getClip().getBounds2D();
        Rectangle clip = new Rectangle( (int) r2d.getX(), (int) r2d.getY(), (int) r2d.getWidth(),
            (int) r2d.getHeight() );
        // Clearing first means the container holds only the bars from this render, which is all
        // that later hit tests will find.
        graphicPrimitiveContainer.clear();
        // This flag is set to true and not changed here, so every bar below has its dates snapped.
        boolean conventional = true;
        
        int rh = treeTable.getRowHeight();
        // Visible rows come from the clip's top and bottom edges probed at x = 1. A missing bottom
        // row falls back to the last row, and a missing top row ends rendering.
        int firstRow = treeTable.getRowForPath( treeTable.getPathForLocation( 1, clip.y ) );
        int lastRow = treeTable.getRowForPath( treeTable.getPathForLocation( 1, clip.y + clip.height ) );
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
                Assignment assignment = (Assignment) node;
                Task task = assignment.getTask();
                if( !task.isEmpty() )
                {
                    int rectangleHeight = rh;
                    double barStartTime = task.getStartDate().getTime();
                    double barEndTime = task.getEndDate().getTime();
                    double barCompletionEndTime = task.getCompletionDate().getTime();
                    CalendarManager calendarManager = task.getSpecialCalendar();
                    if( conventional )
                    {
                        barStartTime =
                            getConventionalDate( (long) barStartTime, true, calendarManager );
                        barEndTime = getConventionalDate( (long) barEndTime, false, calendarManager );
                        // With zero completion, the completion bar ends where the bar starts and
                        // so has zero width. Otherwise its end is snapped like the task end.
                        if( task.getCompletion() == 0 )
                        {
                            barCompletionEndTime = barStartTime;
                        }
                        else
                        {
                            barCompletionEndTime =
                                getConventionalDate( (long) barCompletionEndTime, false,
                                    calendarManager );
                        }
                    }
                    double leftBarOffset = timeScaleManager.getX( (long) barStartTime );
                    double rightBarOffset = timeScaleManager.getX( (long) barEndTime );
                    double rightCompletionOffset = timeScaleManager.getX( (long) barCompletionEndTime );
                    // On assignment rows the bar starts one pixel above the row top and is a full
                    // row high.
                    int rectangleVOffset = j * rh - 1;
                    // The bar, its completion overlay and its label are grouped into one compound,
                    // and the compound is registered in the container only after all three parts
                    // are added.
                    CompoundPrimitive compoundPrimitive = new CompoundPrimitive();
                    GraphicPrimitiveContainer.Rectangle rectangle =
                        graphicPrimitiveContainer.createRectangle( leftBarOffset, rectangleVOffset,
                            rightBarOffset - leftBarOffset, rectangleHeight, true );
                    compoundPrimitive.addPrimitive( rectangle );
                    GraphicPrimitiveContainer.Rectangle completionRectangle =
                        graphicPrimitiveContainer.createRectangle( leftBarOffset, rectangleVOffset,
                            rightCompletionOffset - leftBarOffset, rectangleHeight, true );
                    completionRectangle.setModelObject( task );
                    compoundPrimitive.addPrimitive( completionRectangle );
                    completionRectangle.setStyle( PrimitiveStyle.TEAM_PLANNER_COMPLETION );
                    rectangle.setStyle( PrimitiveStyle.TEAM_PLANNER );
                    rectangle.setModelObject( task );
                    // The semicolon appended after the name is removed again, so the label text is
                    // just the task name.
                    StringBuffer appendedLine = new StringBuffer();
                    appendedLine.append( task.getName() + ";" );
                    if( appendedLine.length() != 0 )
                    {
                        appendedLine.deleteCharAt( appendedLine.length() - 1 );
                    }
                    // The label's right extent is the measured bounds of that text in the current
                    // font. The text starts 5 px right of the bar start and spans row j to row j +
                    // 1.
                    double maxx =
                        g.getFontMetrics().getStringBounds( appendedLine.toString(), g ).getMaxX();
                    GraphicPrimitiveContainer.Text assignedResources =
                        graphicPrimitiveContainer.createText( leftBarOffset + 5.0, j * rh, maxx, ( j + 1 )
                            * rh, appendedLine.toString(), false );
                    assignedResources.setStyle( PrimitiveStyle.ASSIGNED_RESOURCES );
                    compoundPrimitive.addPrimitive( assignedResources );
                    graphicPrimitiveContainer.addCompoundPrimitive( compoundPrimitive );
                }
            }
            else if( node instanceof Resource )
            {
                Resource resource = (Resource) node;
                // A resource row overlays the bars of all its assignments' tasks within the same
                // row height.
                Collection resourceAssignments = resource.getAssignments();
                for( Iterator iterator = resourceAssignments.iterator(); iterator.hasNext(); )
                {
                    Assignment assignment = (Assignment) iterator.next();
                    Task task = assignment.getTask();
                    if( !task.isEmpty() )
                    {
                        // Resource-row bars are inset by TOP_OFFSET at top and bottom. For
                        // example, rh = 20 on row 3 puts the bar at y = 61 with a height of 16.
                        double rectangleHeight = rh - 2 * TOP_OFFSET;
                        double barStartTime = task.getStartDate().getTime();
                        double barEndTime = task.getEndDate().getTime();
                        double barCompletionEndTime = task.getCompletionDate().getTime();
                        CalendarManager calendarManager = task.getSpecialCalendar();
                        if( conventional )
                        {
                            barStartTime =
                                getConventionalDate( (long) barStartTime, true, calendarManager );
                            barEndTime = getConventionalDate( (long) barEndTime, false, calendarManager );
                            if( task.getCompletion() == 0 )
                            {
                                barCompletionEndTime = barStartTime;
                            }
                            else
                            {
                                barCompletionEndTime =
                                    getConventionalDate( (long) barCompletionEndTime, false,
                                        calendarManager );
                            }
                        }
                        double leftBarOffset = timeScaleManager.getX( (long) barStartTime );
                        double rightBarOffset = timeScaleManager.getX( (long) barEndTime );
                        double rightCompletionOffset = timeScaleManager.getX( (long) barCompletionEndTime );
                        double rectangleVOffset = j * rh - 1 + TOP_OFFSET;
                        CompoundPrimitive compoundPrimitive = new CompoundPrimitive();
                        GraphicPrimitiveContainer.Rectangle rectangle =
                            graphicPrimitiveContainer.createRectangle( leftBarOffset, rectangleVOffset,
                                rightBarOffset - leftBarOffset, rectangleHeight, true );
                        compoundPrimitive.addPrimitive( rectangle );
                        // On resource rows the completion part comes from
                        // createRectangleArrayPart, not the plain createRectangle used on
                        // assignment rows.
                        GraphicPrimitiveContainer.Rectangle rectangle2 =
                            graphicPrimitiveContainer.createRectangleArrayPart( leftBarOffset,
                                rectangleVOffset, rightCompletionOffset - leftBarOffset, rectangleHeight,
                                true, 0 );
                        rectangle2.setModelObject( task );
                        rectangle2.setStyle( PrimitiveStyle.TEAM_PLANNER_COMPLETION );
                        rectangle.setStyle( PrimitiveStyle.TEAM_PLANNER );
                        rectangle.setModelObject( task );
                        compoundPrimitive.addPrimitive( rectangle2 );
                        StringBuffer appendedLine = new StringBuffer();
                        appendedLine.append( task.getName() + ";" );
                        if( appendedLine.length() != 0 )
                        {
                            appendedLine.deleteCharAt( appendedLine.length() - 1 );
                        }
                        double maxx =
                            g.getFontMetrics().getStringBounds( appendedLine.toString(), g ).getMaxX();
                        GraphicPrimitiveContainer.Text textToDisplay =
                            graphicPrimitiveContainer.createText( leftBarOffset + 5.0, j * rh, maxx, ( j + 1 )
                                * rh, appendedLine.toString(), false );
                        textToDisplay.setStyle( PrimitiveStyle.ASSIGNED_RESOURCES );
                        compoundPrimitive.addPrimitive( textToDisplay );
                        graphicPrimitiveContainer.addCompoundPrimitive( compoundPrimitive );
                    }
                }
            }
        }
    }

    /**
     * Gets the selectable primitive at (x, y), within the given tolerances, that has the given
     * style.
     */
    public GraphicPrimitiveContainer.GraphicPrimitive getSelectablePrimitive( int x, int xTolerance, int y, int yTolerance,
        PrimitiveStyle style )
    {
        // Searches only what the most recent render placed in the container, filtered by the given
        // style.
        return graphicPrimitiveContainer.getSelectablePrimitive( x, xTolerance, y, yTolerance, style );
    }
}
