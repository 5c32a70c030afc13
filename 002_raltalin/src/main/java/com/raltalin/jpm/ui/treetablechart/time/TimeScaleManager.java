/*
 * Maps between time and horizontal pixel position for the chart's time scale: pixelDuration holds
 * milliseconds per pixel, and getX and getMilis measure from the project's start date pushed back
 * by 1600 pixels' worth of time. A subclass supplies an ordered array of scale combinations, and
 * currentScaleCursor selects one of them. zoomIn, zoomOut and setCurrentScaleCursor step between
 * levels, while zoom(wheel, x) stretches the bottom unit width continuously within one level. Each
 * change of scale, focus date or shift is broadcast to TimeScaleListener objects held in an
 * EventListenerList that copies of the manager share. paint draws the current combination for the
 * clipped time range and then draws the focus marker on top.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.Painter;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleEvent;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleListener;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRendererCombination;

import java.util.Date;
import java.util.EventListener;

public abstract class TimeScaleManager
{
	/**
	 * Position of the focus date as a percent of a time frame, applied by setFocusPointPercent.
	 */
	protected double focusPointPercent = 15.0;
	/**
	 * Index into scaleCombinationList; the constructor reads index 4, so the array a subclass
	 * builds must have at least five entries.
	 */
	protected int currentScaleCursor = 4;
	/**
	 * Milliseconds per pixel; the constructors overwrite this start value from the selected
	 * combination.
	 */
	protected double pixelDuration = 3.456E06;
	protected Task project;
	protected java.util.Date focusDate;
	/**
	 * While set, zoomedBottomUnitSize replaces the combination's preferred width; it is a double
	 * so that repeated 1% steps accumulate, and each level change clears the flag.
	 */
	protected boolean zoomedBottomUnitSizeActive = false;
	protected double zoomedBottomUnitSize;
	/**
	 * True from a level change until a task queued on the Swing event thread clears it; read
	 * through isAdjusting.
	 */
	private boolean adjusting;

	protected GraphicPrimitiveContainer graphicPrimitiveContainer = new GraphicPrimitiveContainer();

	/**
	 * Filled by a field initializer, so createScaleCombinationList runs inside this constructor,
	 * before a subclass's own fields are initialized, and must not depend on them.
	 */
	protected TimeScaleRendererCombination[] scaleCombinationList = createScaleCombinationList();

	protected abstract TimeScaleRendererCombination[] createScaleCombinationList();

	protected javax.swing.event.EventListenerList listeners;

	/**
	 * Derives pixelDuration as the selected combination's approximate unit duration divided by its
	 * preferred width, e.g. 604,800,000 ms over 50 px gives 12,096,000 ms per pixel.
	 */
	public TimeScaleManager()
	{
		TimeScaleRendererCombination c = scaleCombinationList[currentScaleCursor];
		int unitWidth = c.getPrefferedWidth();
		pixelDuration = c.getApproximateUnitDuration() / unitWidth;
		listeners = new javax.swing.event.EventListenerList();
	}

	/**
	 * Builds a fresh combination list through this(), then takes over the scale level, focus date,
	 * focus percent and project of manager and recomputes pixelDuration for that level. The
	 * listener list object itself is shared, so a listener registered on either manager hears
	 * events from both; the wheel-zoom width is not carried over.
	 */
	public TimeScaleManager(TimeScaleManager manager)
	{
		this();
		currentScaleCursor = manager.currentScaleCursor;
		focusDate = manager.focusDate;
		focusPointPercent = manager.focusPointPercent;
		project = manager.project;
		TimeScaleRendererCombination c = scaleCombinationList[currentScaleCursor];
		int unitWidth = c.getPrefferedWidth();
		pixelDuration = c.getApproximateUnitDuration() / unitWidth;
		listeners = manager.listeners;
	}

	/**
	 * Requires focusDate to be non-null already, because its time is copied before replacement so
	 * that listeners receive the previous value; unlike setFocusDate, this fires
	 * focusOnDateChanged with that old date.
	 */
	public void focusOnDate(java.util.Date date)
	{
		java.util.Date oldFocusDate = new java.util.Date(focusDate.getTime());
		focusDate = date;
		fireFocusOnDateChanged(oldFocusDate);
	}

	public boolean canZoomIn()
	{
		return currentScaleCursor > 0;
	}

	public boolean canZoomOut()
	{
		return currentScaleCursor < scaleCombinationList.length - 1;
	}

	public TimeScaleRendererCombination getCurrentScaleCombination()
	{
		return scaleCombinationList[currentScaleCursor];
	}

	/**
	 * Returns the stretched width truncated to int while a wheel zoom is in effect, otherwise the
	 * level's preferred width.
	 */
	public int getCurrentBottomUnitSize()
	{
		if (zoomedBottomUnitSizeActive)
			return(int) zoomedBottomUnitSize;
		else
			return getCurrentScaleCombination().getPrefferedWidth();
	}

	/**
	 * Converts the clip's left and right edges to dates through getMilis, so only that time range
	 * is handed to the combination; the focus marker primitives are rebuilt afterwards so they are
	 * drawn over the scale.
	 */
	public void paint(Painter painter, java.awt.Graphics g)
	{
		//TODO: Repaint only modified part(Entire Time Scale) or part covered by clip(Sudden Tree Nodes appeared ...) for efficiency.
		java.awt.geom.Rectangle2D r = g.getClip().getBounds2D();
		java.awt.Rectangle r1 = new java.awt.Rectangle( (int) r.getX(), (int) r.getY(),
			(int) r.getWidth(), (int) r.getHeight());
		TimeFrame timeFrame = new TimeFrame(new java.util.Date(getMilis(r1.x)),
			new java.util.Date(getMilis(r1.x + r1.width)));
		getCurrentScaleCombination().paint(timeFrame, this, painter, g, 0, 0);
		render();
		graphicPrimitiveContainer.paint(painter, g);
	}

	/**
	 * A 10 by 10 square whose left edge is at the focus date's x and whose bottom touches the
	 * scale's bottom; render draws the marker centred on that x instead, 5 pixels further left.
	 */
	public java.awt.geom.Rectangle2D getFocusRectangle()
	{
		double x = getX(
			getFocusDate().getTime());
		int y = getCurrentScaleCombination().getHeight() - 10;
		return new java.awt.geom.Rectangle2D.Double(x, y, 10, 10);

	}

	public java.util.Date getFocusDate()
	{
		return focusDate;
	}

	/**
	 * Clears the container first so that each paint holds at most one focus marker.
	 */
	protected void render()
	{
		graphicPrimitiveContainer.clear();
		if (UIManager.getInstance().isShowFocusPoint())
		{
			PrimitiveStyle style = PrimitiveStyle.FOCUS_DATE;
			graphicPrimitiveContainer.createRectangle(
				getX(getFocusDate().getTime()) - 5,
				getCurrentScaleCombination().getHeight() -
				10, 10, 10, true).setStyle(style);
		}
	}

	public void shift(int dx)
	{
		fireShiftChanged(dx);
	}

	/**
	 * Uses the level's preferred width, so each caller switches off the wheel-zoom width before
	 * calling it.
	 */
	private void computePixelDuration()
	{
		pixelDuration = scaleCombinationList[currentScaleCursor].
			getApproximateUnitDuration() /
			scaleCombinationList[currentScaleCursor].getPrefferedWidth();
	}

	/**
	 * Stretches or shrinks the bottom unit width by wheel/3 percent within the current level, e.g.
	 * wheel 3 widens 40 px to 40.4 px and wheel -3 narrows it to 39.6 px. Returns x moved by the
	 * distance the focus date drifted on screen, or x unchanged when the step is refused, so the
	 * caller can keep the focus date under the same point.
	 */
	public int zoom(int wheel, int x)
	{
		// Focus x before the change; getX depends on pixelDuration both through the division and
		// through the 1600-pixel margin, so the focus moves when the scale changes.
		double oldX = getX(getFocusDate().getTime());
		double ratio = wheel / 3.0; // one step
		{
			// The first wheel step seeds the stretched width from the bottom renderer's preferred
			// width.
			if (!zoomedBottomUnitSizeActive)
			{
				zoomedBottomUnitSizeActive = true;
				zoomedBottomUnitSize =
					scaleCombinationList[currentScaleCursor].
					getBottomRenderer().getPrefferedWidth();
			}
			double oldBottomUnitSize = zoomedBottomUnitSize;
			zoomedBottomUnitSize = zoomedBottomUnitSize +
				zoomedBottomUnitSize * ratio / 100.0D;
			// Shrinking below the bottom renderer's minimum width is undone and reported as no
			// movement.
			if (zoomedBottomUnitSize <
				scaleCombinationList[currentScaleCursor].
				getBottomRenderer().getMinWidth())
			{
				zoomedBottomUnitSize = oldBottomUnitSize;
				return x;
			}

			if (ratio < 0)
			{
				// pixelDuration uses the whole combination's unit duration divided by the
				// stretched bottom width.
				pixelDuration = scaleCombinationList[currentScaleCursor].
					getApproximateUnitDuration() /
					zoomedBottomUnitSize;
				double deltaX = getX(getFocusDate().getTime()) - oldX;
				// Listeners learn of the new scale before they receive the compensating shift.
				fireTimeScaleChanged();
				shift(
					(int)deltaX);
				return x + (int)deltaX;
			}
			else
			{
				// Growth stops at 1600 pixels per unit; a zero wheel also lands here and only
				// recomputes pixelDuration.
				if (zoomedBottomUnitSize < 1600.0)
				{
					// Kept so that a refused step can restore it; this branch reads project, which
					// must be set by then.
					double oldPixelDuration = pixelDuration;

					pixelDuration = scaleCombinationList[currentScaleCursor].
						getApproximateUnitDuration() /
						zoomedBottomUnitSize;

					// the project width in pixels, with the margins on both sides, has to stay bounded
					if ((project.getEndDate().getTime() -
						project.getStartDate().getTime()) / getPixelDuration() + 3200.0 >=
						1.073741823E09)
					{
						// The limit is tested after pixelDuration has changed, so both the width
						// and pixelDuration are restored before refusing.
						zoomedBottomUnitSize = oldBottomUnitSize;
						pixelDuration = oldPixelDuration;

						return x;
					}

					double deltaX = getX(getFocusDate().getTime()) - oldX;
					fireTimeScaleChanged();
					shift((int)deltaX);
					return x + (int)deltaX;
				}
				else
				{
					zoomedBottomUnitSize = oldBottomUnitSize;
					return x;
				}
			}

		}
	}

	/**
	 * Moves to a coarser level. After wheel zooming, the level is instead chosen by matching
	 * milliseconds per pixel: ratio is the bottom renderer's unit duration over the stretched
	 * width, and every level is compared by its own bottom duration over its preferred width. For
	 * example, 86,400,000 ms over 40 px gives 2,160,000, which picks a level at 1,728,000 over one
	 * at 3,456,000. The search covers all levels, so the result can be the current level or a
	 * finer one.
	 */
	public void zoomOut()
	{
		if (currentScaleCursor < scaleCombinationList.length - 1)
		{
			if (zoomedBottomUnitSizeActive)
			{
				double currentApproximateUnitDurationOnScreen =
					zoomedBottomUnitSize;
				double ratio = scaleCombinationList[currentScaleCursor].
					getBottomRenderer().getApproximateUnitDuration() /
					currentApproximateUnitDurationOnScreen;

				int bestCursor = 0;
				// Starts above any possible difference so that the first level is taken.
				double bestRatio = Long.MAX_VALUE;
				for (int i = 0; i < scaleCombinationList.length; i++)
				{
					TimeScaleRendererCombination cc = scaleCombinationList[i];
					double widthOnScreen = cc.getBottomRenderer().
						getPrefferedWidth();
					double r = cc.getBottomRenderer().
						getApproximateUnitDuration() /
						widthOnScreen;
					if (Math.abs(ratio - r) < bestRatio)
					{
						bestRatio = Math.abs(ratio - r);
						bestCursor = i;
					}
				}
				currentScaleCursor = bestCursor;
			}
			else
			{
				currentScaleCursor++;
			}
			zoomedBottomUnitSizeActive = false;
			computePixelDuration();
			// adjusting stays true while the events below are delivered and until the queued
			// runnable runs on the Swing event thread.
			adjusting = true;
			// Order: zoomOutWillChange, then timeScaleChanged, then zoomOutChanged; zoomIn sends
			// no will-change event.
			fireZoomOutWillChange();
			fireTimeScaleChanged();
			fireZoomOutChanged();
			javax.swing.SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					adjusting = false;
				}
			});
		}
	}

	/**
	 * Mirror of zoomOut toward finer levels, using the same closest-ratio search after wheel
	 * zooming.
	 */
	public void zoomIn()
	{
		if (currentScaleCursor > 0)
		{
			if (zoomedBottomUnitSizeActive)
			{
				double currentApproximateUnitDurationOnScreen =
					zoomedBottomUnitSize;
				double ratio = scaleCombinationList[currentScaleCursor].
					getBottomRenderer().getApproximateUnitDuration() /
					currentApproximateUnitDurationOnScreen;

				int bestCursor = 0;
				double bestRatio = Long.MAX_VALUE;
				for (int i = 0; i < scaleCombinationList.length; i++)
				{
					TimeScaleRendererCombination cc = scaleCombinationList[i];
					double widthOnScreen = cc.getBottomRenderer().
						getPrefferedWidth();
					double r = cc.getBottomRenderer().
						getApproximateUnitDuration() /
						widthOnScreen;
					if (Math.abs(ratio - r) < bestRatio)
					{
						bestRatio = Math.abs(ratio - r);
						bestCursor = i;
					}
				}
				currentScaleCursor = bestCursor;

			}
			else
			{
				currentScaleCursor--;
			}
			zoomedBottomUnitSizeActive = false;
			computePixelDuration();
			adjusting = true;
			fireTimeScaleChanged();
			fireZoomInChanged();
			javax.swing.SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					adjusting = false;
				}
			});
		}
	}

	public double getPixelDuration()
	{
		return pixelDuration;
	}

	/**
	 * Widens the project's dates by 1600 pixels of time on each side at the current scale, e.g.
	 * 3,600,000 ms per pixel adds 5,760,000,000 ms before the start; it reads project, so
	 * setProject must have run first.
	 */
	public TimeFrame getProjectTimeFrame()
	{
		java.util.Date projectStartDate = new java.util.Date(project.getStartDate().getTime() -
			(long) (1600.0 * getPixelDuration()));
		java.util.Date projectEndDate = new java.util.Date(project.getEndDate().getTime() +
			(long) (1600.0 * getPixelDuration()));
		return new TimeFrame(projectStartDate, projectEndDate);
	}

	public void addTimeScaleListener(TimeScaleListener listener)
	{
		listeners.add(TimeScaleListener.class, listener);
	}

	public void removeTimeScaleListener(TimeScaleListener listener)
	{
		listeners.remove(TimeScaleListener.class, listener);
	}

	/**
	 * Each fire method builds one event and calls the matching callback on every
	 * TimeScaleListener; getListeners returns a copied array, so listeners added or removed during
	 * delivery do not change the current loop.
	 */
	protected void fireTimeScaleChanged()
	{
		TimeScaleEvent event = new TimeScaleEvent(this);
		EventListener list[] = listeners.getListeners(TimeScaleListener.class);
		for (int i = 0; i < list.length; i++)
		{
			( (TimeScaleListener) list[i]).timeScaleChanged(event);
		}
	}

	protected void fireZoomInChanged()
	{
		TimeScaleEvent event = new TimeScaleEvent(this);
		EventListener list[] = listeners.getListeners(TimeScaleListener.class);
		for (int i = 0; i < list.length; i++)
		{
			( (TimeScaleListener) list[i]).zoomInChanged(event);
		}
	}

	protected void fireZoomOutChanged()
	{
		TimeScaleEvent event = new TimeScaleEvent(this);
		EventListener list[] = listeners.getListeners(TimeScaleListener.class);
		for (int i = 0; i < list.length; i++)
		{
			( (TimeScaleListener) list[i]).zoomOutChanged(event);
		}
	}

	protected void fireZoomOutWillChange()
	{
		TimeScaleEvent event = new TimeScaleEvent(this);
		EventListener list[] = listeners.getListeners(TimeScaleListener.class);
		for (int i = 0; i < list.length; i++)
		{
			( (TimeScaleListener) list[i]).zoomOutWillChange(event);
		}
	}

	/**
	 * The event carries the previous focus date.
	 */
	protected void fireFocusOnDateChanged(java.util.Date oldFocusDate)
	{
		TimeScaleEvent event = new TimeScaleEvent(this, oldFocusDate);
		EventListener list[] = listeners.getListeners(TimeScaleListener.class);
		for (int i = 0; i < list.length; i++)
		{
			( (TimeScaleListener) list[i]).focusOnDateChanged(event);
		}
	}

	protected void fireFocusDateChanged()
	{
		TimeScaleEvent event = new TimeScaleEvent(this);
		EventListener list[] = listeners.getListeners(TimeScaleListener.class);
		for (int i = 0; i < list.length; i++)
		{
			( (TimeScaleListener) list[i]).focusDateChanged(event);
		}
	}

	/**
	 * The event carries the pixel offset.
	 */
	protected void fireShiftChanged(int dx)
	{
		TimeScaleEvent event = new TimeScaleEvent(this, dx);
		EventListener list[] = listeners.getListeners(TimeScaleListener.class);
		for (int i = 0; i < list.length; i++)
		{
			( (TimeScaleListener) list[i]).shiftChanged(event);
		}
	}

	/**
	 * The result is truncated toward zero.
	 */
	public long convertPixelsToMilis(int pxs)
	{
		return (long) (pxs * getPixelDuration());
	}

	public double convertMilisToPixels(long pxs)
	{
		return pxs / getPixelDuration();
	}

	/**
	 * Pixels from the widened start: at 3,600,000 ms per pixel, the project's own start date maps
	 * to x = 1600.
	 */
	public double getX(long date)
	{
		return (date - getProjectTimeFrame().getStartDate().getTime()) /
			getPixelDuration();
	}

	public double getWidth(TimeFrame timeFrame)
	{
		return (timeFrame.getEndDate().getTime() -
				timeFrame.getStartDate().getTime()) /
			getPixelDuration();
	}

	/**
	 * Inverse of getX, truncated to whole milliseconds.
	 */
	public long getMilis(double x)
	{
		return (long) (getProjectTimeFrame().getStartDate().getTime() +
					   x * getPixelDuration());
	}

	public GraphicPrimitiveContainer.GraphicPrimitive getSelectablePrimitive(
		int x, int y, int width, int height, PrimitiveStyle style)
	{
		return graphicPrimitiveContainer.getSelectablePrimitive(x, y, width,
			height, style);
	}

	public int getCurrentScaleCursor()
	{
		return currentScaleCursor;
	}

	/**
	 * Out-of-range values are ignored. Moving to a lower index sends the zoom-in events; a higher
	 * or equal index sends the three zoom-out events.
	 */
	public void setCurrentScaleCursor(int currentScaleCursor)
	{
		if (currentScaleCursor < this.scaleCombinationList.length &&
			currentScaleCursor >= 0)
		{
			int oldScalecursor = this.currentScaleCursor;
			this.currentScaleCursor = currentScaleCursor;
			zoomedBottomUnitSizeActive = false;
			computePixelDuration();
			adjusting = true;
			if (oldScalecursor > currentScaleCursor)
			{
				fireTimeScaleChanged();
				fireZoomInChanged();
			}
			else
			{
				fireZoomOutWillChange();
				fireTimeScaleChanged();
				fireZoomOutChanged();
			}
			javax.swing.SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					adjusting = false;
				}
			});
		}
	}

	public TimeScaleRendererCombination getScaleCombination(int i)
	{
		return this.scaleCombinationList[i];
	}

	public int getScaleCombinationLength()
	{
		return this.scaleCombinationList.length;
	}

	public void setFocusDate(java.util.Date focusDate)
	{
		this.focusDate = focusDate;
		fireFocusDateChanged();
	}

	/**
	 * Requires a non-null project with a company, whose time zone is given to every combination.
	 */
	public void setProject(Task project)
	{
		this.project = project;
		TimeScaleRendererCombination[] p = scaleCombinationList;
		for (int i = 0; i < p.length; i++)
		{
			p[i].setTimeZone(project.getCompany().getTimeZone());
		}
	}

	public Task getProject()
	{
		return this.project;
	}

	public boolean isAdjusting()
	{
		return adjusting;
	}

	public double getFocusPointPercent()
	{
		return focusPointPercent;
	}

	/**
	 * Places the focus date at that percent of the frame, e.g. 15 over a frame from 0 to 1,000,000
	 * ms gives 150,000, and fires focusDateChanged through setFocusDate.
	 */
	public void setFocusPointPercent(double focusPointPercent,
									 TimeFrame timeFrame)
	{
		this.focusPointPercent = focusPointPercent;
		double projectMilis = timeFrame.getStartDate().getTime();
		double projectLength = timeFrame.getEndDate().getTime() -
			projectMilis;
		double projectFocusOnDate = projectMilis + focusPointPercent / 100.0 *
			projectLength;
		this.setFocusDate(new Date( (long) projectFocusOnDate));
	}
}
