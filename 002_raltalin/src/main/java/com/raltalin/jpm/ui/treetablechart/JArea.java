/*
 * Builds a panel with a time scale header on top and a horizontally scrolling chart below, both
 * drawn by one shared painter. Subclasses supply the chart area and the time scale manager; the
 * constructor creates both. Scrolling the chart sets the manager's focus date and drags the header
 * along. Time scale events from the manager scroll or revalidate the chart in turn, and task
 * events from the current project revalidate the views. Until setProject is called, the scroll
 * handler skips focus updates and getVisibleTimeFrame returns a zero-length frame.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.ui.component.CustomTableHeaderCellRenderer;
import com.raltalin.jpm.ui.component.util.EnhancedScrollPaneLayout;
import com.raltalin.jpm.ui.treetablechart.chart.ChartUIConfiguration;
import com.raltalin.jpm.ui.treetablechart.chart.Painter;
import com.raltalin.jpm.ui.treetablechart.chart.StyledPainterImpl;
import com.raltalin.jpm.ui.treetablechart.time.BackgroundManager;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.TreeTableManager;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleAdapter;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleEvent;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.undo.UndoManager;

public abstract class JArea extends JPanel
{

    private static final long serialVersionUID = 1L;

    public static final int EXTRA_SPACE = 1600;

    /**
     * Registered on the current project only. Structural and data changes revalidate the chart and
     * the header. Forced-working and dependency changes revalidate the whole panel.
     */
    private class TaskHandler extends TaskAdapter
    {
        public void assignmentAdded(TaskEvent evt)
        {
            chartArea.revalidate();
            timeScaleArea.revalidate();
        }

        public void assignmentRemoved(TaskEvent evt)
        {
            chartArea.revalidate();
            timeScaleArea.revalidate();
        }

        public void childAdded(TaskEvent evt)
        {
            chartArea.revalidate();
            timeScaleArea.revalidate();
        }

        public void childRemoved(TaskEvent evt)
        {
            chartArea.revalidate();
            timeScaleArea.revalidate();
        }

        public void childWillRemove(TaskEvent evt)
        {
            chartArea.revalidate();
            timeScaleArea.revalidate();
        }

        public void dataChanged(TaskEvent evt)
        {
            chartArea.revalidate();
            timeScaleArea.revalidate();
        }

        public void forcedWorkingChanged(TaskEvent evt)
        {
            revalidate();
        }

        public void predecessorAdded(TaskEvent evt)
        {
            revalidate();
        }

        public void predecessorRemoved(TaskEvent evt)
        {
            revalidate();
        }

        public void successorAdded(TaskEvent evt)
        {
            revalidate();
        }

        public void successorRemoved(TaskEvent evt)
        {
            revalidate();
        }
    }

    /**
     * Turns horizontal scrolling of the chart into a focus date and keeps the header aligned with
     * the chart; it runs on every value change of the chart's horizontal scroll bar.
     */
    private class ScrollBarHandler implements AdjustmentListener
    {
        public void adjustmentValueChanged(AdjustmentEvent arg0)
        {
            if (project != null)
            {
                // Skipped while the manager reports it is adjusting, so scrolling done during the
                // manager's own changes does not overwrite its focus date.
                if (!(timeScaleManager.isAdjusting()))
                {
                    Rectangle rect = chartArea.getVisibleRect();
                    // A zero width means the chart is not showing yet, and the focus point would
                    // collapse onto its left edge.
                    if (rect.width != 0)
                    {
                        // Focus pixel = x + percent/100 * width; with x=200, percent=50 and
                        // width=1000 that is pixel 700. It is multiplied by the pixel duration and
                        // added to the project start in milliseconds.
                        Date date = new Date((long) (timeScaleManager.getProjectTimeFrame().getStartDate().getTime() + (rect.x + timeScaleArea
                                .getTimeScaleManager().getFocusPointPercent() / 100.0 * rect.width) * timeScaleManager.getPixelDuration()));
                        timeScaleManager.setFocusDate(date);
                    }
                }
            }
            // Scrolls the header to the chart's x while keeping the header's own y and size, so
            // its columns line up with the chart below.
            timeScaleArea.scrollRectToVisible(new Rectangle(chartArea.getVisibleRect().x, timeScaleArea.getVisibleRect().y, timeScaleArea
                    .getVisibleRect().width, timeScaleArea.getVisibleRect().height));
            Rectangle clip = new Rectangle(chartArea.getVisibleRect().x, 0, timeScaleArea.getVisibleRect().width,
                    timeScaleArea.getVisibleRect().height);
            // getGraphics returns null while the header is not displayable, so the repaint is
            // skipped then; otherwise only the visible strip is repainted.
            if (timeScaleArea.getGraphics() != null)
            {
                timeScaleArea.getGraphics().setClip(clip.x, clip.y, clip.width, clip.height);
                timeScaleArea.repaint(clip);
            }
        }

    }

    /**
     * Turns manager events into scroll moves of the chart; the focus point percent comes from the
     * header's manager.
     */
    private class TimeScaleHandler extends TimeScaleAdapter
    {
        public void focusOnDateChanged(TimeScaleEvent evt)
        {
            TimeScaleManager manager = (TimeScaleManager) evt.getSource();

            Date oldDate = evt.getOldFocusDate();
            Date newDate = manager.getFocusDate();
            // The old-to-new focus shift, converted to pixels. A later date gives a positive count
            // and moves the view right; an earlier date moves it left.
            int pixels = (int) manager.convertMilisToPixels(newDate.getTime() - oldDate.getTime());
            JChartArea chartArea = ((JChartArea) getChartArea());
            Rectangle r = chartArea.getVisibleRect();
            chartArea.scrollRectToVisible(new Rectangle(r.x + pixels, r.y, r.width, r.height));
        }

        public void focusDateChanged(TimeScaleEvent evt)
        {
            timeScaleArea.repaint();
        }

        public void shiftChanged(TimeScaleEvent evt)
        {
            JChartArea chartArea = ((JChartArea) getChartArea());
            Rectangle r = chartArea.getVisibleRect();
            // The event's shift is applied in pixels directly to the visible x.
            chartArea.scrollRectToVisible(new Rectangle(r.x + evt.getShift(), r.y, r.width, r.height));

        }

        public void timeScaleChanged(TimeScaleEvent evt)
        {
            timeScaleArea.revalidate();
            chartArea.revalidate();
        }

        /**
         * Puts the focus date at the focus point percent of the visible width. With the focus date
         * at x=5000, percent=30 and width=1000, the view starts at 4700.
         */
        public void zoomInChanged(TimeScaleEvent evt)
        {
            double newX = timeScaleManager.getX(timeScaleManager.getFocusDate().getTime());
            Rectangle r = chartArea.getVisibleRect();
            newX -= timeScaleArea.getTimeScaleManager().getFocusPointPercent() / 100.0 * r.width;
            chartArea.scrollRectToVisible(new Rectangle((int) newX, r.y, r.width, r.height));
        }

        /**
         * Same placement as zoom-in, but done before the change by setting the scroll bar value.
         * This fires ScrollBarHandler, which recomputes the focus date unless the manager is
         * adjusting.
         */
        public void zoomOutWillChange(TimeScaleEvent evt)
        {
            double newX = timeScaleManager.getX(timeScaleManager.getFocusDate().getTime());
            Rectangle r = chartArea.getVisibleRect();
            newX -= timeScaleArea.getTimeScaleManager().getFocusPointPercent() / 100.0 * r.width;
            downScrollPane.getHorizontalScrollBar().setValue((int) newX);
        }

        /**
         * Asks the viewport again for the current visible rectangle once the chart has its
         * zoomed-out size.
         */
        @Override
        public void zoomOutChanged(TimeScaleEvent evt)
        {
            Rectangle r = chartArea.getVisibleRect();
            chartArea.scrollRectToVisible(r);
        }
    }

    /**
     * The chart's scroll pane; its horizontal bar drives ScrollBarHandler.
     */
    private JScrollPane downScrollPane;

    /**
     * Only stored and returned by its accessors; nothing in this class reads it.
     */
    private boolean split;
    
    /**
     * Only stored and returned by its accessors; nothing in this class reads it.
     */
    private boolean insertTask;
    
    private ScrollBarHandler scrollBarHandler;

    private TimeScaleHandler timeScaleHandler;

    private TaskHandler taskHandler;

    /**
     * Null until setProject; the scroll handler and getVisibleTimeFrame test it before using
     * project data.
     */
    protected Task project;

    protected Painter painter;

    protected JTreeTableChart treeTableChart;

    protected JTreeTable treetable;

    protected ChartUIConfiguration chartUIConfiguration;

    /**
     * Can be replaced by setTimeScaleManager; the handlers read this field, so they follow the
     * current manager.
     */
    protected TimeScaleManager timeScaleManager;

    protected JTimeScaleArea timeScaleArea;

    protected JChartArea chartArea;

    private CustomTableHeaderCellRenderer tableHeaderCellRenderer;
    
    public JArea(final JTreeTableChart gantt, final JTreeTable ganttTree)
    {
        this.treetable = ganttTree;
        this.treeTableChart = gantt;
        // Wraps the table header's current default renderer. That renderer is installed as the
        // header default only in setProject, which also gives it the time scale manager.
        this.tableHeaderCellRenderer = new CustomTableHeaderCellRenderer(treetable.getTableHeader().getDefaultRenderer(), null);
        this.split = false;
        this.insertTask = false;
        this.scrollBarHandler = new ScrollBarHandler();
        this.timeScaleHandler = new TimeScaleHandler();
        this.taskHandler = new TaskHandler();
        // The panel's current font seeds the chart configuration that the shared painter reads.
        Font testFont = getFont();
        this.chartUIConfiguration = new ChartUIConfiguration(testFont);

        this.painter = new StyledPainterImpl(chartUIConfiguration);

        this.timeScaleArea = new JTimeScaleArea(this);
        // Called from this constructor, so a subclass override runs before the subclass's own
        // fields are initialized.
        this.chartArea = createChartArea();

        timeScaleArea.setPainter(painter);
        chartArea.setPainter(painter);

        setLayout(new BorderLayout());

        // The header pane shows no scroll bars; it moves only when ScrollBarHandler scrolls the
        // header area.
        JScrollPane upScrollPane = new JScrollPane(timeScaleArea);
        upScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        upScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        upScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        downScrollPane = new JScrollPane(chartArea);
        downScrollPane.setLayout(new EnhancedScrollPaneLayout());

        downScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        downScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // Added before the manager exists; the handler uses the manager only once a project is
        // set.
        downScrollPane.getHorizontalScrollBar().addAdjustmentListener(scrollBarHandler);
        add(upScrollPane, BorderLayout.NORTH);
        add(downScrollPane, BorderLayout.CENTER);

        // Created after the panes, and like createChartArea it runs before subclass fields are
        // initialized.
        this.timeScaleManager = createTimeScaleManager();
        timeScaleManager.addTimeScaleListener(timeScaleHandler);

        chartArea.setTimeScaleManager(timeScaleManager);
    }
    
    public boolean isSplit()
    {
        return split;
    }
    
    public void setSplit(boolean split)
    {
        this.split = split;
    }

    protected abstract TimeScaleManager createTimeScaleManager();

    protected abstract JChartArea createChartArea();

    /**
     * Requires a non-null project, which is dereferenced right away. The listener is removed from
     * the previous project first, so its events no longer revalidate this panel.
     */
    public void setProject(final Task project, final UndoManager undoManager)
    {
        if (this.project != null) this.project.removeTaskListener(taskHandler);
        this.project = project;
        project.addTaskListener(taskHandler);
        timeScaleManager.setProject(project);
        // The header takes the project's width before the chart scrolls, so that the scroll bar
        // handler can move the header along (revalidate lets its viewport lay it out first).
        timeScaleArea.setProject(project);
        timeScaleArea.revalidate();
        // Scrolls first to the chart's right edge, then to a fixed x of 1550.
        chartArea.scrollRectToVisible(new Rectangle(chartArea.getSize().width, chartArea.getVisibleRect().y, 10, 10));
        chartArea.scrollRectToVisible(new Rectangle(1550, chartArea.getVisibleRect().y, 10, 10));

        // The chart takes the project and undo manager only after the header has been sized and
        // the chart scrolled.
        chartArea.setProject(project, undoManager);

        // Clamps today into the project span: before the start it focuses the start, after the end
        // it focuses the end, otherwise today.
        Calendar c = Calendar.getInstance();
        Date currentDate = c.getTime();
        if (currentDate.before(project.getStartDate()))
            timeScaleArea.getTimeScaleManager().focusOnDate(project.getStartDate());
        else if (currentDate.before(project.getEndDate()))
            timeScaleArea.getTimeScaleManager().focusOnDate(currentDate);
        else
            timeScaleArea.getTimeScaleManager().focusOnDate(project.getEndDate());

        // The header renderer gets the manager and becomes the table header's default renderer
        // only here, once a project exists.
        tableHeaderCellRenderer.setTimeScaleManager(timeScaleManager);
        treetable.getTableHeader().setDefaultRenderer(tableHeaderCellRenderer);
        
    }
    
    public JTreeTable getTreetable()
    {
        return treetable;
    }

    public TimeScaleManager getTimeScaleManager()
    {
        return timeScaleManager;
    }

    /**
     * Passed to the chart area, then the panel is repainted so the change shows at once.
     */
    public void setTreeTableManager(final TreeTableManager treeTableManager)
    {
        chartArea.setTreeTableManager(treeTableManager);
        repaint();
    }

    /**
     * Passed to the chart area, then the panel is repainted so the change shows at once.
     */
    public void setBackgroundManager(final BackgroundManager backgroundManager)
    {
        chartArea.setBackgroundManager(backgroundManager);
        repaint();
    }

    public JTreeTableChart getTreeTableChart()
    {
        return treeTableChart;
    }

    public ChartUIConfiguration getChartUIConfiguration()
    {
        return chartUIConfiguration;
    }

    public JChartArea getChartArea()
    {
        return chartArea;
    }

    public JTimeScaleArea getTimeScaleArea()
    {
        return timeScaleArea;
    }

    public JScrollPane getDownScrollPane()
    {
        return downScrollPane;
    }

    /**
     * The scroll listener is detached first, so no scroll event reaches the handler while the
     * manager is being swapped. The time scale handler moves to the new manager, and the chart
     * gets it too.
     */
    public void setTimeScaleManager(TimeScaleManager timeScaleManager)
    {
        downScrollPane.getHorizontalScrollBar().removeAdjustmentListener(scrollBarHandler);
        this.timeScaleManager.removeTimeScaleListener(timeScaleHandler);
        this.timeScaleManager = timeScaleManager;
        this.timeScaleManager.addTimeScaleListener(timeScaleHandler);
        chartArea.setTimeScaleManager(timeScaleManager);
        downScrollPane.getHorizontalScrollBar().addAdjustmentListener(scrollBarHandler);
    }

    /**
     * Maps the visible rectangle's left and right pixel edges to times through the manager.
     * Without a project, both ends are the current time.
     */
    public TimeFrame getVisibleTimeFrame()
    {
        if (project != null)
        {
            Rectangle visibleRect = chartArea.getVisibleRect();
            Date startDate = new Date(timeScaleManager.getMilis(visibleRect.x)) ;
            Date endDate = new Date(timeScaleManager.getMilis(visibleRect.x + visibleRect.width));
            return new TimeFrame(startDate, endDate);
        }
        return new TimeFrame(new Date(), new Date());
    }

    public boolean isInsertTask()
    {
        return insertTask;
    }

    public void setInsertTask(boolean insertTask)
    {
        this.insertTask = insertTask;
    }
}
