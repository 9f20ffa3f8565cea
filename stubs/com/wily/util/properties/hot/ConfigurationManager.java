// Agent host stand-in: hands the agent's properties to the registered hot configuration properties.
package com.wily.util.properties.hot;

import com.wily.util.properties.IndexedProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigurationManager {

    private final IndexedProperties properties;
    private final List<ConfigurationProperty> registered = new CopyOnWriteArrayList<ConfigurationProperty>();

    public ConfigurationManager(IndexedProperties properties) {
        this.properties = properties;
    }

    /**
     * Registers the property and, when asked, sets it at once to its value in the agent properties.
     */
    public void add(ConfigurationProperty property, boolean setNow) {
        registered.add(property);
        if (setNow) {
            property.set(property.valueOf(properties.getProperty(property.getName())));
        }
    }

    public void remove(ConfigurationProperty property) {
        registered.remove(property);
    }

    /**
     * Called by the host once it has put a changed profile into the agent properties: sets each
     * registered property whose value changed, going over a copy and skipping any that an earlier
     * set removed.
     */
    public void propertiesChanged() {
        for (ConfigurationProperty property : registered) {
            Object value = property.valueOf(properties.getProperty(property.getName()));
            if (registered.contains(property) && !value.equals(property.getValue())) {
                property.set(value);
            }
        }
    }
}
