/*
 * Draws the time scale header above the chart and lets the user zoom it. Scale state lives in the
 * TimeScaleManager owned by the JArea, so this panel and the chart below share one zoom level, and
 * painting, sizing and scroll increments all read it from there. Mouse clicks and drags go to a
 * TimeScaleMouseDispatcher, whose current interaction is painted over the scales, while the wheel
 * with the platform modifier zooms directly. setPainter must be called before the first paint.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.treetablechart.chart.Painter;
import com.raltalin.jpm.ui.treetablechart.mouse.MouseInteraction;
import com.raltalin.jpm.ui.treetablechart.mouse.TimeScaleMouseDispatcher;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class JTimeScaleArea extends JPanel implements Scrollable {
	
	/*
	 ********************************************************************************
	 * Implementation
	 *******************************************************************************/
	private static final long serialVersionUID = 1L;
	
	protected Task project;
	/**
	 * Must be set through setPainter before the panel is first painted; paintComponent hands it
	 * the current Graphics on every paint.
	 */
	protected Painter painter;
	protected TimeScaleMouseDispatcher mouseDispatcher;

	protected JArea area;
	
	

	public JTimeScaleArea(JArea area) {
		super();
		this.area = area;
		setToolTipText(""); //registers with tooltip manager for custom tooltip text
		mouseDispatcher = new TimeScaleMouseDispatcher(this);
		addMouseMotionListener(mouseDispatcher);
		addMouseListener(mouseDispatcher);
		addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Only the platform's menu modifier turns the wheel into zoom: Meta on Mac,
				// Control elsewhere. A positive rotation zooms out, a negative one zooms in, and
				// zero changes nothing.
				if ((SystemUtilities.isOSMac() && e.isMetaDown()) || (!SystemUtilities.isOSMac() && e.isControlDown())) {
					if (e.getWheelRotation() > 0) {
						//zoom out
						getTimeScaleManager().zoomOut();
					} else if (e.getWheelRotation() < 0) {
						//zoom in
						getTimeScaleManager().zoomIn();
					}
				}
			}
		});
	}
	
	/**
	 * Returns one hint while the pointer is inside the manager's focus rectangle and the
	 * drag-to-zoom hint everywhere else.
	 */
	public String getToolTipText(MouseEvent event) {
		Point eventPoint = event.getPoint();
		Rectangle r = getTimeScaleManager().getFocusRectangle().getBounds();
		if (r.contains(eventPoint)) {
			return I18nTexts.I18N_ACTIONS.getString("scaleArea.zoomFocusPoint");
		}
		return I18nTexts.I18N_ACTIONS.getString("scaleArea.dragToZoom");
	}

	public void setProject(Task project) {
		this.project = project;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		painter.setGraphics(g);

		//paint scales
		getTimeScaleManager().paint(painter, g);

		// Any mouse interaction in progress is drawn last, so it sits on top of the scales.
		MouseInteraction currentMouseInteraction = mouseDispatcher.getCurrentMouseInteraction();
		if (currentMouseInteraction != null) {
			currentMouseInteraction.paint(g);
		}
	}

	

	public int getTimeScaleHeight() {
		return getTimeScaleManager().getCurrentScaleCombination().getHeight();
	}
	
	public TimeScaleManager getTimeScaleManager() {
		return area.getTimeScaleManager();
	}
	
	/*
	 ********************************************************************************
	 * Implementation of Scrollable
	 *******************************************************************************/
	@Override
	public Dimension getPreferredSize() {
		// Width is the project span divided by the time per pixel, plus a fixed 3200 pixels. For
		// example, a 10-day project (864,000,000 ms) at 3,600,000 ms per pixel gives 240 + 3200 =
		// 3440. Height follows the current scale combination, and without a project a 100 x 40
		// placeholder is used.
		if (project != null) {
			return new Dimension((int) ((project.getEndDate().getTime() - project.getStartDate().getTime()) / getTimeScaleManager().getPixelDuration()) + 3200, getTimeScaleManager().getCurrentScaleCombination().getHeight());
		}
		return new Dimension(100, 40);
	}
	
	public Dimension getPreferredScrollableViewportSize() {
		return getSize();
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// Only horizontal scrolling moves by time units, and vertical increments are zero. A block
		// step is ten bottom-scale units.
		if (orientation == SwingConstants.VERTICAL) {
			return 0;
		} else {
			return getTimeScaleManager().getCurrentBottomUnitSize() * 10;
		}
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		if (orientation == SwingConstants.VERTICAL) {
			return 0;
		} else {
			return getTimeScaleManager().getCurrentBottomUnitSize();
		}
	}

	
	public void setPainter(Painter painter) {
		this.painter = painter;
	}

	public JArea getArea() {
		return area;
	}
}
