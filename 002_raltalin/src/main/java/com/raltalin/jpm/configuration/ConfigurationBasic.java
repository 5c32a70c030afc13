/*
 * Keeps configuration values in a map keyed by setting name, seeded with each default from
 * ConfigurationSetting.SETTINGS. Subclasses implement store and load; the file-based subclass
 * passes this object to ioHandler, which uses getValue and setValue.
 */
package com.raltalin.jpm.configuration;

import java.util.HashMap;
import java.util.Map;

public abstract class ConfigurationBasic {

    protected ConfigurationIO ioHandler;
    protected Map settings;

    protected ConfigurationBasic() {
        ioHandler = new ConfigurationIOProperties();
        settings = new HashMap();

        for (int i = ConfigurationSetting.SETTINGS.length - 1; i >= 0; i--) {
            ConfigurationSetting setting = ConfigurationSetting.SETTINGS[i];
            settings.put(setting.getName(), setting.getValue());
        }

    }

    public void setValue(ConfigurationSetting setting, Object value) {
        settings.put(setting.getName(), value);
    }

    /**
     * Returns null for a setting outside SETTINGS unless setValue stored one.
     */
    public Object getValue(ConfigurationSetting setting) {
        return settings.get(setting.getName());
    }

    public abstract void store();
    public abstract void load();

}
