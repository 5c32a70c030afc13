package com.raltalin.jpm.ui.component.util;

import javax.swing.ScrollPaneLayout;

/**
 * The layout of the chart's scroll pane. It lays out the viewport, the scroll bars and the
 * headers as the standard scroll pane layout does; being a UIResource-free layout, it is kept
 * when the look and feel changes.
 */
public class EnhancedScrollPaneLayout extends ScrollPaneLayout
{
	private static final long serialVersionUID = 1L;
}
