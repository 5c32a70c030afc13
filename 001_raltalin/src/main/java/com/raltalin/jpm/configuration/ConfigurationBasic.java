package com.raltalin.jpm.configuration;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic class for local permanent user/application settings.
 * 
 */
public abstract class ConfigurationBasic {
	/**
	 * Name of company logo file.
	 */
	public final static String LOGO = "logo.png";

	/**
	 * File handler for properties settings.
	 */
	protected ConfigurationIO ioHandler = new ConfigurationIOProperties();

	/**
	 * Map with settings.
	 */
	protected Map settings = new HashMap();

	/**
	 * Constructor for default properties settings.
	 */
	protected ConfigurationBasic() {
		// Loads the defaults in reverse order, so if two entries share a name, the earlier entry
		// in SETTINGS wins.
		for (int i = ConfigurationSetting.SETTINGS.length - 1; i >= 0; i--) {
			ConfigurationSetting setting = ConfigurationSetting.SETTINGS[i];
			settings.put(setting.getName(), setting.getValue());
		}
	}

	/**
	 * Set value for setting.
	 * 
	 * @param setting
	 *            Setting.
	 * @param value
	 *            Value for that.
	 */
	public void setValue(ConfigurationSetting setting, Object value) {
		// Replaces any earlier value under the setting's name; the value is not type-checked
		// against the setting.
		settings.put(setting.getName(), value);
	}

	/**
	 * Return value for setting.
	 * 
	 * @param setting
	 *            Setting.
	 * @return Current value of this parameter.
	 */
	public Object getValue(ConfigurationSetting setting) {
		// Returns null when no value is stored under the setting's name.
		return settings.get(setting.getName());
	}

	/**
	 * Store current settings to permanent storage.
	 */
	public abstract void store();

	/**
	 * Load settins from permanent storage.
	 */
	public abstract void load();

	/**
	 * Get stream with company logo.
	 * 
	 * @return
	 */
	public abstract InputStream getCompanyLogoStream();

	/**
	 * Get path of company logo file.
	 * 
	 * @return
	 */
	public abstract String getCompanyLogoPath();

	/**
	 * Store given company logo, or remove it when input is null.
	 */
	public abstract void uploadCompanyLogo(InputStream input);

}
