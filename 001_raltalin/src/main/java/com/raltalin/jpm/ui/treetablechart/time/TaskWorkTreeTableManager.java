/*
 * Renders the work column area of a task tree table: for each visible row and each bottom-scale
 * time unit it places a text primitive with the task's work for that interval, given in hours.
 * render clears graphicPrimitiveContainer, finds the visible rows from the clip, and takes the
 * unit boundaries from the bottom renderer. It then calls displayWork to format, clip and place
 * the text. The FontMetrics field is set by render and read by displayWork, so displayWork depends
 * on render having run first.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.treetablechart.JTaskSheetTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * The Task work tree table manager class implementation of abstract class {@link TreeTableManager} that
 * displays work for tasks.
 */
public class TaskWorkTreeTableManager extends TreeTableManager {

    /**
     * Set at the start of each render call and read by displayWork when measuring and clipping
     * text.
     */
    private FontMetrics fm;

    /**
     * Constructs an instance from the given task sheet and the time scale manager.
     * 
     * @param taskTree
     *            task sheet that will be managed by new instance of {@link TaskWorkTreeTableManager}
     * @param scaleManager
     *            TimeScaleManager that stores current scales to be displayed
     */
    public TaskWorkTreeTableManager( JTaskSheetTreeTable taskTree, TimeScaleManager scaleManager ) {
        super( taskTree, scaleManager );
    }

    private void displayWork( long work, double x1, double y1, double x2, double y2, Color color ) {
        Formatter formatter = new Formatter();
        // Divides work by the project's duration for "h" and formats the result with grouping and
        // two decimals in the default locale. For example, if getDuration("h") returned 60 and
        // work were 90, the text would be "1.50h".
        formatter.format( "%,.2f", work / ( (double) treeTable.getProject().getDurationManager().getDuration( "h" ) ) ); //$NON-NLS-1$//$NON-NLS-2$
        String text = formatter.toString() + "h"; //$NON-NLS-1$
        formatter.close();
        int stringWidth = fm.stringWidth( text );
        // The clip limit is the bottom unit size minus 5 pixels; characters are added after the
        // width of "..." until the limit is passed, and the rest is replaced by "...".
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
        GraphicPrimitiveContainer.Text t = graphicPrimitiveContainer.createText( x1, y1, x2, y2, text );
        t.setStyle( PrimitiveStyle.TREETABLE_TEXT );
        t.setForegroundColor( color );
    }

    @Override
    protected void render( TimeFrame timeFrame, Graphics g ) {
        // The font metrics come from the tree table's own Graphics, not from the g passed in.
        fm = treeTable.getGraphics().getFontMetrics();

        final Rectangle2D r = g.getClip().getBounds2D();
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
        // With no row at the top of the clip, the method returns before adding any primitive.
        if ( firstRow == -1 ) {
            return;
        }

        List<Date> dates = timeScaleManager.getCurrentScaleCombination().getBottomRenderer()
            .getExtendedTimeUnits( timeFrame );

        for ( int i = 0; i < dates.size() - 1; i++ ) {

            x1 = timeScaleManager.getX( dates.get( i ).getTime() );
            x2 = timeScaleManager.getX( dates.get( i + 1 ).getTime() );

            int minWidth = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getMinWidth();
            // unitWidth always measures the first unit, so it decides only whether column 0 is
            // skipped when narrower than the renderer's minimum width.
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

                    long work;

                    if ( task.isEmpty() || task.isExternal() ) {
                        continue;
                    }
                    if ( task.isMilestone() ) {
                        Date startDate = task.getStartDate();
                        // A milestone's work is shown only in the column whose half-open interval
                        // [dates i, dates i+1) contains its start date, even if that work is zero.
                        if ( !startDate.before( dates.get( i ) ) && startDate.before( dates.get( i + 1 ) ) ) {
                            work = task.getWork( dates.get( i ), dates.get( i + 1 ) );
                            displayWork( work, x1, y1, x2, y2, Color.BLACK );
                        }
                    } else {
                        long duration;
                        duration = task.getWorkingDuration( dates.get( i ), dates.get( i + 1 ) );
                        // For other tasks, work is fetched and shown only when the working
                        // duration in the interval is nonzero, so intervals with no working time
                        // stay empty.
                        if ( duration != 0 ) {
                            work = task.getWork( dates.get( i ), dates.get( i + 1 ) );
                            displayWork( work, x1, y1, x2, y2, Color.BLACK );

                        }
                    }
                }
            }
        }

    }

}
