// Agent host stand-in: a hot configuration property whose value is a list, read from comma-separated text.
package com.wily.util.properties.hot;

import com.ca.apm.agent.jmxclient.Utils;
import com.wily.util.feedback.Module;

import java.util.List;

public class StringListConfigurationProperty extends ConfigurationProperty {

    public StringListConfigurationProperty(String name, List<String> defaultValue, String description,
            String displayName, boolean firstFlag, boolean secondFlag, Object moduleFeedback, Module module,
            Object stringLocalizer) {
        super(name, defaultValue, description, displayName, firstFlag, secondFlag, moduleFeedback, module,
                stringLocalizer);
    }

    @Override
    Object valueOf(String text) {
        return text == null ? super.valueOf(null) : Utils.convert(text);
    }
}
