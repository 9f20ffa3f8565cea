// Agent host stand-in: hands the host's agent to the services it loads.
package com.wily.introscope.agent;

public class AgentShim {

    private static volatile IAgent agent;

    /**
     * Set by the host (the example start, or a test) before any service class loads.
     */
    public static void setAgent(IAgent theAgent) {
        agent = theAgent;
    }

    public static IAgent getAgent() throws AgentNotAvailableException {
        if (agent == null) {
            throw new AgentNotAvailableException("No agent is set");
        }
        return agent;
    }

    public static void handleError(String message, Throwable error) {
        System.err.println(message + ": " + error);
    }
}
