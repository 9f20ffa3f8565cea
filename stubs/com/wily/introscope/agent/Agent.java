// Agent host stand-in and the example start: the agent that the host hands to its services, and a
// main that does the host's part for RemoteJmxService (profile, start, hot configuration, stop).
package com.wily.introscope.agent;

import com.ca.apm.agent.remotejmx.RemoteJmxService;
import com.wily.introscope.agent.extension.ExtensionAdministrator;
import com.wily.util.heartbeat.Heartbeat;
import com.wily.util.io.ExtendedFile;
import com.wily.util.properties.IndexedProperties;
import com.wily.util.properties.hot.ConfigurationManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Agent implements IAgent {

    private final IndexedProperties properties = new IndexedProperties();
    private final Heartbeat heartbeat = new Heartbeat();
    private final ExtensionAdministrator extensionAdministrator = new ExtensionAdministrator();
    private final ConfigurationManager configurationManager = new ConfigurationManager(properties);

    public IndexedProperties IAgent_getIndexedProperties() {
        return properties;
    }

    public Heartbeat IAgent_getCommonHeartbeat() {
        return heartbeat;
    }

    public ExtensionAdministrator IAgent_getExtensionAdministrator() {
        return extensionAdministrator;
    }

    public ConfigurationManager IAgent_getConfigurationManager() {
        return configurationManager;
    }

    public Object IAgent_getModuleFeedback() {
        return null;
    }

    public Object IAgent_getStringLocalizer() {
        return null;
    }

    /**
     * Starts the service with the profile given as the first argument (stubs/agent.profile by
     * default), re-reads the profile every few seconds and stops the service at shutdown.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        File profile = new File(args.length > 0 ? args[0] : "stubs/agent.profile").getAbsoluteFile();
        final Agent agent = new Agent();
        Properties loaded = load(profile);
        agent.properties.putAll(loaded);
        AgentShim.setAgent(agent);

        final RemoteJmxService service = new RemoteJmxService();
        File extensionDir = profile.getParentFile();
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(ExtensionAdministrator.EXTENSION_DIRECTORY_PARAMETER,
                new ExtendedFile(extensionDir.getParent(), extensionDir.getName()));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> service.IAgentService_stopService(agent)));
        service.IAgentService_startService(agent, parameters);

        while (true) {
            Thread.sleep(3000);
            Properties current = load(profile);
            if (!current.equals(loaded)) {
                loaded.keySet().removeAll(current.keySet());
                agent.properties.keySet().removeAll(loaded.keySet());
                agent.properties.putAll(current);
                loaded = current;
                agent.configurationManager.propertiesChanged();
            }
        }
    }

    private static Properties load(File profile) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new FileReader(profile)) {
            properties.load(reader);
        }
        return properties;
    }
}
