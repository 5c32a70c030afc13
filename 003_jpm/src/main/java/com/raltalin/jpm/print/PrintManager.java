/*
 * Holds static printing settings shared by the whole application: margins, a header toggle, a
 * fixed scale, the current zoom factor with its selectable percentages, and an optional start and
 * end date interval. bufferAndPaint paints a component straight into a supplied graphics context,
 * such as a printer page, with Swing double buffering switched off while it paints.
 */
package com.raltalin.jpm.print;

import java.awt.Component;
import java.awt.Graphics2D;
import java.util.Date;

import javax.swing.RepaintManager;

public class PrintManager {
	
	public static final int TOP = 2;
	public static final int BOTTOM = 20;
	public static final int LEFT = 2;
	public static final int RIGHT = 2;
	private static boolean showHeader = true;
	public static final double SCALE = 1.3;
	/**
	 * Current zoom factor, where 1 means 100 percent; public and mutable, unlike SCALE.
	 */
	public static double ZOOM = 1d;
	private static Date startInterval;
	private static Date endInterval;
	/**
	 * Zoom choices in percent, from 25 to 200 in steps of 25, filled by the static block below.
	 */
	public static Integer[] zoomLevels;
	
	static {
		zoomLevels = new Integer[8];
		zoomLevels[0] = 25;
		zoomLevels[1] = 50;
		zoomLevels[2] = 75;
		zoomLevels[3] = 100;
		zoomLevels[4] = 125;
		zoomLevels[5] = 150;
		zoomLevels[6] = 175;
		zoomLevels[7] = 200;
	}
	
	private static void disableDoubleBuffering(Component c) {
	    RepaintManager currentManager = RepaintManager.currentManager(c);
	    currentManager.setDoubleBufferingEnabled(false);
	}
	
	private static void enableDoubleBuffering(Component c) {
	    RepaintManager currentManager = RepaintManager.currentManager(c);
	    currentManager.setDoubleBufferingEnabled(true);
	}
	
	/**
	 * Buffering is switched off before paint so the component draws directly into g rather than
	 * into an off-screen image, and switched back on once paint returns.
	 */
	public static void bufferAndPaint(Graphics2D g, Component target) {
	    Component c = target;
	    disableDoubleBuffering(c);
	    c.paint(g);    
	    enableDoubleBuffering(c);
	}
	
	public static boolean isShowHeader() {
		return showHeader;
	}
	
	public static void setShowHeader(boolean showHeader) {
		PrintManager.showHeader = showHeader;
	}
	
	public static Date getStartInterval() {
		return startInterval;
	}
	
	public static void setStartInterval(Date startInterval) {
		PrintManager.startInterval = startInterval;
	}
	
	public static Date getEndInterval() {
		return endInterval;
	}
	
	public static void setEndInterval(Date endInterval) {
		PrintManager.endInterval = endInterval;
	}
	
}
