// Agent host stand-in: the members of the host's agent that the project calls.
package com.wily.introscope.agent;

import com.wily.introscope.agent.extension.ExtensionAdministrator;
import com.wily.util.heartbeat.Heartbeat;
import com.wily.util.properties.IndexedProperties;
import com.wily.util.properties.hot.ConfigurationManager;

public interface IAgent {

    IndexedProperties IAgent_getIndexedProperties();

    Heartbeat IAgent_getCommonHeartbeat();

    ExtensionAdministrator IAgent_getExtensionAdministrator();

    ConfigurationManager IAgent_getConfigurationManager();

    Object IAgent_getModuleFeedback();

    Object IAgent_getStringLocalizer();
}
