package com.raltalin.jpm.configuration.client;

/**
 * View settings that also carry a nested settings object and a split layout for the leveling part
 * of a view.
 */
public class LevelingViewSettings extends ViewSettings {
	
	private ViewSettings levelingViewSettings;
	private SplitSettings levelingSplitSettings;
	
	
	public LevelingViewSettings()
	{
		// The nested settings start non-null, while levelingSplitSettings stays null until it is
		// set. The setter below can still replace the nested settings with null.
		levelingViewSettings = new ViewSettings();
	}
	/**
	 * @return the levelingViewSettings
	 */
	public ViewSettings getLevelingViewSettings() {
		return levelingViewSettings;
	}

	/**
	 * @param levelingViewSettings the levelingViewSettings to set
	 */
	public void setLevelingViewSettings(ViewSettings levelingViewSettings) {
		this.levelingViewSettings = levelingViewSettings;
	}

	/**
	 * @return the levelingSplitSettings
	 */
	public SplitSettings getLevelingSplitSettings() {
		return levelingSplitSettings;
	}

	/**
	 * @param levelingSplitSettings the levelingSplitSettings to set
	 */
	public void setLevelingSplitSettings(SplitSettings levelingSplitSettings) {
		this.levelingSplitSettings = levelingSplitSettings;
	}
}
