/*
 * Renders the cost column area of a task tree table: for each visible row and each bottom-scale
 * time unit it places a text primitive showing the task's cost for that interval. render clears
 * graphicPrimitiveContainer, works out the visible rows from the clip, and takes the unit
 * boundaries from the bottom renderer. It then calls displayCost, which formats and clips the
 * text. The shared FontMetrics field is set at the start of render, so displayCost depends on
 * render having run first.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.treetablechart.JTaskSheetTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;
import com.raltalin.util.Utils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * The Task cost tree table manager class, implementation of abstract class {@link TreeTableManager} that
 * displays cost for tasks.
 */
public class TaskCostTreeTableManager extends TreeTableManager {

    /**
     * Set at the start of each render call and read by displayCost when measuring and clipping
     * text.
     */
    private FontMetrics fm;

    /**
     * Constructs an instance from the given task sheet and the time scale manager.
     * 
     * @param taskTree
     *            task sheet that will be managed by new instance of {@link TaskCostTreeTableManager}
     * @param scaleManager
     *            TimeScaleManager that stores current scales to be displayed
     */
    public TaskCostTreeTableManager( JTaskSheetTreeTable taskTree, TimeScaleManager scaleManager ) {
        super( taskTree, scaleManager );
    }

    /**
     * Formats the cost with the project's currency unit and clips it to the bottom unit size minus
     * 5 pixels, not to x2 - x1. When clipping, it starts from the width of "..." and adds one
     * character at a time until the limit is passed. For example, with a limit of 35, "..." 12 px
     * wide and characters 7 px wide, the sums are 19, 26, 33, then 40, so three characters plus
     * "..." are kept.
     */
    private void displayCost( Task task, double cost, double x1, double y1, double x2, double y2, Color color ) {
        String text = Utils.formatCost( cost, task.getProjectTask().getCurrencyUnit() );
        int stringWidth = fm.stringWidth( text );
        if ( stringWidth > timeScaleManager.getCurrentBottomUnitSize() - 5 ) {
            String clipString = "..."; //$NON-NLS-1$
            int totalWidth = fm.stringWidth( clipString );
            int nChars = 0;
            for ( int i = 0; i < text.length(); i++ ) {
                totalWidth += fm.charWidth( text.charAt( i ) );
                if ( totalWidth > ( timeScaleManager.getCurrentBottomUnitSize() - 5 ) ) {
                    break;
                }
                nChars++;
            }
            text = text.substring( 0, nChars ) + clipString;
        }
        // Moves the text box 3 pixels right and raises its bottom edge by 5 pixels inside the
        // cell.
        x1 += 3;
        y2 -= 5;
        // The text is only added to graphicPrimitiveContainer; nothing is drawn on a Graphics
        // object here.
        GraphicPrimitiveContainer.Text t = graphicPrimitiveContainer.createText( x1, y1, x2, y2, text );
        t.setStyle( PrimitiveStyle.TREETABLE_TEXT );
        t.setForegroundColor( color );
    }

    @Override
    protected void render( TimeFrame timeFrame, Graphics g ) {
        // The font metrics come from the tree table's own Graphics, not from the g passed in.
        fm = treeTable.getGraphics().getFontMetrics();

        final Rectangle2D r = g.getClip().getBounds2D();
        // The clip bounds are truncated to whole pixels before rows are looked up.
        final Rectangle clip = new Rectangle( (int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight() );

        double x1;
        double x2;
        int y1;
        int y2;

        // Clearing first means each render holds only the primitives for the current clip and time
        // frame.
        graphicPrimitiveContainer.clear();
        final int rowHeight = treeTable.getRowHeight();
        // Probes at x = 1, the clip's top edge; a row of -1 means no row lies at that point.
        final int firstRow = treeTable.getRowForPath( treeTable.getPathForLocation( 1, clip.y ) );

        int lastRow = treeTable.getRowForPath( treeTable.getPathForLocation( 1, clip.y + clip.height ) );

        // A clip that reaches past the last row yields -1, so everything down to the final row is
        // rendered.
        if ( lastRow == -1 ) {
            lastRow = treeTable.getRowCount() - 1;
        }
        // This check comes after the lastRow fallback; with no row at the top of the clip, nothing
        // is added at all.
        if ( firstRow == -1 ) {
            return;
        }

        // n boundary dates give n - 1 unit columns. With fewer than two dates the loop below does
        // not run.
        List<Date> dates = timeScaleManager.getCurrentScaleCombination().getBottomRenderer()
            .getExtendedTimeUnits( timeFrame );

        for ( int i = 0; i < dates.size() - 1; i++ ) {

            x1 = timeScaleManager.getX( dates.get( i ).getTime() );
            x2 = timeScaleManager.getX( dates.get( i + 1 ).getTime() );

            int minWidth = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getMinWidth();
            // unitWidth always measures the first unit, dates 0 to 1, so it matters only for the i
            // == 0 test. For example, with minWidth 40 and unitWidth 25, column 0 is skipped.
            double unitWidth = timeScaleManager.convertMilisToPixels( ( dates.get( 1 ).getTime() - dates.get( 0 )
                .getTime() ) );
            if ( i != 0 || !( minWidth > unitWidth ) ) { // when not odd
                // first unit (ex.
                // February in
                // Year/March
                // When zooming)
                for ( int j = firstRow; j <= lastRow; j++ ) {
                    final TreePath path = treeTable.getPathForRow( j );
                    // Every tree node is assumed to be a Task, because the cast is made without a
                    // check.
                    final Task task = (Task) path.getLastPathComponent();
                    y1 = j * rowHeight;
                    y2 = ( j + 1 ) * rowHeight;
                    if ( task.isEmpty() || task.isExternal() ) {
                        continue;
                    }
                    if ( task.isMilestone() ) {
                        Date startDate = task.getStartDate();
                        // A milestone is shown only in the column whose half-open interval [dates
                        // i, dates i+1) contains its start date. A start date exactly on a
                        // boundary belongs to the later column, and a zero cost is still shown.
                        if ( !startDate.before( dates.get( i ) ) && startDate.before( dates.get( i + 1 ) ) ) {
                            double cost = task.getCost( dates.get( i ), dates.get( i + 1 ) );
                            displayCost( task, cost, x1, y1, x2, y2, Color.BLACK );
                        }
                    } else {
                        double cost;
                        cost = task.getCost( dates.get( i ), dates.get( i + 1 ) ); // cost
                                                                                   // returned
                                                                                   // is
                                                                                   // currency
                        boolean display = false;
                        // For other tasks, a cost of zero is still shown if the task has working
                        // time in the interval; otherwise the cell is left empty.
                        if ( cost != 0 ) {
                            display = true;
                        } else {
                            if ( task.getWorkingDuration( dates.get( i ), dates.get( i + 1 ) ) != 0 ) {
                                display = true;
                            }
                        }
                        if ( display ) {
                            displayCost( task, cost, x1, y1, x2, y2, Color.BLACK );
                        }
                    }
                }
            }
        }

    }

}
