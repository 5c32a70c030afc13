package com.raltalin.jpm.configuration.client;

import java.util.LinkedList;
import java.util.List;

public class ViewSettings {
	
	private List<ViewColumnSettings> columnsSettings;
	private SplitSettings verticalSplitSettings;
	private SplitSettings horizontalSplitSettings;
	/**
	 * A boxed value, so it stays null until set, and callers must check before unboxing.
	 */
	private Double focusPoint;
	/**
	 * Also boxed and null until set.
	 */
	private Integer scaleCursor;
	
	
	{
		// The list is created on construction and never reassigned, so getColumnSettings never
		// returns null and clearColumns never throws.
		columnsSettings = new LinkedList<>();
	}

	/**
	 * Returns the live list, not a copy; changes made through it change these settings.
	 */
	public List<ViewColumnSettings> getColumnSettings()  {
		return this.columnsSettings;
	}

	/**
	 * Columns keep insertion order and duplicates are kept; a null argument is also added as
	 * given.
	 */
	public void addColumn(ViewColumnSettings clmnSett) {
		this.columnsSettings.add(clmnSett);
	
	}

	public void clearColumns() {
		this.columnsSettings.clear();
		
	}

	/**
	 * @return the verticalSplitSettings
	 */
	public SplitSettings getVerticalSplitSettings() {
		return verticalSplitSettings;
	}

	/**
	 * @param verticalSplitSettings the verticalSplitSettings to set
	 */
	public void setVerticalSplitSettings(SplitSettings verticalSplitSettings) {
		this.verticalSplitSettings = verticalSplitSettings;
	}

	/**
	 * @return the horizontalSplitSettings
	 */
	public SplitSettings getHorizontalSplitSettings() {
		return horizontalSplitSettings;
	}

	/**
	 * @param horizontalSplitSettings the horizontalSplitSettings to set
	 */
	public void setHorizontalSplitSettings(SplitSettings horizontalSplitSettings) {
		this.horizontalSplitSettings = horizontalSplitSettings;
	}

	/**
	 * @return the focusPoint
	 */
	public Double getFocusPoint() {
		return focusPoint;
	}

	/**
	 * @param focusPoint the focusPoint to set
	 */
	public void setFocusPoint(Double focusPoint) {
		this.focusPoint = focusPoint;
	}
	
	/**
	 * @return the scaleCursor
	 */
	public Integer getScaleCursor() {
		return scaleCursor;
	}

	/**
	 * @param scaleCursor the scaleCursor to set
	 */
	public void setScaleCursor(Integer scaleCursor) {
		this.scaleCursor = scaleCursor;
	}
	
	
}
