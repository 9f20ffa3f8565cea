// Agent host stand-in: the agent's properties (its profile).
package com.wily.util.properties;

import java.util.Properties;

public class IndexedProperties extends Properties {

    public boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public int getIntProperty(String key, int defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
}
