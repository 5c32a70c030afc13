package com.raltalin.jpm.ui;

/**
 * Keeps track of items for editing available in the viewer.
 */
public class ViewerManager {

	// Variables
	private boolean showRate;

 
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares the same flag.
	 */
	private static ViewerManager instance = new ViewerManager();

	/**
	 * Constructor
	 */
	
	private ViewerManager() {
		// Shares its reset path with setDefaults, so the start state and a later reset always
		// agree.
		setDefaults();
	}

	public void setDefaults(){
		showRate = false;
	}
	/**
	 * Retrieve the instance of this object
	 */
	
	public static ViewerManager getInstance() {
		
		return instance;
	}

	public boolean isShowRate() {
		return showRate;
	}

	public void setShowRate(boolean isEnableRate) {
		this.showRate = isEnableRate;
	}
}
