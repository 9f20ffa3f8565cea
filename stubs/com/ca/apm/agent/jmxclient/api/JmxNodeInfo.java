// JMX client replacement: one JMX server to poll, with its connection and metric settings.
package com.ca.apm.agent.jmxclient.api;

public class JmxNodeInfo {

    private final String name;
    private final JmxConnectionInfo connectionInfo;
    private final JmxMetricInfo metricInfo;
    private final JmxAtcVertexInfo vertexInfo;

    public JmxNodeInfo(String name, JmxConnectionInfo connectionInfo, JmxMetricInfo metricInfo,
            JmxAtcVertexInfo vertexInfo) {
        this.name = name;
        this.connectionInfo = connectionInfo;
        this.metricInfo = metricInfo;
        this.vertexInfo = vertexInfo;
    }

    public String getName() {
        return name;
    }

    public JmxConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public JmxMetricInfo getMetricInfo() {
        return metricInfo;
    }
}
