/*
 * Holds the colours and fonts that the chart part of the tree-table uses to draw its timeline, on
 * top of the base font handling it inherits. Both constructors end up in the one that takes a
 * Font, which sets every instance colour to a fixed default, except for the timescale background.
 * That value comes from the current look-and-feel. Only the timescale background can be changed
 * after construction; the other values are read-only through their getters.
 */
package com.raltalin.jpm.ui.treetablechart.chart;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

public class ChartUIConfiguration extends com.raltalin.jpm.userInterface.UIConfiguration {

    /**
     * Offsets in pixels, shared as constants by every instance rather than being configured per
     * chart.
     */
    public static final int TOP_BAR_OFFSET = 3;
    public static final int LEFT_BAR_OFFSET = 5;

    /**
     * Three colours for dependency links. They are static, so they are the same for all
     * configurations and cannot be overridden per instance.
     */
    public final static Color VALID_DEPENDENCY_COLOR = new Color(41, 204, 41);
    public final static Color INVALID_DEPENDENCY_COLOR = new Color(217, 46, 46);
    public final static Color DEPENDENCY_COLOR = new Color(113, 113, 113);
    private Color bottomUnitGridColor;
    private Font bottomUnitFont;
    private Color myWorkingTimeBackgroundColor;
    private Color holidayTimeBackgroundColor;

    private Color publicHolidayTimeBackgroundColor;
    private Color timescaleBackgroundColor;
    private Color timescaleFocusPointColor;
    private Color projectStartDatePointColor;
    private Color projectEstimatedStartDatePointColor;
    private Color projectEndDatePointColor;
    private Color currentDatePointColor;
    private Color projectRescheduleDatePointColor;

    public ChartUIConfiguration() {
        // UIManager.get returns an Object, so it is cast to Font. If the key has no entry, null is
        // what gets passed on to the Font constructor.
        this((Font)UIManager.get("table.font"));
    }

    public ChartUIConfiguration(Font font) {
        super(font);
        // Bottom-unit labels reuse the inherited chartFont rather than keeping a separate font
        // setting.
        bottomUnitFont = chartFont;
        myWorkingTimeBackgroundColor = Color.white;
        holidayTimeBackgroundColor = new Color(0.93f, 0.93f, 0.93f);
        publicHolidayTimeBackgroundColor = new Color(240, 220, 240);
        bottomUnitGridColor = new Color(0.482f, 0.482f, 0.482f);
        // Read once, when the object is constructed, from the look-and-feel table header colour. A
        // later change of look-and-feel will not show here unless setTimescaleBackgroundColor is
        // called.
        timescaleBackgroundColor = UIManager.getColor("TableHeader.background");
        timescaleFocusPointColor = new Color(150,150,150);
        projectStartDatePointColor = new Color(0,160,0);
        projectEstimatedStartDatePointColor = Color.YELLOW;
        projectEndDatePointColor = new Color(250,0,0);
        currentDatePointColor = new Color(0,0,250);
        projectRescheduleDatePointColor = new Color(255,140,0);
    }

    /**
     * Package-private, unlike the other getters, so only classes in this chart package can read
     * the bottom-unit font.
     */
    Font getBottomUnitFont() {
        return bottomUnitFont;
    }

    public Color getBottomUnitGridColor() {
        return bottomUnitGridColor;
    }

    /**
     *
     * @return java.awt.Color
     */
    public Color getWorkingTimeBackgroundColor() {
        return myWorkingTimeBackgroundColor;
    }

    public Color getHolidayTimeBackgroundColor() {
        return holidayTimeBackgroundColor;
    }

    public Color getPublicHolidayTimeBackgroundColor() {
        return publicHolidayTimeBackgroundColor;
    }

    public Color getTimescaleBackgroundColor() {
        return timescaleBackgroundColor;
    }

    public Color getTimescaleFocusPointColor() {
        return timescaleFocusPointColor;
    }

    public Color getProjectStartDatePointColor() {
        return projectStartDatePointColor;
    }

    public Color getProjectEndDatePointColor() {
        return projectEndDatePointColor;
    }

    /**
     * This is the only mutator. It replaces the look-and-feel default that was captured in the
     * constructor.
     */
    public void setTimescaleBackgroundColor(Color timescaleBackgroundColor) {
        this.timescaleBackgroundColor = timescaleBackgroundColor;
    }

    public Color getCurrentDatePointColor() {
        return currentDatePointColor;
    }

    public Color getProjectRescheduleDatePointColor() {
        return projectRescheduleDatePointColor;
    }

    public Color getProjectEstimatedStartDatePointColor() {
        return projectEstimatedStartDatePointColor;
    }
}
