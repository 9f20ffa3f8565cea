// Agent host stand-in: a hot configuration property, registered with the ConfigurationManager.
package com.wily.util.properties.hot;

import com.wily.util.feedback.Module;

public class ConfigurationProperty {

    private final String name;
    private final Object defaultValue;
    private volatile Object value;

    public ConfigurationProperty(String name, Object defaultValue, String description, String displayName,
            boolean firstFlag, boolean secondFlag, Object moduleFeedback, Module module, Object stringLocalizer) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void set(Object value) {
        this.value = value;
    }

    /**
     * The value that the profile's text gives, the default when the profile lacks the property.
     */
    Object valueOf(String text) {
        return text == null ? defaultValue : text;
    }
}
