// JMX client replacement: what to poll on a node and where to report it. The config modules, auto
// config, dump dir, config sync interval, thread ids and force discovery are held and not used.
package com.ca.apm.agent.jmxclient.api;

import java.util.List;

public class JmxMetricInfo {

    private final String metricRootName;
    private final String whiteList;
    private final String blackList;
    private final String forceDiscovery;
    private String[] configModulePaths;
    private boolean autoConfigEnabled;
    private String configDumpDirPath;
    /**
     * Seconds; 0 while unset.
     */
    private long pollingInterval;
    private long configSyncInterval;
    private List<String> configThreads;

    public JmxMetricInfo(String metricRootName, String whiteList, String blackList, String forceDiscovery) {
        this.metricRootName = metricRootName;
        this.whiteList = whiteList;
        this.blackList = blackList;
        this.forceDiscovery = forceDiscovery;
    }

    public String getMetricRootName() {
        return metricRootName;
    }

    public String getWhiteList() {
        return whiteList;
    }

    public String getBlackList() {
        return blackList;
    }

    public long getPollingInterval() {
        return pollingInterval;
    }

    public void setPollingInterval(long pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public void setConfigModulePaths(String[] configModulePaths) {
        this.configModulePaths = configModulePaths;
    }

    public void setAutoConfigEnabled(boolean autoConfigEnabled) {
        this.autoConfigEnabled = autoConfigEnabled;
    }

    public void setConfigDumpDirPath(String configDumpDirPath) {
        this.configDumpDirPath = configDumpDirPath;
    }

    public void setConfigSyncInterval(long configSyncInterval) {
        this.configSyncInterval = configSyncInterval;
    }

    public void setConfigThreads(List<String> configThreads) {
        this.configThreads = configThreads;
    }
}
