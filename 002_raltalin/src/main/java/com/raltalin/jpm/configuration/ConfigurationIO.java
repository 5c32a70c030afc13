/*
 * Format that writes a configuration's values to a stream or reads them back into it.
 */
package com.raltalin.jpm.configuration;

import java.io.InputStream;
import java.io.OutputStream;

public interface ConfigurationIO {
    public void store(ConfigurationBasic config, OutputStream stream);
    public void load(ConfigurationBasic config, InputStream stream);
}
