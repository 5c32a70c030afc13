package com.raltalin.jpm.ui.component.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.ScrollPaneLayout;

/**
 * The layout of the chart's scroll pane. It lays out the viewport, the scroll bars and the
 * headers as the standard scroll pane layout does; being a UIResource-free layout, it is kept
 * when the look and feel changes. A component added under HORIZONTAL_LEFT (the Gantt's bottom
 * tool bar) is shown at the left end of the horizontal scroll bar's row, which it shortens; when
 * the scroll bar is hidden it takes a row of its own below the viewport.
 */
public class EnhancedScrollPaneLayout extends ScrollPaneLayout
{
	private static final long serialVersionUID = 1L;

	/**
	 * The key of the component shown left of the horizontal scroll bar.
	 */
	public static final String HORIZONTAL_LEFT = "HorizontalLeft";

	private Component horizontalLeft;

	@Override
	public void addLayoutComponent(String s, Component c)
	{
		if (HORIZONTAL_LEFT.equals(s))
		{
			// addSingletonComponent removes the previous left component from the container, so
			// only one is ever kept.
			horizontalLeft = addSingletonComponent(horizontalLeft, c);
		}
		else
		{
			super.addLayoutComponent(s, c);
		}
	}

	@Override
	public void removeLayoutComponent(Component c)
	{
		// Only the left component is forgotten here; every other component goes to the standard
		// layout.
		if (c == horizontalLeft)
		{
			horizontalLeft = null;
		}
		else
		{
			super.removeLayoutComponent(c);
		}
	}

	@Override
	public void layoutContainer(Container parent)
	{
		// The standard layout runs first; the bounds it gave the scroll bar or the viewport are
		// then cut down.
		super.layoutContainer(parent);
		if (horizontalLeft == null)
		{
			return;
		}
		Dimension size = horizontalLeft.getPreferredSize();
		if (hsb != null && hsb.isVisible())
		{
			Rectangle bar = hsb.getBounds();
			// Capped at the bar width so the bar never gets a negative width. E.g. a 120-pixel
			// component beside a 100-pixel bar takes all 100 pixels and the bar gets 0.
			int width = Math.min(size.width, bar.width);
			horizontalLeft.setBounds(bar.x, bar.y, width, bar.height);
			hsb.setBounds(bar.x + width, bar.y, bar.width - width, bar.height);
		}
		else if (viewport != null)
		{
			Rectangle view = viewport.getBounds();
			int height = Math.min(size.height, view.height);
			// The viewport gives up the component's height at its bottom. E.g. a 300-pixel
			// viewport and a 20-pixel component leave 280 for the view.
			viewport.setBounds(view.x, view.y, view.width, view.height - height);
			horizontalLeft.setBounds(view.x, view.y + view.height - height, Math.min(size.width, view.width), height);
		}
	}
}
