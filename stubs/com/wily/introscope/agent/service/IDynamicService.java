// Agent host stand-in: a service that the host starts and stops.
package com.wily.introscope.agent.service;

import com.wily.introscope.agent.IAgent;

import java.util.Map;

public interface IDynamicService {

    int IAgentService_getServiceVersion();

    void IAgentService_startService(IAgent theAgent, Map theServiceParameters);

    void IAgentService_stopService(IAgent theAgent);
}
