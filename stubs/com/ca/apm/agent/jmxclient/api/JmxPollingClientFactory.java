// JMX client replacement: creates the polling client.
package com.ca.apm.agent.jmxclient.api;

public class JmxPollingClientFactory {

    public static SimpleJmxPollingClient createSimpleClient() {
        return new SimpleJmxPollingClient();
    }
}
