// Agent host stand-in: thrown while the host has no agent.
package com.wily.introscope.agent;

public class AgentNotAvailableException extends Exception {

    public AgentNotAvailableException(String message) {
        super(message);
    }
}
