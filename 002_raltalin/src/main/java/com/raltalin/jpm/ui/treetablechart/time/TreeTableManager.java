/*
 * Base for drawing the rows beside a tree table against the time scale: a subclass fills a
 * GraphicPrimitiveContainer in render, and paint turns the clipped pixel range into a time frame
 * through the TimeScaleManager before rendering and drawing. Inner handlers mark the container
 * dirty whenever the company, the time scale or the tree's expanded rows change, and
 * setCalendaristic and setProject do the same. displayLoad is a shared helper that adds one load
 * bar, and its percent label, to a cell.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.core.event.CompanyListener;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.ui.treetablechart.ResourceSheetHighlighter;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.Painter;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleAdapter;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleEvent;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleListener;

import java.awt.Color;
import java.awt.FontMetrics;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

public abstract class TreeTableManager
{
	protected boolean calendaristic;
	protected Task project;
	protected JTreeTable treeTable;
	protected TimeScaleManager timeScaleManager;
	/** When true, the work and cost shown count only the assignments of the filtered tasks. */
	protected boolean useTaskFilter;

	protected GraphicPrimitiveContainer graphicPrimitiveContainer;

	private CompanyListener companyHandler;

	private TimeScaleListener timeScaleHandler;

	private TreeExpansionListener treeExpansionHandler;

	/**
	 * timeScaleManager may be null here and can be attached later through setTimeScaleManager;
	 * treeTable must not be null.
	 */
	public TreeTableManager(JTreeTable treeTable,
							TimeScaleManager timeScaleManager)
	{
		this.treeTable = treeTable;
		this.timeScaleManager = timeScaleManager;
		this.graphicPrimitiveContainer = new GraphicPrimitiveContainer();
		companyHandler = new CompanyHandler();
		timeScaleHandler = new TimeScaleHandler();
		treeExpansionHandler = new TreeExpansionHandler();
		if (this.timeScaleManager != null)
		{
			this.timeScaleManager.addTimeScaleListener(timeScaleHandler);
		}
		treeTable.addTreeExpansionListener(treeExpansionHandler);
	}

	/**
	 * Moves the company listener from the old project's company to the new one; the expansion
	 * listener is removed and added again so that it stays registered once. A null project is
	 * accepted, but a non-null project's company must not be null.
	 */
	public void setProject(Task project)
	{
		if (this.project != null)
		{
			this.project.getCompany().removeCompanyListener(companyHandler);
		}
		treeTable.removeTreeExpansionListener(treeExpansionHandler);
		this.project = project;
		if (this.project != null)
		{
			this.project.getCompany().addCompanyListener(companyHandler);
		}
		graphicPrimitiveContainer.setDirty(true);
		treeTable.addTreeExpansionListener(treeExpansionHandler);
	}

	/**
	 * Requires a time scale manager. The dirty flag is cleared before render, so a change reported
	 * during render leaves it set again.
	 */
	public void paint(Painter painter, java.awt.Graphics g, int y0)
	{
		//TODO: Repaint only modified part(Entire Time Scale) or part covered by clip(Sudden Tree Nodes appeared ...) for efficiency.
		java.awt.geom.Rectangle2D r = g.getClip().getBounds2D();
		java.awt.Rectangle r1 = new java.awt.Rectangle( (int) r.getX(), (int) r.getY(),
			(int) r.getWidth(), (int) r.getHeight());
		TimeFrame timeFrame = new TimeFrame(
			new java.util.Date(timeScaleManager.getMilis(r1.x)),
			new java.util.Date(timeScaleManager.getMilis(r1.x + r1.width)));
		graphicPrimitiveContainer.setDirty(false);
		render(timeFrame, g);
		graphicPrimitiveContainer.paint(painter, g);
	}

	public void setCalendaristic(boolean yesno)
	{
		this.calendaristic = yesno;
		graphicPrimitiveContainer.setDirty(true);
	}

	protected abstract void render(TimeFrame timeFrame, java.awt.Graphics g);

	/**
	 * Draws the load of one cell (x1, y1)-(x2, y2): a bar whose height is work as a part of
	 * capacity (full height from 100% on, or when there is no capacity), coloured as overallocated,
	 * overtime or normal, with the load in percent written over it when it fits in the cell.
	 */
	protected void displayLoad(long capacity, long work, double x1, int y1, double x2, int y2,
							   boolean overallocated, boolean overtime, FontMetrics fm,
							   GraphicPrimitiveContainer container)
	{
		// No capacity counts as a full load; for example, work of 12 h against a capacity of 8 h
		// gives 1.5.
		double load = capacity == 0 ? 1.0 : (double) work / capacity;
		int height = y2 - y1;
		// The bar is capped at full height less a 1-pixel inset at top and bottom, so a load of
		// 1.5 draws the same height as 1.0.
		double barHeight = Math.min(1.0, load) * (height - 2);
		Color color = overallocated ? ResourceSheetHighlighter.OVERALOCATED_COLOR
			: overtime ? ResourceSheetHighlighter.OVERTIME_COLOR : LOAD_COLOR;
		// The bar sits 1 pixel above the cell's bottom edge and is 1 pixel narrower on each side.
		GraphicPrimitiveContainer.Rectangle bar = container.createRectangle(x1 + 1, y2 - 1 - barHeight,
			x2 - x1 - 2, barHeight);
		bar.setStyle(PrimitiveStyle.WORKLOAD);
		bar.setBackgroundColor(color);
		// Without capacity no percent is shown; with capacity, the label (e.g. 150%) is added only
		// if it fits within the cell width less 5 pixels.
		if (capacity != 0)
		{
			String text = Math.round(load * 100) + "%";
			if (fm.stringWidth(text) <= x2 - x1 - 5)
			{
				GraphicPrimitiveContainer.Text t = container.createText(x1 + 3, y1, x2, y2 - 5, text);
				t.setStyle(PrimitiveStyle.TREETABLE_TEXT);
				t.setForegroundColor(Color.BLACK);
			}
		}
	}

	/** The colour of a load within the capacity. */
	private static final Color LOAD_COLOR = new Color(120, 190, 120);

	/**
	 * Moves the time-scale listener from the old manager to the new one; passing null detaches it.
	 */
	public void setTimeScaleManager(TimeScaleManager timeScaleManager)
	{
		if (this.timeScaleManager != null)
		{
			this.timeScaleManager.removeTimeScaleListener(timeScaleHandler);
		}
		this.timeScaleManager = timeScaleManager;
		graphicPrimitiveContainer.setDirty(true);
		if (this.timeScaleManager != null)
		{
			this.timeScaleManager.addTimeScaleListener(timeScaleHandler);
		}
	}

	public TimeScaleManager getTimeScaleManager()
	{
		return timeScaleManager;
	}

	/**
	 * Expanding or collapsing rows changes the visible rows, so either one marks the primitives
	 * dirty.
	 */
	private class TreeExpansionHandler implements TreeExpansionListener
	{
		public void treeCollapsed(TreeExpansionEvent event)
		{
			graphicPrimitiveContainer.setDirty(true);
		}

		public void treeExpanded(TreeExpansionEvent event)
		{
			graphicPrimitiveContainer.setDirty(true);
		}
	}

	/**
	 * Only scale and zoom changes are overridden here; focus and shift events fall back to
	 * TimeScaleAdapter.
	 */
	private class TimeScaleHandler extends TimeScaleAdapter
	{
		public void timeScaleChanged(TimeScaleEvent event)
		{
			graphicPrimitiveContainer.setDirty(true);
		}

		public void zoomInChanged(TimeScaleEvent event)
		{
			graphicPrimitiveContainer.setDirty(true);
		}

		public void zoomOutChanged(TimeScaleEvent event)
		{
			graphicPrimitiveContainer.setDirty(true);
		}

	}

	/**
	 * Every company event overridden here, from resource and calendar changes to a switch of the
	 * current project, only marks the primitives dirty.
	 */
	private class CompanyHandler extends CompanyAdapter
	{

		public void companyChanged(CompanyEvent event)
		{
			graphicPrimitiveContainer.setDirty(true);
		}

		public void resourceAdded(CompanyEvent event)
		{
			graphicPrimitiveContainer.setDirty(true);
		}

		public void resourceRemoved(CompanyEvent event)
		{
			graphicPrimitiveContainer.setDirty(true);
		}

		public void resourceMoved(CompanyEvent event)
		{
			graphicPrimitiveContainer.setDirty(true);
		}

		public void calendarAdded(CompanyEvent event)
		{
			graphicPrimitiveContainer.setDirty(true);
		}

		public void calendarRemoved(CompanyEvent event)
		{
			graphicPrimitiveContainer.setDirty(true);
		}

		public void currentProjectChanged(CompanyEvent event)
		{
			graphicPrimitiveContainer.setDirty(true);
		}
	}
}
