/*
 * Holds the color choices for a leveling view on top of the inherited LevelingViewSettings by
 * wrapping one ColorSet. Each color getter and setter forwards straight to that ColorSet, so the
 * accessors and getColorSet read and write the same shared state.
 */
package com.raltalin.jpm.configuration.client;

import com.raltalin.jpm.userInterface.ColorSet;

import java.awt.Color;

public class ColorLevelingViewSettings extends LevelingViewSettings{
    /**
     * Created once with the settings object and never reassigned in this class, so every accessor
     * works on this one instance.
     */
    private ColorSet colorset = new ColorSet();

    /**
     * Returns the field itself rather than a copy, so changes made through the returned ColorSet
     * show up in the color getters below.
     */
    public ColorSet getColorSet() {
        return colorset;
    }

    /**
     * Each getter and setter here adds no checks of its own; any handling of null colors is left
     * to ColorSet.
     */
    public Color getTaskColor() {
        return colorset.getTaskColor();
    }

    public void setTaskColor(Color taskColor) {
        this.colorset.setTaskColor(taskColor);
    }

    public Color getMilestoneColor() {
        return colorset.getMilestoneColor();
    }

    public void setMilestoneColor(Color milestoneColor) {
        this.colorset.setMilestoneColor(milestoneColor);
    }

    public Color getBaselineColor() {
        return colorset.getBaselineColor();
    }

    public void setBaselineColor(Color baselineColor) {
        this.colorset.setBaselineColor(baselineColor);
    }

    public Color getPhaseColor() {
        return colorset.getPhaseColor();
    }

    public void setPhaseColor(Color phaseColor) {
        this.colorset.setPhaseColor(phaseColor);
    }

    public Color getProjectColor() {
        return colorset.getProjectColor();
    }

    public void setProjectColor(Color projectColor) {
        this.colorset.setProjectColor(projectColor);
    }

    public Color getCompletionColor() {
        return colorset.getCompletionColor();
    }

    public void setCompletionColor(Color completionColor) {
        this.colorset.setCompletionColor(completionColor);
    }

    public Color getCompletedColor() {
        return colorset.getCompletedColor();
    }

    public void setCompletedColor(Color completedColor) {
        this.colorset.setCompletedColor(completedColor);
    }

    public Color getCriticalColor() {
        return colorset.getCriticalColor();
    }

    public void setCriticalColor(Color criticalColor) {
        this.colorset.setCriticalColor(criticalColor);
    }

    public Color getLateColor() {
        return colorset.getLateColor();
    }

    public void setLateColor(Color lateColor) {
        this.colorset.setLateColor(lateColor);
    }

    public Color getDeadlineColor() {
        return colorset.getDeadlineColor();
    }

    /**
     * The deadline color follows the same pass-through pattern as the other colors.
     */
    public void setDeadlineColor(Color deadlineColor) {
        this.colorset.setDeadlineColor(deadlineColor);
    }
}
