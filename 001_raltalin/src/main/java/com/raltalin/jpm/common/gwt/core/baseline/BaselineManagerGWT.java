/*
 * Keeps client-wide baseline display state in one eagerly created instance: whether baselines are
 * shown, and which baseline number is visible. The visible number starts at NO_BASELINE (-1) until
 * setVisibleBaseline is called.
 */
package com.raltalin.jpm.common.gwt.core.baseline;

/**
 * Holds baseline information in client
 */
public class BaselineManagerGWT {
	public static final int NO_BASELINE = -1;
	public static final int BASELINE_NO = 10;
	public static final int BASELINE_FIELDS_NO = 4;
	public static final int VISIBLE_BASELINE_NO = 1;
	
	//baseline manager
	private boolean showBaseline = false;
	private int visibleBaseline = NO_BASELINE;
	
	//Singleton
	private static BaselineManagerGWT instance = new BaselineManagerGWT();
	private BaselineManagerGWT() {};
	public static BaselineManagerGWT getInstance() {
		return instance;
	}
	
	public boolean isShowBaseline() {
		return showBaseline;
	}
	public void setShowBaseline(boolean showBaseline) {
		this.showBaseline = showBaseline;
	}
	public int getVisibleBaseline() {
		return visibleBaseline;
	}
	/**
	 * Stores the number as given, with no check against NO_BASELINE or BASELINE_NO.
	 */
	public void setVisibleBaseline(int baselineNo) {
		this.visibleBaseline = baselineNo;
	}

}
