/*
 * Holds the agent handle, logger and extension directory for the RemoteJMX module, and ties its
 * hot-reloadable properties to RemoteJmxService. The static block looks up the agent once; if that
 * fails, the agent stays null and the logger stays the no-op handler. init must run before the
 * directory getters, because it stores the extension home they resolve from. The key-list property
 * reacts to each change by removing the old per-key properties, rebuilding the service's nodes and
 * registering per-key properties for the new keys. Each per-key property triggers a full rebuild
 * when its value actually changes.
 */
package com.ca.apm.agent.remotejmx;

import com.ca.apm.agent.jmxclient.Utils;
import com.wily.introscope.agent.AgentNotAvailableException;
import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.intelligent.Logger;
import com.wily.util.feedback.Module;
import com.wily.util.io.ExtendedFile;
import com.wily.util.properties.IndexedProperties;
import com.wily.util.properties.hot.ConfigurationManager;
import com.wily.util.properties.hot.ConfigurationProperty;
import com.wily.util.properties.hot.StringListConfigurationProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Contains a bunch of methods used to access/interact with the agent
public class Configuration {
    /**
     * The module name tags both the logger and every configuration property registered here.
     */
    private static final Module MODULE = new Module("RemoteJMX");

    /**
     * Volatile so threads see the handler that replaces this no-op default in the static block.
     */
    private static volatile Logger.ILoggingHandler logger = new Logger.NoOpLoggingHandler();

    private static volatile IAgent agent = null;

    /**
     * Set by init or setExtHomeDir. getExtHomeDir dereferences it, so every path getter depends on
     * one of those having run.
     */
    private static ExtendedFile extHomeDir;

    // keep the reference to jmx system config properties to unregister if keys change
    private static final List<ConfigurationProperty> jmxSystemProperties = new ArrayList<ConfigurationProperty>();

    static {
        try {
            agent = AgentShim.getAgent();
            logger = new Logger.LoggingHandler(MODULE, agent);
        } catch (AgentNotAvailableException e) {
            AgentShim.handleError("Error while getting Agent instance for ACC controller service configuration", e);
        }
    }

    public static void init(final RemoteJmxService jmxService, final ExtendedFile extHomeDir) {
        Configuration.extHomeDir = extHomeDir;
        registerJmxServerKeysProperty(jmxService);
    }

    // register "servers to monitor" property (configuration manager)
    private static void registerJmxServerKeysProperty(final RemoteJmxService jmxService) {
        ConfigurationManager configManager = agent.IAgent_getConfigurationManager();
        // The default key list is the single key "s1".
        List<String> defaultValue = Utils.convert("s1");
        StringListConfigurationProperty property = new StringListConfigurationProperty("introscope.agent.remotejmx.system.keys",
                defaultValue, "", "", true, false, agent.IAgent_getModuleFeedback(), MODULE,
                agent.IAgent_getStringLocalizer()) {

            @Override
            public void set(Object value) {
                // The order matters: the value is stored, the old per-key properties are removed,
                // the service rebuilds, and only then are properties registered for the new keys.
                // This way the list of recorded properties always matches the current keys.
                super.set(value);
                unregisterSystemKeyProperties();
                @SuppressWarnings("unchecked")
                List<String> keys = (List<String>) value;
                jmxService.updateJmxNodes(keys);
                registerSystemKeyProperties(keys, jmxService);
            }
        };

        configManager.add(property, true);
    }

   
     //Create configuration properties for each system/server key
    private static void registerSystemKeyProperties(List<String> keys, final RemoteJmxService jmxService) {
        // Registers six properties per key: name, hostport, autoDetect, white list, black list and
        // force discovery. Other per-key settings that CommonUtils reads, such as jmxurl or
        // ssl.enabled, get no property here.
        ConfigurationManager configManager = agent.IAgent_getConfigurationManager();

        for (String key : keys) {
            // server name
            ConfigurationProperty nameProp = createConfigPropertyInstance(
                    Utils.formatServerProperty("introscope.agent.remotejmx.system.$key.name", key), "JMX System",
                    jmxService);
            configManager.add(nameProp, true);
            // Each property is recorded so that unregisterSystemKeyProperties can remove it when
            // the key list changes.
            jmxSystemProperties.add(nameProp);

            // host:port
            ConfigurationProperty hostProp = createConfigPropertyInstance(
                    Utils.formatServerProperty("introscope.agent.remotejmx.system.$key.hostport", key),
                    "localhost:0000", jmxService);
            configManager.add(hostProp, true);
            jmxSystemProperties.add(hostProp);

            // auto-discovery property
            ConfigurationProperty autoDetectProp = createConfigPropertyInstance(
                    Utils.formatServerProperty("introscope.agent.remotejmx.system.$key.autoDetect", key),
                    Properties.JMX_SYSTEM_AUTO_DETECTION_ENABLED_PROPERTY_DEFAULT_VALUE, jmxService);
            configManager.add(autoDetectProp, true);
            jmxSystemProperties.add(autoDetectProp);

            // white list
            ConfigurationProperty whiteListProp = createConfigPropertyInstance(
                    Utils.formatServerProperty("introscope.agent.remotejmx.system.$key.mbeanPatternsWhiteList", key),
                    Properties.JMX_METRICS_MBEAN_WHITELIST_PROPERTY_DEFAULT_VALUE, jmxService);
            configManager.add(whiteListProp, true);
            jmxSystemProperties.add(whiteListProp);

            // black list
            ConfigurationProperty blackListProp = createConfigPropertyInstance(
                    Utils.formatServerProperty("introscope.agent.remotejmx.system.$key.mbeanPatternsBlackList", key), "", jmxService);
            configManager.add(blackListProp, true);
            jmxSystemProperties.add(blackListProp);

            //force discovery
            ConfigurationProperty forceDiscoveryProp = createConfigPropertyInstance(Utils.formatServerProperty("introscope.agent.remotejmx.system.$key.force.discovery", key),
                    Properties.JMX_METRICS_MBEAN_FORCE_DISCOVERY_DEFAULT_VALUE, jmxService);
            configManager.add(forceDiscoveryProp, true);
            jmxSystemProperties.add(forceDiscoveryProp);

        }
    }

    /**
     * Creates a per-key property whose set only acts when the new value differs from the current
     * one, so pushing an unchanged value causes no rebuild.
     */
    private static ConfigurationProperty createConfigPropertyInstance(String prop, String defaultValue, final RemoteJmxService jmxService) {
        return new ConfigurationProperty(prop, defaultValue, "", "", true, false, agent.IAgent_getModuleFeedback(),
                MODULE, agent.IAgent_getStringLocalizer()) {

            @Override
            public void set(Object value) {
                if (!getValue().equals(value)) {
                    super.set(value);
                    // The keys are read from the live properties at change time, so the rebuild
                    // covers the current key set rather than the set present at registration.
                    String keys = agent.IAgent_getIndexedProperties().getProperty("introscope.agent.remotejmx.system.keys",
                            "s1");
                    jmxService.updateJmxNodes(Utils.convert(keys));
                }
            }
        };

    }

    private static void unregisterSystemKeyProperties() {
        ConfigurationManager configManager = agent.IAgent_getConfigurationManager();
        for (ConfigurationProperty cp : jmxSystemProperties) {
            configManager.remove(cp);
        }
        // The list is cleared after removal so that a later unregister does not remove the same
        // properties twice.
        jmxSystemProperties.clear();
    }


  
    // Gets the maximum number of connections this agent allows

    public static int getMaxConnections() {
        // The integer value falls back to the shared default when the property is absent.
        return agent.IAgent_getIndexedProperties().getIntProperty("introscope.agent.remotejmx.connections.max",
                Properties.JMX_CONNECTIONS_MAX_PROPERTY_DEFAULT_VALUE);
    }


    //Gets the MBean whitelist setting

    public static String getMBeanWhiteList() {
        return agent.IAgent_getIndexedProperties().getProperty("introscope.agent.remotejmx.system.$key.mbeanPatternsWhiteList",
                Properties.JMX_METRICS_MBEAN_WHITELIST_PROPERTY_DEFAULT_VALUE);
    }


    //Gets the MBean blacklist setting

    public static String getMBeanBlackList() {
        return agent.IAgent_getIndexedProperties().getProperty("introscope.agent.remotejmx.system.$key.mbeanPatternsBlackList",
                "");
    }

    public static String getConfigModulePaths() {
        return agent.IAgent_getIndexedProperties().getProperty("introscope.agent.remotejmx.system.$key.config.modules",
                "jvm,memory");
    }

    public static int getAutoDetectionInterval() {
        // The interval value falls back to the shared default when the property is unset.
        return agent.IAgent_getIndexedProperties().getIntProperty("introscope.agent.remotejmx.autoDetection.interval.seconds",
                Properties.JMX_SYSTEM_AUTO_DETECTION_INTERVAL_PROPERTY_DEFAULT_VALUE);
    }


    public static Logger.ILoggingHandler getLogger() {
        // Returns the handler current at call time, which is the no-op handler if the agent lookup
        // failed.
        return logger;
    }

    public static Module getModule() {
        return logger.getModule();
    }

    public static IAgent getAgent() {
        return agent;
    }

    public static IndexedProperties getIndexedProperties() {
        return agent.IAgent_getIndexedProperties();
    }

    public static File getExtHomeDir() {
        // This would fail if neither init nor setExtHomeDir has stored a directory yet.
        return extHomeDir.getFile();
    }

    static void setExtHomeDir(ExtendedFile dir) {
        extHomeDir = dir;
    }

    public static ExtendedFile getConfigDir() {
        // The config directory is "<ext home>/config", and the security directory below it is
        // "<ext home>/config/security".
        return new ExtendedFile(getExtHomeDir().getAbsolutePath(), "config");
    }

    public static String getConfigDirPath() {
        return getConfigDir().getAbsolutePath();
    }

    public static String getSecurityDirPath() {
        return new File(getConfigDirPath(), "security").getAbsolutePath();
    }
}
