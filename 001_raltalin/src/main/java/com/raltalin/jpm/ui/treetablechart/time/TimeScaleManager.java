/*
 * Converts between dates and horizontal pixel positions for a time-scale chart and manages its
 * zoom levels. Subclasses supply an ordered map of scale combinations, and currentScale picks one
 * of them. pixelDuration, in milliseconds per pixel, is the chosen combination's approximate unit
 * duration divided by its preferred width, or by a zoomed width while free zooming is active. The
 * pixel origin is the project start minus 1600 pixels' worth of time, so every conversion needs
 * the project set and moves whenever pixelDuration changes. Each scale or focus change notifies
 * TimeScaleListeners through the fire methods.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.common.gwt.time.ScaleCombination;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer.GraphicPrimitive;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.Painter;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleEvent;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleListener;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRendererCombination;
import com.raltalin.util.EventListenerList;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

public abstract class TimeScaleManager
{
	/**
	 * Side of the focus marker in pixels; the constructor multiplies it by the font scale and
	 * truncates, so a scale of 1.5 gives 18.
	 */
	private int focusRectangleSize = 12;
	/**
	 * Position of the focus date within the visible width, as a percent; setFocusPointPercent
	 * turns it into a date.
	 */
	protected double focusPointPercent = 15;	

	/**
	 * A TreeMap iterates in key order, and that order defines the integer scale cursor used by the
	 * cursor methods and by zoomIn/zoomOut.
	 */
	protected TreeMap<ScaleCombination, TimeScaleRendererCombination> scaleCombinationList;
	
	protected ScaleCombination currentScale = ScaleCombination.WEEKS_DAYS;
	protected double pixelDuration = 3456000.0;

	protected Task project;
	protected Date focusDate;

	/**
	 * While true, the bottom unit width comes from zoomedBottomUnitSize; zoom sets it, and any
	 * switch of scale clears it.
	 */
	protected boolean zoomedBottomUnitSizeActive = false;
	protected double zoomedBottomUnitSize;

	protected GraphicPrimitiveContainer graphicPrimitiveContainer = new GraphicPrimitiveContainer();

	protected EventListenerList listeners;
	/**
	 * True from a scale switch until the Swing event queue runs the reset posted after the events
	 * fire.
	 */
	private boolean adjusting;

	public TimeScaleManager()
	{
		focusRectangleSize = (int) ((double)focusRectangleSize * UIManager.getInstance().getFontScale());
		this.focusDate = new Date();
		
		// This abstract call runs before subclass field initializers, so implementations cannot
		// rely on them; the map must contain WEEKS_DAYS or the next lines throw
		// NullPointerException.
		scaleCombinationList = createScaleCombinationList();

		TimeScaleRendererCombination currentScaleCombination = scaleCombinationList.get(currentScale);

		int bottomUnitWidth = currentScaleCombination.getPrefferedWidth();
		// For example, a unit duration of 60,000 ms at a preferred width of 20 px gives 3000 ms
		// per pixel.
		pixelDuration = currentScaleCombination.getApproximateUnitDuration() / bottomUnitWidth;

		this.listeners = new EventListenerList();

	}

	/**
	 * Runs this() first so the copy builds its own combination map, then takes scale, focus,
	 * percent and project and recomputes pixelDuration; it starts unzoomed and shares the listener
	 * list, so listeners added on either instance are seen by both.
	 */
	public TimeScaleManager(TimeScaleManager timeScaleManager)
	{
		this();
		currentScale = timeScaleManager.currentScale;
		focusDate = timeScaleManager.focusDate;
		focusPointPercent = timeScaleManager.focusPointPercent;
		project = timeScaleManager.project;
		TimeScaleRendererCombination currentScaleCombination = scaleCombinationList.get(currentScale);
		int bottomUnitWidth = currentScaleCombination.getPrefferedWidth();
		pixelDuration = currentScaleCombination.getApproximateUnitDuration() / bottomUnitWidth;

		this.listeners = timeScaleManager.listeners;
	}

	
	protected abstract TreeMap<ScaleCombination, TimeScaleRendererCombination> createScaleCombinationList();



	public void focusOnDate(Date date)
	{
		// Keeps the previous time so the event can report it; focusDate must be non-null here.
		Date oldFocusDate = new Date(focusDate.getTime());
		focusDate = date;
		fireFocusOnDateChanged(oldFocusDate);
	}

	public boolean canZoomIn()
	{
		// zoomIn steps the cursor toward index 0, so index 0 is the last step in that direction.
		return getCurrentScaleCursor() > 0;
	}
	
	public boolean canZoomOut()
	{
		return getCurrentScaleCursor() < scaleCombinationList.size() - 1;
	}
	
	public TimeScaleRendererCombination getCurrentScaleCombination()
	{
		return scaleCombinationList.get(currentScale);
	}

	public int getCurrentBottomUnitSize()
	{
		// Truncates the fractional zoomed width for integer layout.
		if (zoomedBottomUnitSizeActive)
			return (int) zoomedBottomUnitSize;
		else
			return getCurrentScaleCombination().getPrefferedWidth();
	}


	public void paint(Painter painter, Graphics g)
	{
		Rectangle2D r = g.getClip().getBounds2D();
		// The clip bounds are truncated to whole pixels before being turned into a time frame.
		Rectangle clip = new Rectangle((int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight());
		
		TimeFrame timeFrame = new TimeFrame(new Date(getMilis(clip.x)), new Date(getMilis(clip.x + clip.width)));
		// The scale is painted first and the focus marker is rebuilt afterwards, so the marker is
		// drawn on top.
		getCurrentScaleCombination().paint(timeFrame, this, painter, g, 0, 0);
		render();
		graphicPrimitiveContainer.paint(painter, g);
	}
	
	public Rectangle2D getFocusRectangle()
	{
		double x = getX(getFocusDate().getTime());
		// The marker sits on the bottom edge of the scale, starting at the focus date's x.
		int y = getCurrentScaleCombination().getHeight() - focusRectangleSize;
		double width = focusRectangleSize;
		int height = focusRectangleSize;
		return new Rectangle2D.Double(x, y, width, height);
	}
	
	public int getFocusRectangleSize()
	{
		return focusRectangleSize;
	}

	public Date getFocusDate()
	{
		return focusDate;
	}

	protected void render()
	{
		// Cleared on every render so markers from earlier paints do not pile up; while the focus
		// point is hidden the container stays empty and getSelectablePrimitive finds nothing.
		graphicPrimitiveContainer.clear();

		UIManager uiManager = UIManager.getInstance();
		
		if (uiManager.isShowFocusPoint() == false)
			return;
		
		// Centered on the focus x by subtracting half the size, with integer division (13 / 2 =
		// 6).
		GraphicPrimitiveContainer.Rectangle projectFocusDelimiter = graphicPrimitiveContainer.createRectangle(
				getX(getFocusDate().getTime()) - focusRectangleSize / 2,
				getCurrentScaleCombination().getHeight() - focusRectangleSize, focusRectangleSize, focusRectangleSize, true);

		projectFocusDelimiter.setStyle(PrimitiveStyle.FOCUS_DATE);

	}

	public void shift(int xPixels)
	{
		// Only notifies listeners; no field changes here.
		fireShiftChanged(xPixels);
	}

	private void computePixelDuration()
	{
		pixelDuration = scaleCombinationList.get(currentScale).getApproximateUnitDuration() / scaleCombinationList.get(currentScale).getPrefferedWidth();

	}

	/**
	 * Free zoom: a drag of xPixels is divided by 3. In continuous mode it is a percent step, so
	 * xPixels 30 turns width 20 into 22, and xPixels -30 divides by 1.10, which undoes it.
	 * Otherwise it is added, so -9 turns 20 into 17. The result is clamped up to the renderer's
	 * minimum width. Returns reference plus the pixel shift of the focus date.
	 */
	public int zoom(int xPixels, int reference, boolean continuous)
	{
		// Taken before changing the scale so the focus date's movement can be measured afterwards.
		double oldX = getX(getFocusDate().getTime());

		double fPixels = (double)xPixels / 3.0;
		
		if (zoomedBottomUnitSizeActive == false)
		{
			zoomedBottomUnitSizeActive = true;
			zoomedBottomUnitSize = scaleCombinationList.get(currentScale).getBottomRenderer().getPrefferedWidth();
		}

		double newSize = zoomedBottomUnitSize;

		if (continuous)
		{
			// percentage step
			if (fPixels > 0)
			{
				newSize = zoomedBottomUnitSize * (1+fPixels/100.0);
			}
			else
			{
				newSize = zoomedBottomUnitSize / (1-fPixels/100.0);
			}
		}
		else
		{
			// additive step in pixels
			if (fPixels > 0)
			{
				newSize = zoomedBottomUnitSize + fPixels; 
			}
			else
			{
				newSize = zoomedBottomUnitSize + fPixels;
			}
		}

		if (newSize < scaleCombinationList.get(currentScale).getBottomRenderer().getMinWidth())
			newSize = scaleCombinationList.get(currentScale).getBottomRenderer().getMinWidth();

		// Narrowing is always applied; a drag of exactly zero falls through to the widening
		// branch.
		if (fPixels < 0)
		{
			zoomedBottomUnitSize = newSize;
			pixelDuration = scaleCombinationList.get(currentScale).getApproximateUnitDuration() / zoomedBottomUnitSize;
			double newX = getX(getFocusDate().getTime());
			double shift = newX - oldX;
			fireTimeScaleChanged();
			shift((int) shift);
			return reference + (int) shift;
		}

		// Widening is accepted only below 1600 px per unit (50 * 32).
		if (newSize < 50 * 32)
		{
			double oldZoomedBottomUnitSize = zoomedBottomUnitSize;
			double oldPixelDuration = pixelDuration;

			zoomedBottomUnitSize = newSize;
			pixelDuration = scaleCombinationList.get(currentScale).getApproximateUnitDuration() / zoomedBottomUnitSize;
			// Also rejected when the project span in pixels, plus the 3200 px of margin from
			// getProjectTimeFrame, reaches 1073741823; the old width and pixelDuration are
			// restored. This branch needs the project set.
			if ((double) (project.getEndDate().getTime() - project.getStartDate().getTime()) / getPixelDuration() + 3200.0 >= 1073741823)
			{
				zoomedBottomUnitSize = oldZoomedBottomUnitSize;
				pixelDuration = oldPixelDuration;
				return reference;
			}
			else
			{
				double newX = getX(getFocusDate().getTime());
				double shift = newX - oldX;
				fireTimeScaleChanged();
				shift((int) shift);
				return reference + (int) shift;
			}
		}

		return reference;
	}

	/**
	 * Moves to a coarser index; while free zoomed, it instead picks the combination whose
	 * preferred-width pixel duration is nearest the current zoomed one.
	 */
	public void zoomOut()
	{
		
		if (getCurrentScaleCursor() < scaleCombinationList.size() - 1)
		{
			if (zoomedBottomUnitSizeActive == true)
			{
				double currentBottomUnitSize = zoomedBottomUnitSize;
				double currentButtomUnitDuration =  scaleCombinationList.get(currentScale).getBottomRenderer().getApproximateUnitDuration();
				double currentPixelDuration = currentButtomUnitDuration / currentBottomUnitSize;
				
				int newScaleCursor = 0;
				// Starting at Long.MAX_VALUE makes the first candidate always win; the strict
				// comparison keeps the lower index on ties.
				double minDifference = Long.MAX_VALUE;
				
				LinkedList<ScaleCombination> scaleCombination = new LinkedList<ScaleCombination>(scaleCombinationList.keySet());
				// Searches every combination, not only later ones, so the chosen index can be the
				// current one or earlier.
				for (int i = 0; i < scaleCombinationList.size(); i++)
				{
					TimeScaleRendererCombination combination = scaleCombinationList.get(scaleCombination.get(i));
					
					double bottomUnitSize = combination.getBottomRenderer().getPrefferedWidth();
					double buttomUnitDuration = combination.getBottomRenderer().getApproximateUnitDuration();
					double pixelDuration = buttomUnitDuration / bottomUnitSize;
					
					
					if (Math.abs(currentPixelDuration - pixelDuration) < minDifference)
					{
						minDifference = Math.abs(currentPixelDuration - pixelDuration);
						newScaleCursor = i;
					}
				}
				
				currentScale = new LinkedList<ScaleCombination>(scaleCombinationList.keySet()).get(newScaleCursor);
			}
			else
			{
				int newScaleCursor = getCurrentScaleCursor() + 1;
				currentScale = new LinkedList<ScaleCombination>(scaleCombinationList.keySet()).get(newScaleCursor);
			}
		
			// Any scale switch drops the free zoom, so pixelDuration goes back to the preferred
			// width.
			zoomedBottomUnitSizeActive = false;
			computePixelDuration();

			adjusting = true;
			
			// Listeners get zoomOutWillChange before the change event; zoomIn fires no such
			// warning.
			fireZoomOutWillChange();
			fireTimeScaleChanged();
			fireZoomOutChanged();
			
			// The reset runs only after the event queue reaches it, so code reacting to these
			// events, including events queued earlier, sees isAdjusting() true.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					adjusting = false;
				}
			});
		}
		
	}

	/**
	 * Mirrors zoomOut toward index 0, with the same nearest-match search while free zoomed.
	 */
	public void zoomIn()
	{
		if (getCurrentScaleCursor() > 0)
		{
			if (zoomedBottomUnitSizeActive == true)
			{
				double currentBottomUnitSize = zoomedBottomUnitSize;
				double currentButtomUnitDuration =  scaleCombinationList.get(currentScale).getBottomRenderer().getApproximateUnitDuration();
				double currentPixelDuration = currentButtomUnitDuration / currentBottomUnitSize;
				
				int newScaleCursor = 0;
				double minDifference = Long.MAX_VALUE;
				
				LinkedList<ScaleCombination> scaleCombination = new LinkedList<ScaleCombination>(scaleCombinationList.keySet());
				for (int i = 0; i < scaleCombinationList.size(); i++)
				{
					TimeScaleRendererCombination combination = scaleCombinationList.get(scaleCombination.get(i));
					
					double bottomUnitSize = combination.getBottomRenderer().getPrefferedWidth();
					double buttomUnitDuration = combination.getBottomRenderer().getApproximateUnitDuration();
					double pixelDuration = buttomUnitDuration / bottomUnitSize;
					
					
					if (Math.abs(currentPixelDuration - pixelDuration) < minDifference)
					{
						minDifference = Math.abs(currentPixelDuration - pixelDuration);
						newScaleCursor = i;
					}
				}
				
				currentScale = new LinkedList<ScaleCombination>(scaleCombinationList.keySet()).get(newScaleCursor);
			}
			else
			{
				int newScaleCursor = getCurrentScaleCursor() - 1;
				currentScale = new LinkedList<ScaleCombination>(scaleCombinationList.keySet()).get(newScaleCursor);
			}
		
			zoomedBottomUnitSizeActive = false;
			computePixelDuration();

			adjusting = true;
			
			fireTimeScaleChanged();
			fireZoomInChanged();
			SwingUtilities.invokeLater(new Runnable()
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

	public TimeFrame getProjectTimeFrame()
	{
		if (project == null)
		{
		}
		// The margin depends on pixelDuration, so the pixel origin moves on every zoom, which is
		// why zoom measures and reports a shift.
		Date startDate = new Date(project.getStartDate().getTime() - (long)(1600.0 * getPixelDuration()));
		Date endDate = new Date(project.getEndDate().getTime() + (long)(1600.0 * getPixelDuration()));
		TimeFrame timeFrame = new TimeFrame(startDate, endDate);
		return timeFrame;
	}

	public void addTimeScaleListener(TimeScaleListener listener)
	{
		listeners.add(TimeScaleListener.class, listener);
	}

	public void removeTimeScaleListener(TimeScaleListener listener)
	{
		listeners.remove(TimeScaleListener.class, listener);
	}

	protected void fireTimeScaleChanged()
	{
		TimeScaleEvent event = new TimeScaleEvent(this);
		EventListener[] list = listeners.getListeners(TimeScaleListener.class);
		for (int i = 0, length = list.length; i < length; i++)
		{
			((TimeScaleListener) list[i]).timeScaleChanged(event);
		}
	}

	
	protected void fireZoomInChanged()
	{
		TimeScaleEvent event = new TimeScaleEvent(this);
		EventListener[] list = listeners.getListeners(TimeScaleListener.class);
		for (int i = 0, length = list.length; i < length; i++)
		{
			((TimeScaleListener) list[i]).zoomInChanged(event);
		}
	}

	protected void fireZoomOutChanged()
	{
		TimeScaleEvent event = new TimeScaleEvent(this);
		EventListener[] list = listeners.getListeners(TimeScaleListener.class);
		for (int i = 0, length = list.length; i < length; i++)
		{
			((TimeScaleListener) list[i]).zoomOutChanged(event);
		}
	}

	protected void fireZoomOutWillChange()
	{
		TimeScaleEvent event = new TimeScaleEvent(this);
		EventListener[] list = listeners.getListeners(TimeScaleListener.class);
		for (int i = 0, length = list.length; i < length; i++)
		{
			((TimeScaleListener) list[i]).zoomOutWillChange(event);
		}
	}

	
	protected void fireFocusOnDateChanged(Date oldFocusDate)
	{
		// Carries the previous focus date so listeners can compare it with the new one.
		TimeScaleEvent event = new TimeScaleEvent(this, oldFocusDate);
		EventListener[] list = listeners.getListeners(TimeScaleListener.class);
		for (int i = 0, length = list.length; i < length; i++)
		{
			((TimeScaleListener) list[i]).focusOnDateChanged(event);
		}
	}


	protected void fireFocusDateChanged()
	{
		TimeScaleEvent event = new TimeScaleEvent(this);
		EventListener[] list = listeners.getListeners(TimeScaleListener.class);
		for (int i = 0, length = list.length; i < length; i++)
		{
			((TimeScaleListener) list[i]).focusDateChanged(event);
		}
	}

	protected void fireShiftChanged(int shift)
	{
		TimeScaleEvent event = new TimeScaleEvent(this, shift);
		EventListener[] list = listeners.getListeners(TimeScaleListener.class);
		for (int i = 0, length = list.length; i < length; i++)
		{
			((TimeScaleListener) list[i]).shiftChanged(event);
		}
	}

	public long convertPixelsToMilis(int xPixels)
	{
		double timeShift = xPixels * getPixelDuration();
		// The cast truncates toward zero.
		return (long) timeShift;
	}

	public double convertMilisToPixels(long milis)
	{
		double xPixels = (double) milis / getPixelDuration();
		return xPixels;
	}

	public double getX(long milis)
	{
		// For example, at 3000 ms per pixel, a time 30,000 ms after the frame start maps to x =
		// 10.
		return (double) (milis - getProjectTimeFrame().getStartDate().getTime()) / getPixelDuration();
	}

	public double getWidth(TimeFrame timeFrame)
	{
		return (double) (timeFrame.getEndDate().getTime() - timeFrame.getStartDate().getTime()) / getPixelDuration();
	}

	public long getMilis(double x)
	{
		// Inverse of getX; truncates to whole milliseconds.
		return (long) (getProjectTimeFrame().getStartDate().getTime() + (double) x * getPixelDuration());
	}

	public GraphicPrimitive getSelectablePrimitive(int x, int xThreshold, int y, int yThreshold, PrimitiveStyle style)
	{
		GraphicPrimitive primitive = graphicPrimitiveContainer.getSelectablePrimitive(x, xThreshold, y, yThreshold, style);
		return primitive;
	}

	public int getCurrentScaleCursor()
	{
		// Position of currentScale in key order, or -1 if it is not a key; the key set is copied
		// on every call.
		return new LinkedList<ScaleCombination>(scaleCombinationList.keySet()).indexOf(currentScale);
	}
	
	public void setCurrentScaleCursor(int currentScaleCursor)
	{
		// An out-of-range cursor is ignored with no events.
		if (currentScaleCursor >= scaleCombinationList.size() || currentScaleCursor < 0)
			return;
		
		int oldScaleCursor = getCurrentScaleCursor();

		currentScale = new LinkedList<ScaleCombination>(scaleCombinationList.keySet()).get(currentScaleCursor);
		
		zoomedBottomUnitSizeActive = false;
		computePixelDuration();

		adjusting = true;
		
		// A lower index fires the zoom-in events; an equal or higher index fires the zoom-out
		// sequence.
		if (oldScaleCursor > currentScaleCursor)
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
	
		
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				adjusting = false;
			}
		});

	}
	
	public TimeScaleRendererCombination getScaleCombination(ScaleCombination scale)
	{
		return scaleCombinationList.get(scale);
	}
	
	public TimeScaleRendererCombination getScaleCombination(int i)
	{
		// Values come out in the same key order, so index i matches the scale cursor; an index
		// outside the map's size throws ArrayIndexOutOfBoundsException.
		return scaleCombinationList.values().toArray(new TimeScaleRendererCombination[0])[i];
	}

	public int getScaleCombinationLength()
	{
		return scaleCombinationList.size();
	}

	public void setFocusDate(Date focusDate)
	{
		this.focusDate = focusDate;
		fireFocusDateChanged();
	}

	/**
	 * Needs a non-null project with a company, whose time zone is pushed into every combination.
	 */
	public void setProject(Task project)
	{
		this.project = project;
		for (TimeScaleRendererCombination scaleCombination : scaleCombinationList.values())
		{
			scaleCombination.setTimeZone(project.getCompany().getTimeZone());
		}
	}

	public Task getProject()
	{
		return project;
	}

	public boolean isAdjusting()
	{
		return adjusting;
	}

	public double getFocusPointPercent()
	{
		return focusPointPercent;
	}

	public void setFocusPointPercent(double focusPointPercent, TimeFrame visibleTimeFrame)
	{
		this.focusPointPercent = focusPointPercent;
		
		double visibleStartTime = visibleTimeFrame.getStartDate().getTime();
		double visibleEndTime = visibleTimeFrame.getEndDate().getTime();
		
		// For example, a visible frame of 0 to 1000 ms at 15 percent gives a focus time of 150 ms,
		// which setFocusDate then announces.
		double focusPointTime = visibleStartTime + ((focusPointPercent / 100.0) * (visibleEndTime - visibleStartTime));
		
		setFocusDate(new Date((long)focusPointTime));
	}
	
}
