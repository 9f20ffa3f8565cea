// Agent host stand-in: the name under which a part of the agent logs.
package com.wily.util.feedback;

public class Module {

    private final String name;

    public Module(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
