// JMX client replacement: the node's vertex, held and not used by this replacement.
package com.ca.apm.agent.jmxclient.api;

public class JmxAtcVertexInfo {

    private final String vertexName;

    public JmxAtcVertexInfo(String vertexName) {
        this.vertexName = vertexName;
    }
}
