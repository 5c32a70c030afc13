/*
 * Reads and writes configuration values as Java properties. Each value is turned into text by the
 * StringSerializer that StringSerializerManager returns for the setting's declared type.
 */
package com.raltalin.jpm.configuration;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.configuration.serializer.StringSerializer;
import com.raltalin.jpm.configuration.serializer.StringSerializerManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ConfigurationIOProperties implements ConfigurationIO {

    public ConfigurationIOProperties() {
    }

    public void store(ConfigurationBasic config, OutputStream stream) {
        Properties properties = new Properties();
        StringSerializerManager ssm = StringSerializerManager.getInstance();

        // Every setting in SETTINGS is written, including those still at their default, with its
        // name as the key.
        for (int i = ConfigurationSetting.SETTINGS.length - 1; i >= 0; i--) {
            ConfigurationSetting setting = ConfigurationSetting.SETTINGS[i];
            StringSerializer ss = ssm.getSerializer(setting.getType());
            Object value = config.getValue(setting);
            properties.put(setting.getName(), ss.serialize(value));
        }

        try {
            // A null comment adds no comment text of its own; Properties still writes its
            // timestamp header line before the entries.
            properties.store(stream, null);
        } catch (IOException e) {
            LOGGER.logException("Error:", e);
        }

    }

    public void load(ConfigurationBasic config, InputStream stream) {
        Properties properties = new Properties();
        StringSerializerManager ssm = StringSerializerManager.getInstance();
        // Properties.load reads the whole stream before the loop begins, so an IOException here
        // leaves every setting unchanged.
        try {
            properties.load(stream);
            for (int i = ConfigurationSetting.SETTINGS.length - 1; i >= 0; i--) {
                ConfigurationSetting setting = ConfigurationSetting.SETTINGS[i];
                String value = (String)properties.get(setting.getName());
                // Keys absent from the file are skipped, so those settings keep their current
                // values; keys in the file that match no setting in SETTINGS are never read.
                if (value != null) {
                    StringSerializer ss = ssm.getSerializer(setting.getType());
                    Object obj = ss.deserialize(value);
                    config.setValue(setting, obj);
                }
            }
        } catch (IOException e) {
            LOGGER.logException("Error:", e);
        }


    }

}
