// Agent host stand-in: a hot configuration property whose value is a list, read from comma-separated text.
package com.wily.util.properties.hot;

import com.wily.util.feedback.Module;

import java.util.ArrayList;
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
        if (text == null) {
            return super.valueOf(null);
        }
        List<String> list = new ArrayList<String>();
        for (String entry : text.split(",")) {
            if (!entry.trim().isEmpty()) {
                list.add(entry.trim());
            }
        }
        return list;
    }
}
