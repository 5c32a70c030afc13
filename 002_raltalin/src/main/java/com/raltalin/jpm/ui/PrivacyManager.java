/*
 * Keeps one shared set of flags saying whether task and resource costs, notes and resources are
 * hidden, reached through a single eagerly built instance.
 */
package com.raltalin.jpm.ui;

public class PrivacyManager {

	private boolean hideTaskCosts;
	private boolean hideResourceCosts;
	private boolean hideTaskNotes;
	private boolean hideResourceNotes;
	private boolean hideResources;
	
	/**
	 * Created when the class loads, so every getInstance caller reads and changes the same flags.
	 */
	private static PrivacyManager instance = new PrivacyManager();
	
	private PrivacyManager() {
		this.setDefaults();
	}
	
	/**
	 * hideResources is not touched here, so on a new instance it keeps Java's default of false.
	 */
	public void setDefaults() {
		hideTaskCosts = true;
		hideTaskNotes = true;
		hideResourceCosts = true;
		hideResourceNotes = true;
	}
	
	public static PrivacyManager getInstance() {
		return instance;
	}

	public boolean isHideTaskCosts() {
		return this.hideTaskCosts;
	}

	/**
	 * The argument is stored as given, so true hides task costs.
	 */
	public void setHideTaskCosts(boolean showCosts) {
		this.hideTaskCosts = showCosts;
	}

	public boolean isHideTaskNotes() {
		return this.hideTaskNotes;
	}

	/**
	 * As above, true hides task notes.
	 */
	public void setHideTaskNotes(boolean showNotes) {
		this.hideTaskNotes = showNotes;
	}

	public boolean isHideResourceCosts() {
		return hideResourceCosts;
	}

	public void setHideResourceCosts(boolean hideResourceCosts) {
		this.hideResourceCosts = hideResourceCosts;
	}

	public boolean isHideResourceNotes() {
		return hideResourceNotes;
	}

	public void setHideResourceNotes(boolean hideResourceNotes) {
		this.hideResourceNotes = hideResourceNotes;
	}
	
	public boolean isHideResources() {
		return hideResources;
	}

	public void setHideResources(boolean hideResources) {
		this.hideResources = hideResources;
	}
	
}
