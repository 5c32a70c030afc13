/*
 * Draws a scrollable time chart next to a tree table, with its rows lined up with the table's
 * rows, and answers tooltips for whatever lies under the pointer. The constructor gets the
 * tree-table manager, background manager and mouse dispatcher from factory methods that subclasses
 * implement. The time scale manager and painter arrive later through setters, and painting,
 * sizing, scrolling and wheel zoom all dereference them. Each paint draws the background first,
 * then the tree-table manager's content, then the overlay of the current mouse interaction. Two
 * inner actions switch the calendaristic view and zoom the scale so that the whole project fits.
 */
package com.raltalin.jpm.ui.treetablechart;

import static com.raltalin.jpm.i18n.I18nTexts.I18N_RP;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DependencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.constraint.ASAP;
import com.raltalin.jpm.core.constraint.ConstraintManager;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.util.CompletionFormat;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.Painter;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;
import com.raltalin.jpm.ui.treetablechart.mouse.ChartArea;
import com.raltalin.jpm.ui.treetablechart.mouse.MouseDispatcher;
import com.raltalin.jpm.ui.treetablechart.mouse.MouseInteraction;
import com.raltalin.jpm.ui.treetablechart.time.BackgroundManager;
import com.raltalin.jpm.ui.treetablechart.time.GanttTreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.ResourceBackgroundManager;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.TreeTableManager;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.undo.UndoManager;

public abstract class JChartArea extends JPanel implements Scrollable
{

    private static final long serialVersionUID = 1L;

    protected JTreeTable treeTable;
    protected JTreeTableChart treeTableChart;

    protected Task project;
    protected Painter painter;

    protected TimeScaleManager timeScaleManager;

    protected UndoHandler undoHandler;

    protected TreeTableManager treeTableManager;
    protected BackgroundManager backgroundManager;
    protected MouseDispatcher mouseDispatcher;

    protected CalendaristicAction calendaristicAction;
    protected FitToPageAction fitToPageAction;

    /**
     * Time in epoch milliseconds before which the blank-area hint stays hidden and
     * getToolTipLocation returns null, which lets Swing place the tooltip itself.
     */
    long allowTooltipShowTime;

    /**
     * Set by getToolTipText(int, int): false when the last hit-test found a primitive, true when
     * it fell back to the generic hint.
     */
    boolean whiteSpaceArea = true;

    /**
     * Delay in milliseconds before the blank-area hint may reappear after the pointer leaves a
     * primitive.
     */
    final static long tooltipRearm = 2000;

    public JChartArea(final JTreeTableChart treeTableChart, final JTreeTable treeTable)
    {
        this.treeTable = treeTable;
        this.treeTableChart = treeTableChart;

        setBackground(Color.WHITE);

        setToolTipText(""); // force tooltip for JChartArea registration

        setAutoscrolls(true);

        // These factory calls run inside the superclass constructor, so a subclass override runs
        // before that subclass's own field initializers have run.
        treeTableManager = createTreeTableManager();
        backgroundManager = createBackgroundManager();
        
        // CalendaristicAction reads backgroundManager.isCalendaristic() in its constructor, so it
        // must be created after createBackgroundManager().
        calendaristicAction = new CalendaristicAction();
        fitToPageAction = new FitToPageAction();

        // One dispatcher gets both motion events and click events, so drags and clicks go through
        // the same interaction handling.
        mouseDispatcher = createMouseDispatcher();
        addMouseMotionListener(mouseDispatcher);
        addMouseListener(mouseDispatcher);

        addMouseWheelListener(new MouseWheelListener()
        {
            public void mouseWheelMoved(MouseWheelEvent e)
            {
                // if OS==Mac && e.isCommandDown() ||
                // OS!=Mac && control is hold then
                if ((SystemUtilities.isOSMac() && e.isMetaDown()) || (!SystemUtilities.isOSMac() && e.isControlDown()))
                {
                    // A positive rotation zooms out and a negative one zooms in; a rotation of
                    // zero does nothing. A null timeScaleManager here fails, because it is only
                    // assigned through setTimeScaleManager.
                    if (e.getWheelRotation() > 0)
                        timeScaleManager.zoomOut();
                    else if (e.getWheelRotation() < 0)
                        timeScaleManager.zoomIn();
                }
                else
                {
                    final MouseWheelEvent mouseWheelEvent = e;
                    // Without the modifier key, the wheel event is rebuilt for the tree table with
                    // x set to 0 and the same y, so the table handles the scroll.
                    treeTable.dispatchEvent(new MouseWheelEvent(JChartArea.this.treeTable, mouseWheelEvent.getID(),
                            mouseWheelEvent.getWhen(), mouseWheelEvent.getModifiers(), 0, mouseWheelEvent.getY(),
                            mouseWheelEvent.getClickCount(), mouseWheelEvent.isPopupTrigger(),
                            mouseWheelEvent.getScrollType(), mouseWheelEvent.getScrollAmount(),
                            mouseWheelEvent.getWheelRotation()));
                }
            }
        });
    }

    /**
     * Builds an HTML tooltip listing the task's name, start, end, duration, completion and
     * constraint type, plus the constraint date when there is one.
     */
    private String getTaskToolTipText(Task task)
    {
        StringBuffer sb = new StringBuffer();

        sb.append("<html>" + I18N_RP.getString("task.name") + ": ");
        sb.append(task.getName());
        sb.append("<br>" + I18N_RP.getString("task.startDate") + ": ");
        // The date pattern is read from UIManager on every call, so a change to the format shows
        // up in the next tooltip.
        DateFormat df = new SimpleDateFormat(UIManager.getInstance().getDateFormat());

        sb.append(df.format(task.getStartDate()));
        sb.append("<br>" + I18N_RP.getString("task.endDate") + ": ");
        sb.append(df.format(task.getEndDate()));
        sb.append("<br>" + I18N_RP.getString("task.duration") + ": ");
        Double durationMilis = (double) task.getDuration();
        final String unit = (String) task.getDurationUnit();
        // Divides the stored duration by the size of one unit, as given by the project task's
        // duration manager, to express the duration in that unit.
        Double doubleRes = durationMilis / ((Task) task.getProjectTask()).getDurationManager().getDuration(unit);
        Formatter formatter = new Formatter();
        // A whole result is printed without decimals and any other result with one decimal. With a
        // unit size of 8, a duration of 36 shows "4.5" and a duration of 32 shows "4".
        if (doubleRes - doubleRes.longValue() != 0)
            formatter.format("%.1f", doubleRes);
        else
            formatter.format("%.0f", doubleRes);

        CompletionFormat completionFormat = new CompletionFormat();
        sb.append(formatter.toString());
        // The unit text is appended straight after the number, with no space.
        sb.append(unit);
        sb.append("<br>" + I18N_RP.getString("task.completion") + ": ");
        sb.append(completionFormat.format(task.getCompletion()));
        sb.append("<br>" + I18N_RP.getString("task.constraintType") + ": ");
        sb.append(ConstraintManager.getConstraintType(task.getConstraint()));
        // The date line is added for every constraint except ASAP.
        if (!(task.getConstraint() instanceof ASAP))
        {
            sb.append("<br>" + I18N_RP.getString("task.constraintDate") + ": ");
            sb.append(df.format(task.getConstraint().getDate()));
        }
        sb.append("</html>");

        return sb.toString();
    }

    /**
     * Builds an HTML tooltip with the dependency type, its predecessor and successor (through
     * StringBuffer.append(Object), so their toString), and the lag as a delay divided by one unit
     * of the successor's project duration manager.
     */
    private String getDependencyToolTipText(Dependency dependency)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<html>" + I18N_RP.getString("dependency.type") + ": ");
        sb.append(DependencyManager.getDependencyType(dependency));
        sb.append("<br>" + I18N_RP.getString("dependency.predecessor") + ": ");
        sb.append(dependency.getPredecessor());
        sb.append("<br>" + I18N_RP.getString("dependency.successor") + ": ");
        sb.append(dependency.getSuccessor());
        sb.append("<br>" + I18N_RP.getString("dependency.lag") + ": ");
        final String unit = (String) dependency.getUnit();
        sb.append(dependency.getTaskDelay()
                / ((Task) dependency.getSuccessor().getProjectTask()).getDurationManager().getDuration(unit) + unit);

        sb.append("</html>");
        return sb.toString();
    }

    @Override
    public Point getToolTipLocation(MouseEvent event)
    {
        // Until the rearm time has passed, null leaves placement to Swing; after that, the tooltip
        // sits 14 px right of and 14 px below the pointer.
        if (System.currentTimeMillis() < allowTooltipShowTime)
            return null;
        return new Point(event.getX() + 14, event.getY() + 14);
    }

    @Override
    public String getToolTipText(MouseEvent event)
    {
        // Saves the previous state so that a move from a primitive onto blank space can be
        // detected once the hit-test below has updated whiteSpaceArea.
        boolean oldWhiteSpaceArea = whiteSpaceArea;
        String tooltip = getToolTipText(event.getX(), event.getY());
        // On that move the hint is held back for tooltipRearm. Example: the pointer leaves a task
        // bar at t=10000, so allowTooltipShowTime becomes 12000 and the hint returns null until
        // then.
        if (whiteSpaceArea & !oldWhiteSpaceArea)
        {
            allowTooltipShowTime = System.currentTimeMillis() + tooltipRearm;
            return null;
        }
        // While the pointer stays on blank space inside the delay, the hint stays hidden; tooltips
        // for primitives are returned at once.
        if (whiteSpaceArea && System.currentTimeMillis() < allowTooltipShowTime)
            return null;
        return tooltip;
    }

    /**
     * Hit-tests layer 2 at the point and returns the text for the first match. In the Gantt case
     * the order is milestone, completion bar, task, split part, supertask, project, then
     * dependency, so a milestone wins over a task drawn at the same place. whiteSpaceArea is
     * cleared first and set again only where the generic hint is returned.
     */
    public String getToolTipText(int x, int y)
    {
        // whiteSpaceArea has to be set to true if you want to show long
        // whiteSpaceArea tooltip
        whiteSpaceArea = false;
        if (treeTableManager instanceof GanttTreeTableManager)
        {
            int layer = 2;
            final int tableItemId = 0;
            GanttTreeTableManager gttm = (GanttTreeTableManager) treeTableManager;
            GraphicPrimitiveContainer.GraphicPrimitive prim;
            prim = gttm.getSelectablePrimitive(x, layer, y, tableItemId, PrimitiveStyle.MILESTONE);
            if (prim != null)
            {
                // Every task-like style is read as a Rectangle primitive whose model object is a
                // Task.
                Task task = (Task) ((GraphicPrimitiveContainer.Rectangle) prim).getModelObject();
                return getTaskToolTipText(task);
            }
            else
            {
                prim = gttm.getSelectablePrimitive(x, layer, y, tableItemId, PrimitiveStyle.TASK_COMPLETION);
                if (prim != null)
                {
                    Task task = (Task) ((GraphicPrimitiveContainer.Rectangle) prim).getModelObject();
                    return getTaskToolTipText(task);
                }
                prim = gttm.getSelectablePrimitive(x, layer, y, tableItemId, PrimitiveStyle.TASK);
                if (prim != null)
                {
                    Task task = (Task) ((GraphicPrimitiveContainer.Rectangle) prim).getModelObject();
                    return getTaskToolTipText(task);
                }
                else
                {
                    prim = gttm.getSelectablePrimitive(x, layer, y, tableItemId, PrimitiveStyle.SPLITTED_TASK_PART);
                    if (prim != null)
                    {
                        Task task = (Task) ((GraphicPrimitiveContainer.Rectangle) prim).getModelObject();
                        return getTaskToolTipText(task);
                    }
                    else
                    {
                        prim = gttm.getSelectablePrimitive(x, layer, y, tableItemId, PrimitiveStyle.SUPERTASK);
                        if (prim != null)
                        {
                            Task task = (Task) ((GraphicPrimitiveContainer.Rectangle) prim).getModelObject();
                            return getTaskToolTipText(task);
                        }
						else
						{
							prim = gttm.getSelectablePrimitive(x, layer, y, tableItemId, PrimitiveStyle.PROJECT);
							
							if (prim != null)
							{
								Task task = (Task) ((GraphicPrimitiveContainer.Rectangle) prim).getModelObject();
								
								return getTaskToolTipText(task);
							}
							else
							{
								// Dependencies are MultiLine primitives and are tested last, so a
								// box wins over a line that passes through it.
								prim = gttm.getSelectablePrimitive(x, layer, y, 0, PrimitiveStyle.DEPENDENCY);

								if (prim != null)
								{
									Dependency dep = (Dependency) ((GraphicPrimitiveContainer.MultiLine) prim).getModelObject();

									return getDependencyToolTipText(dep);
								}
								else
								{
                                                                    // Nothing was hit, so the platform's hint is
                                                                    // returned: ctrl-click on macOS and right-click
                                                                    // elsewhere.
                                                                    whiteSpaceArea=true;

                                                                    return SystemUtilities.isOSMac() ? I18N_RP
                                                                                    .getString("other.ctrlClickForOptions") : I18N_RP
                                                                                    .getString("other.rightClickForOptions");
                                                                     
                                                                }
							}
						}
                    }
                }
            }
        }
        else if (backgroundManager instanceof ResourceBackgroundManager)
        {
            // This branch is reached only when the tree-table manager is not a Gantt manager. In
            // it, only calendar exceptions give a tooltip: a working day pattern shows the
            // custom-program text and any other pattern shows the non-working-day text, and
            // whiteSpaceArea stays false.
            ResourceBackgroundManager br_mgr = (ResourceBackgroundManager) backgroundManager;

            GraphicPrimitiveContainer.GraphicPrimitive prim = br_mgr.getSelectablePrimitive(x, 2, y, 0,
                    PrimitiveStyle.EXCEPTION);

            if (prim != null)
            {
                CalendarManager.SpecialDay specialday = (CalendarManager.SpecialDay) ((GraphicPrimitiveContainer.Rectangle) prim)
                        .getModelObject();
                boolean isWorkingDay = specialday.getDayPattern().isWorking();

                String msg;

                if (isWorkingDay)
                    msg = I18N_RP.getString("calendar.customProgram");
                else
                    msg = I18N_RP.getString("calendar.nonworkingDay");

                return msg;
            }
            


        }

        // Reached when neither branch found a primitive, which includes managers of neither kind.
        whiteSpaceArea = true;

        return SystemUtilities.isOSMac() ? I18N_RP.getString("other.ctrlClickForOptions")
                : I18N_RP.getString("other.rightClickForOptions");
    }

    protected abstract TreeTableManager createTreeTableManager();

    protected abstract BackgroundManager createBackgroundManager();

    protected abstract MouseDispatcher createMouseDispatcher();

    public Task getProject()
    {
        return project;
    }

    /**
     * Hands the project to both managers, then replaces the undo listener on the chart area. The
     * previous handler is removed before the new one is added, so calling this again does not
     * leave two handlers registered.
     */
    public void setProject(Task prj, UndoManager undoManager)
    {
        this.project = prj;
        backgroundManager.setProject(prj);
        treeTableManager.setProject(prj);
        mouseDispatcher.getChartArea().removeUndoableEditListener(undoHandler);
        undoHandler = new UndoHandler(undoManager);
        mouseDispatcher.getChartArea().addUndoableEditListener(undoHandler);
    }

    public ChartArea getChartArea()
    {
        return mouseDispatcher.getChartArea();
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        // The super call fills the white background, and the painter is given this Graphics before
        // either manager draws with it.
        super.paintComponent(g);
        painter.setGraphics(g);

        int rowCount = treeTable.getRowCount();
        int rowHeight = treeTable.getRowHeight();
        int tableHeight = rowCount * rowHeight;
        int chartHeight = getHeight();
        // Uses the larger of the panel height and the total height of the rows. Example: 20 rows ×
        // 16 px = 320 against a 500 px panel gives 500, so the background still fills the visible
        // area.
        int height = chartHeight > tableHeight ? chartHeight : tableHeight;

        backgroundManager.paint(painter, g, height);



        // Drawn after the background so that task content covers the grid; the interaction
        // overlay, such as drag feedback, comes last.
        treeTableManager.paint(painter, g, height);


        MouseInteraction mouseInteraction = mouseDispatcher.getCurrentMouseInteraction();

        if (mouseInteraction != null)
            mouseInteraction.paint(g);

    }

    public JTreeTable getTreeTable()
    {
        return treeTable;
    }

    public TreeTableManager getTreeTableManager()
    {
        return treeTableManager;
    }

    public void setTreeTableManager(TreeTableManager treeTableManager)
    {
        // Only stores and repaints; the project and the scale reach a manager through setProject
        // and setTimeScaleManager.
        this.treeTableManager = treeTableManager;
        repaint();
    }

    public void setBackgroundManager(BackgroundManager backgroundManager)
    {
        this.backgroundManager = backgroundManager;
        repaint();
    }

    public JTreeTableChart getTreeTableChart()
    {
        return treeTableChart;
    }

    public CalendaristicAction getCalendaristicAction()
    {
        return calendaristicAction;
    }

    public FitToPageAction getFitToPageAction()
    {
        return fitToPageAction;
    }
    
    public void switchCalendaristicView()
    {
        calendaristicAction.switchCalendaristicView();
    }

    @Override
    public Dimension getPreferredSize()
    {
        // The width is the project span divided by the duration of one pixel, plus a 3200 px
        // margin. Example: a span of 864,000,000 ms at 3,600,000 ms per pixel gives 240 + 3200 =
        // 3440. The height follows the tree table so that rows align; with no project the size is
        // 3200 × 100.
        if (project != null)
            return new Dimension(
                    (int) ((project.getEndDate().getTime() - project.getStartDate().getTime()) / timeScaleManager
                            .getPixelDuration()) + 3200, treeTable.getPreferredSize().height);

        return new Dimension(3200, 100);
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        return getSize();
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        // Vertical steps come from the tree table so both scroll by rows; a horizontal block is 10
        // bottom-scale units and a horizontal unit is one.
        if (orientation == SwingConstants.VERTICAL)
            return treeTable.getScrollableBlockIncrement(visibleRect, orientation, direction);
        else
            return 10 * timeScaleManager.getCurrentBottomUnitSize();

    }

    public boolean getScrollableTracksViewportHeight()
    {
        return treeTable.getScrollableTracksViewportHeight();
    }

    public boolean getScrollableTracksViewportWidth()
    {
        // Returns false, so the width is not tied to the viewport and the horizontal range comes
        // from getPreferredSize.
        return false;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        if (orientation == SwingConstants.VERTICAL)
            return treeTable.getScrollableUnitIncrement(visibleRect, orientation, direction);
        else
            return timeScaleManager.getCurrentBottomUnitSize();

    }

    /**
     * Passes the scale to both managers, which the constructor has already created.
     */
    public void setTimeScaleManager(TimeScaleManager timeScaleManager)
    {
        this.timeScaleManager = timeScaleManager;
        backgroundManager.setTimeScaleManager(timeScaleManager);
        treeTableManager.setTimeScaleManager(timeScaleManager);
    }

    public TimeScaleManager getTimeScaleManager()
    {
        return timeScaleManager;
    }

    public void setPainter(Painter painter)
    {
        this.painter = painter;
    }

    public BackgroundManager getBackgroundManager()
    {
        return backgroundManager;
    }

    /**
     * The icon and description show the current mode: the round view with the days text when
     * calendaristic, otherwise the normal view.
     */
    public class CalendaristicAction extends AbstractAction
    {
        
		private static final long serialVersionUID = 1L;

		public CalendaristicAction()
        {
            if (backgroundManager.isCalendaristic())
            {
                this.putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/round_view.png")));
                this.putValue(SHORT_DESCRIPTION, I18N_RP.getString("other.daysView"));
            }
            else
            {
                this.putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/normal_view.png")));
                this.putValue(SHORT_DESCRIPTION, I18N_RP.getString("other.normalView"));
            }

        }

        /**
         * Flips the flag on the background and tree-table managers together so that they stay in
         * step, updates the icon to match, and repaints the whole panel.
         */
        public void switchCalendaristicView()
        {
        	
            if (backgroundManager.isCalendaristic())
            {
                this.putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/normal_view.png")));
                this.putValue(SHORT_DESCRIPTION, I18N_RP.getString("other.normalView"));
                backgroundManager.setCalendaristic(false);
                treeTableManager.setCalendaristic(false);
            }
            else
            {
                this.putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/round_view.png")));
                this.putValue(SHORT_DESCRIPTION, I18N_RP.getString("other.daysView"));
                backgroundManager.setCalendaristic(true);
                treeTableManager.setCalendaristic(true);
            }
            JChartArea.this.repaint();
        }

        public void actionPerformed(ActionEvent e)
        {
            switchCalendaristicView();
        }
    }

    public class FitToPageAction extends AbstractAction
    {
        
		private static final long serialVersionUID = 1L;

		public FitToPageAction()
        {
            this.putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/horizontalFit.png")));
            this.putValue(SHORT_DESCRIPTION, I18N_RP.getString("other.horizontalFit"));
        }

        public void actionPerformed(ActionEvent e)
        {

            // Project span in milliseconds; this action needs a project to have been set.
            long projectTime = (project.getEndDate().getTime() - project.getStartDate().getTime());

            Rectangle2D rect2d = getVisibleRect();

            Rectangle boundingRectangle = new Rectangle((int) rect2d.getX(), (int) rect2d.getY(), (int) rect2d
                    .getWidth(), (int) rect2d.getHeight());

            // Turns the left and right edges of the visible rectangle into a time frame and starts
            // scaling in zoom-in mode.
            scale(new TimeFrame(new Date(timeScaleManager.getMilis(boundingRectangle.x)), new Date(timeScaleManager
                    .getMilis(boundingRectangle.x + boundingRectangle.width))), projectTime, false);

            timeScaleManager.focusOnDate(project.getStartDate());
            // After focusing on the project start, the focus point's percentage of the visible
            // width is turned into pixels, less 10 px, and passed to shift. Example: 50% of an 800
            // px width gives 400 - 10 = 390.
            int focusPoint = (int) ((timeScaleManager.getFocusPointPercent() / 100.0) * getVisibleRect().getWidth());
            int shift = 10;
            focusPoint -= shift;

            timeScaleManager.shift(focusPoint);

            repaint();
        }

        /**
         * Changes the scale one level per recursive call. In zoom-in mode it zooms in until the
         * project no longer fits the visible frame, then zooms out once and switches to zoom-out
         * mode. In zoom-out mode it zooms out until the frame is at least as long as the project.
         * It stops early when canZoomIn or canZoomOut returns false, so it ends on the finest
         * level the checks reach at which the project fits.
         */
        private void scale(TimeFrame timeFrame, long projectTime, boolean zoomOut)
        {
            if (zoomOut)
            {
                long timeFrameTime = timeFrame.getEndDate().getTime() - timeFrame.getStartDate().getTime();
                if (projectTime > timeFrameTime)
                {
                    if (timeScaleManager.canZoomOut())
                    {
                        timeScaleManager.zoomOut();
                        // The frame is recomputed after every zoom because the pixel-to-time
                        // mapping has changed.
                        Rectangle2D rect2d = getVisibleRect();
                        Rectangle boundingRectangle = new Rectangle((int) rect2d.getX(), (int) rect2d.getY(),
                                (int) rect2d.getWidth(), (int) rect2d.getHeight());
                        scale(new TimeFrame(new Date(timeScaleManager.getMilis(boundingRectangle.x)), new Date(
                                timeScaleManager.getMilis(boundingRectangle.x + boundingRectangle.width))), projectTime,
                                true);
                    }
                }
            }
            else if (projectTime > timeFrame.getEndDate().getTime() - timeFrame.getStartDate().getTime())
            {
                if (timeScaleManager.canZoomOut())
                {
                    timeScaleManager.zoomOut();
                    Rectangle2D rect2d = getVisibleRect();
                    Rectangle boundingRectangle = new Rectangle((int) rect2d.getX(), (int) rect2d.getY(),
                            (int) rect2d.getWidth(), (int) rect2d.getHeight());
                    scale(new TimeFrame(new Date(timeScaleManager.getMilis(boundingRectangle.x)), new Date(
                            timeScaleManager.getMilis(boundingRectangle.x + boundingRectangle.width))), projectTime,
                            true);

                }
            }
            else
            {
                if (timeScaleManager.canZoomIn())
                {
                    timeScaleManager.zoomIn();
                    Rectangle2D rect2d = getVisibleRect();
                    Rectangle boundingRectangle = new Rectangle((int) rect2d.getX(), (int) rect2d.getY(),
                            (int) rect2d.getWidth(), (int) rect2d.getHeight());
                    scale(new TimeFrame(new Date(timeScaleManager.getMilis(boundingRectangle.x)), new Date(
                            timeScaleManager.getMilis(boundingRectangle.x + boundingRectangle.width))), projectTime,
                            false);
                }
            }

        }
    }

}
