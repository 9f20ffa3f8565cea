// JMX client replacement: the text helpers of the JMX client library that the project calls.
package com.ca.apm.agent.jmxclient;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static boolean isNonEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * Puts the server key in place of $key.
     */
    public static String formatServerProperty(String property, String serverKey) {
        return property.replace("$key", serverKey);
    }

    /**
     * Fills the {name}, {host} and {port} fields of the template.
     */
    public static String formatNodeName(String template, String serverKey, String name, String host, int port) {
        return template.replace("{name}", name).replace("{host}", String.valueOf(host))
                .replace("{port}", String.valueOf(port));
    }

    /**
     * The trimmed entries of a comma-separated text, blank entries left out.
     */
    public static List<String> convert(String text) {
        List<String> entries = new ArrayList<String>();
        for (String entry : text.split(",")) {
            if (isNonEmpty(entry)) {
                entries.add(entry.trim());
            }
        }
        return entries;
    }

    public static String getValidHostName(String host) {
        return isNonEmpty(host) ? host.trim() : "localhost";
    }
}
