/*
 * Builds the set of JMX nodes the agent monitors out of per-server agent properties. For each
 * server key it fills the key into property templates through Utils.formatServerProperty and makes
 * one connection for each listed JMX URL or host:port pair. Each connection then gets the shared
 * SSL settings, a node name, a metric root, a vertex name, MBean filters, module paths and
 * intervals. Keys flagged for auto-detection register an observer with JmxServerDetector. The
 * observer rewrites the key's hostport property with the detected localhost ports and asks
 * RemoteJmxService to rebuild the nodes, so the next fetch reads the new ports. The one mutable
 * state held here is the concurrent set of keys that already have an observer.
 */
package com.ca.apm.agent.remotejmx;

import com.ca.apm.agent.jmxclient.Utils;
import com.ca.apm.agent.jmxclient.api.JmxAtcVertexInfo;
import com.ca.apm.agent.jmxclient.api.JmxConnectionInfo;
import com.ca.apm.agent.jmxclient.api.JmxMetricInfo;
import com.ca.apm.agent.jmxclient.api.JmxNodeInfo;
import com.ca.apm.agent.jmxclient.api.SSLSettings;
import com.wily.introscope.agent.trace.intelligent.Logger;
import com.wily.util.properties.IndexedProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CommonUtils {
    /**
     * Captured once, when this class is initialised; if Configuration could not reach the agent,
     * this stays Configuration's no-op handler.
     */
    private static final Logger.ILoggingHandler LOGGER = Configuration.getLogger();
    /**
     * add returns false for a key already present, so each key gets at most one observer however
     * often nodes are rebuilt. Nothing in this class removes entries, so a key that is dropped and
     * later listed again keeps its first observer.
     */
    private static final Set<String> AUTO_DETECTED_KEYS = ConcurrentHashMap.newKeySet();
    

    /**
     * Reads from the agent's live properties, which include the hostport values the auto-detection
     * observer writes.
     */
    public static Set<JmxNodeInfo> fetchConnectionDetails(List<String> serverKeys) {
        return fetchConnectionDetails(Configuration.getIndexedProperties(), serverKeys);
    }

    // fetch remote jmx node settings based on the agent properties
    public static Set<JmxNodeInfo> fetchConnectionDetails(IndexedProperties props, List<String> serverKeys) {
        // Keeps nodes in key order and then connection order. The capacity is only a hint, since
        // one key can yield several nodes.
        Set<JmxNodeInfo> jmxNodes = new LinkedHashSet<JmxNodeInfo>(serverKeys.size());
        // A single SSLSettings object is shared by every connection built in this call, so a
        // change made through one connection is seen by all of them.
        SSLSettings sslSettings = new SSLSettings();

        String trustStore = props.getProperty("introscope.agent.remotejmx.ssl.trustStore", "");
        if (Utils.isNonEmpty(trustStore)) {
            // A relative store name is placed under the config security directory, for example
            // "jmx.jks" becomes "<ext home>/config/security/jmx.jks"; an absolute path is kept
            // unchanged.
            sslSettings.setTrustStore((new File(trustStore).isAbsolute()) ? trustStore
                    : Configuration.getSecurityDirPath() + File.separator + trustStore);
        }
        // The password is set even when no trust store is configured.
        sslSettings.setTrustStorePassword(props.getProperty("introscope.agent.remotejmx.ssl.trustStorePassword"));

        String keyStore = props.getProperty("introscope.agent.remotejmx.ssl.keyStore", "");
        if (Utils.isNonEmpty(keyStore)) {
            sslSettings.setKeyStore((new File(keyStore).isAbsolute()) ? keyStore
                    : Configuration.getSecurityDirPath() + File.separator + keyStore);
        }
        sslSettings.setKeyStorePassword(props.getProperty("introscope.agent.remotejmx.ssl.keyStorePassword"));

        for (String serverKey : serverKeys) {
            // When a URL list is present it wins, and the hostport value is not used for this key.
            String urls = fetchPropertyForServer(props, "introscope.agent.remotejmx.system.$key.jmxurl", serverKey);
            // With the default "localhost:0000" the hostport is never empty unless it is set to
            // empty. A key with no URL therefore falls back to localhost, port 0, since
            // Integer.valueOf("0000") is 0.
            String hostPortTuples = fetchPropertyForServer(props, "introscope.agent.remotejmx.system.$key.hostport",
                    "localhost:0000", serverKey);
            // An auto-detected key gets its observer once: local JMX ports found become its hostport.
            if (Boolean.parseBoolean(fetchPropertyForServer(props, "introscope.agent.remotejmx.system.$key.autoDetect",
                    serverKey)) && AUTO_DETECTED_KEYS.add(serverKey)) {
                // The observer is registered before the connection list is checked, so even a key
                // that is skipped below is still watched.
                JmxServerDetector.getInstance().addObserver(createObserver(serverKey));
            }
            List<JmxConnectionInfo> connInfos = new ArrayList<JmxConnectionInfo>();
            if (Utils.isNonEmpty(urls)) {
                for (String url : urls.split(",")) {
                    // Entries are comma-separated and trimmed, for example "a , b" gives the URLs
                    // "a" and "b".
                    connInfos.add(JmxConnectionInfo.newInstanceFromUrl(url.trim()));
                }
            } else if (Utils.isNonEmpty(hostPortTuples)) {
                for (String hostPortTuple : hostPortTuples.split(",")) {
                    // "db1:9010" gives host db1 and port 9010, and "db1" uses the host-only
                    // factory. Any entry with extra colons also takes the host-only branch with
                    // just its first segment. A non-numeric port throws NumberFormatException out
                    // of the whole method, so no key's nodes are returned.
                    String[] hostPort = hostPortTuple.trim().split(":");
                    connInfos.add(hostPort.length == 2
                            ? JmxConnectionInfo.newInstance(Utils.getValidHostName(hostPort[0]), Integer.valueOf(hostPort[1]))
                            : JmxConnectionInfo.newInstance(Utils.getValidHostName(hostPort[0])));
                }
            }

            // Reached when both the URL list and the hostport are empty, for example when the
            // observer writes an empty port set. The key is logged and skipped while the other
            // keys go on.
            if (connInfos.isEmpty()){
                LOGGER.logError(String.format(
                        "Could not find valid jmx url or host&port settings for jmx server with key '%s'", serverKey));
                continue;
            }

            for (final JmxConnectionInfo connInfo : connInfos) {
                // The SSL, registry, credential and naming settings are read per key, so every
                // connection of one key gets the same values.
                connInfo.setSslEnabled(Boolean.parseBoolean(fetchPropertyForServer(props,
                        "introscope.agent.remotejmx.system.$key.ssl.enabled", Properties.JMX_SSL_ENABLED_PROPERTY_DEFAULT_VALUE, serverKey)));

                connInfo.setRegistrySecure(Boolean.parseBoolean(fetchPropertyForServer(props,
                        "introscope.agent.remotejmx.system.$key.registry.ssl.enabled", Properties.JMX_RMI_REGISTRY_SSL_PROPERTY_DEFAULT_VALUE,
                        serverKey)));
                connInfo.setSslSettings(sslSettings);

                connInfo.setAuthUserName(fetchPropertyForServer(props, "introscope.agent.remotejmx.system.$key.authentication.username", serverKey));
                connInfo.setAuthPassword(fetchPropertyForServer(props, "introscope.agent.remotejmx.system.$key.authentication.password", serverKey));

                String serverNameProperty = fetchPropertyForServer(props, "introscope.agent.remotejmx.system.$key.name",
                        "JMX System", serverKey);
                // The default templates use {name}, {host} and {port}. formatNodeName receives the
                // key, the fallback "unknown", and this connection's host and port to fill them.
                String serverName = Utils.formatNodeName(serverNameProperty, serverKey, "unknown", connInfo.getHost(),
                        connInfo.getPort());

                String metricRootNameProperty = fetchPropertyForServer(props, "introscope.agent.remotejmx.system.$key.metricRootName",
                        "JMX|{name} on {host}_{port}", serverKey);

                String metricRootName = "";


                // if port is 0 then set default Metric tree structure
                if (connInfo.getPort() == 0) {
                    metricRootName = "JMX";
                } else {
                    // serverName is passed as the name here, so with the default template the root
                    // reads "JMX|<server name> on <host>_<port>".
                    metricRootName = Utils.formatNodeName(metricRootNameProperty, serverKey, serverName,
                            connInfo.getHost(), connInfo.getPort());
                }

                String vertexNameProperty = fetchPropertyForServer(props, "introscope.agent.remotejmx.system.$key.atcVertexName",
                        "{name} on {host}_{port}", serverKey);
                String vertexName = Utils.formatNodeName(vertexNameProperty, serverKey, serverName, connInfo.getHost(),
                        connInfo.getPort());
                JmxAtcVertexInfo vertexInfo = new JmxAtcVertexInfo(vertexName);

                String whiteList = fetchPropertyForServer(props, "introscope.agent.remotejmx.system.$key.mbeanPatternsWhiteList",
                        Properties.JMX_METRICS_MBEAN_WHITELIST_PROPERTY_DEFAULT_VALUE, serverKey);
                String blackList = fetchPropertyForServer(props, "introscope.agent.remotejmx.system.$key.mbeanPatternsBlackList", "",
                        serverKey);
                String forceDiscovery = fetchPropertyForServer(props,
                        "introscope.agent.remotejmx.system.$key.force.discovery",
                        Properties.JMX_METRICS_MBEAN_FORCE_DISCOVERY_DEFAULT_VALUE, serverKey);
                JmxMetricInfo metricInfo = new JmxMetricInfo(metricRootName, whiteList, blackList, forceDiscovery);

                // Module names default to "jvm,memory" and are resolved against config/modules,
                // not the plain config directory used for the dump directory.
                String[] configModulePaths = getModulePaths(fetchPropertyForServer(props, "introscope.agent.remotejmx.system.$key.config.modules",
                        "jvm,memory", serverKey),
                        Configuration.getConfigDirPath() + File.separator + "modules");
                metricInfo.setConfigModulePaths(configModulePaths);
                String autoConfig = fetchPropertyForServer(props, "introscope.agent.remotejmx.system.$key.autoConfig.enabled",
                        Properties.JMX_METRICS_AUTO_CONFIG_PROPERTY_DEFAULT_VALUE, serverKey);
                metricInfo.setAutoConfigEnabled(Boolean.parseBoolean(autoConfig));
                // A relative dump path is placed under the config directory. When getAbsolutePath
                // returns null, the metric info keeps whatever dump path it already had.
                String dumpDirPath = getAbsolutePath(fetchPropertyForServer(props, "introscope.agent.remotejmx.system.$key.configExampleDumpDir", serverKey));
                if(Utils.isNonEmpty(dumpDirPath)) {
                    metricInfo.setConfigDumpDirPath(dumpDirPath);
                }

                // read custom polling interval (JMX server specific)
                String pollingInterval = fetchPropertyForServer(props, "introscope.agent.remotejmx.system.$key.polling.interval.seconds",
                        serverKey);
                if (Utils.isNonEmpty(pollingInterval)) {
                    // Long.valueOf throws on a non-numeric value, which aborts the whole fetch in
                    // the same way as a bad port.
                    metricInfo.setPollingInterval(Long.valueOf(pollingInterval));
                }

                //read config sync interval in seconds
                String configSyncInterval = fetchPropertyForServer(props, "introscope.agent.remotejmx.system.$key.configSync.interval.seconds", serverKey);
                if (Utils.isNonEmpty(configSyncInterval)) {
                    metricInfo.setConfigSyncInterval(Long.valueOf(configSyncInterval));
                }

                //read config spring boot thread pool metrics bean ID's
                String configSpringbootThreads = fetchPropertyForServer(props, "introscope.agent.jmx.springboot.threads", serverKey);
                if(Utils.isNonEmpty(configSpringbootThreads)) {
                    // The entries are split on commas but not trimmed, so "a, b" keeps " b" with
                    // its leading space.
                    String[] threadsList = configSpringbootThreads.split(",");
                    metricInfo.setConfigThreads(Arrays.asList(threadsList));
                }


                // One node is made per connection, so a key with three URLs yields three nodes
                // built from the same templates with different hosts and ports.
                JmxNodeInfo nodeInfo = new JmxNodeInfo(serverName, connInfo, metricInfo, vertexInfo);
                jmxNodes.add(nodeInfo);
            }
        }

        return jmxNodes;
    }


    /**
     * Resolves module entries against the config directory itself.
     */
    private static String[] getModulePaths(String list) {
        return getModulePaths(list, Configuration.getConfigDirPath());
    }

    /**
     * Returns the entries in first-seen order with duplicates removed. An entry whose resolved
     * path exists is kept as that absolute path; otherwise the raw trimmed entry is kept. For
     * "jvm,memory,jvm", with only modules/jvm on disk, the result is ["<cfg>/modules/jvm",
     * "memory"]. Entries rejected by getAbsolutePath, such as the blank left by a trailing comma,
     * are dropped, and a null list gives an empty array.
     */
    private static String[] getModulePaths(String pathList, String defaultParentDir) {
        String[] newPaths = new String[0];
        if (pathList != null) {
            String[] paths = pathList.split(",");
            Set<String> uniquePaths = new LinkedHashSet<String>();
            for(int i = 0; i < paths.length; i++) {
                String path = getAbsolutePath(paths[i].trim(), defaultParentDir);
                if(path != null) {
                    if (new File(path).exists()) {
                        uniquePaths.add(path);
                    } else {
                        uniquePaths.add(paths[i].trim());
                    }
                }
            }
            // The zero-length array only supplies the element type, and toArray allocates an array
            // of the right size.
            return uniquePaths.toArray(newPaths);
        }
        return newPaths;
    }

    private static String getAbsolutePath(final String path) {
        return getAbsolutePath(path, Configuration.getConfigDirPath());
    }

    /**
     * An absolute path comes back unchanged and a relative one is joined to the parent directory;
     * a path that Utils.isNonEmpty rejects gives null.
     */
    private static String getAbsolutePath(final String path, final String defaultParentDir) {
        if(Utils.isNonEmpty(path)) {
            return (new File(path).isAbsolute()) ? path
                    : defaultParentDir + File.separator + path;
        }
        return null;
    }

    private static String fetchPropertyForServer(IndexedProperties props, String property, String defaultValue,
            String serverKey) {
        // The key is filled into the template first, so lookups target the per-server property
        // name.
        return props.getProperty(Utils.formatServerProperty(property, serverKey), defaultValue);
    }

    private static String fetchPropertyForServer(IndexedProperties props, String property,
            String serverKey) {
        return props.getProperty(Utils.formatServerProperty(property, serverKey));
    }


    /**
     * The property name is built once here and captured, so each observer only ever writes its own
     * key's hostport.
     */
    private static Observer createObserver(final String serverKey) {
        final String key = Utils.formatServerProperty("introscope.agent.remotejmx.system.$key.hostport", serverKey);

        return new Observer() {

            @Override
            public void update(Observable o, Object arg) {
                @SuppressWarnings("unchecked")
                Set<Integer> currentPorts = (Set<Integer>) arg;
                StringBuffer sb = new StringBuffer();
                Iterator<Integer> iter = currentPorts.iterator();
                if (iter.hasNext()) {
                    sb.append(String.format("%s:%d", "localhost", iter.next()));
                    while (iter.hasNext()) {
                        sb.append(String.format(",%s:%d", "localhost", iter.next()));
                    }
                }
                // Writes into the live agent properties, which is where fetchConnectionDetails
                // reads the hostport on the next rebuild.
                Configuration.getIndexedProperties().put(key, sb.toString());
                LOGGER.logDebugMessage(
                        "Automatic JMX Server Detection Observer - Updating property:" + key + "=" + sb);

                // Every key is rebuilt, not just this one. The fallback "s1" matches the default
                // key list registered by Configuration.
                String keys = Configuration.getIndexedProperties().getProperty("introscope.agent.remotejmx.system.keys",
                        "s1");
                RemoteJmxService.getInstance().updateJmxNodes(Utils.convert(keys));
            }
        };
    }
}
