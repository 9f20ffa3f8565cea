package com.ca.apm.agent.remotejmx;

import com.sun.tools.attach.AttachNotSupportedException;
import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;
import com.wily.util.heartbeat.ITimestampedRunnable;

import java.io.IOException;
import java.util.Observable;
import java.util.Set;
import java.util.TreeSet;

/**
 * Detects the JMX servers of the Java processes on this machine. The agent's common heartbeat runs it
 * every auto-detection interval; whenever the set of local JMX ports differs from the last run's, the
 * observers get the new Set<Integer>.
 */
public class JmxServerDetector extends Observable implements ITimestampedRunnable {

    private static JmxServerDetector instance;

    private Set<Integer> lastPorts = new TreeSet<Integer>();

    /**
     * The first call puts the detector on the agent's common heartbeat.
     */
    public static synchronized JmxServerDetector getInstance() {
        if (instance == null) {
            instance = new JmxServerDetector();
            Configuration.getAgent().IAgent_getCommonHeartbeat().addBehavior(instance, "JMX Server Detector", true,
                    Configuration.getAutoDetectionInterval() * 1000L, false, 0);
        }
        return instance;
    }

    public void ITimestampedRunnable_execute(long theCurrentTimeMillis) {
        Set<Integer> ports = new TreeSet<Integer>();
        for (VirtualMachineDescriptor descriptor : VirtualMachine.list()) {
            try {
                VirtualMachine vm = VirtualMachine.attach(descriptor);
                try {
                    String port = vm.getSystemProperties().getProperty("com.sun.management.jmxremote.port");
                    if (port != null) {
                        ports.add(Integer.valueOf(port.trim()));
                    }
                } finally {
                    vm.detach();
                }
            } catch (AttachNotSupportedException | IOException e) {
                // not attachable (this process among them): skipped
            }
        }
        if (!ports.equals(lastPorts)) {
            lastPorts = ports;
            setChanged();
            notifyObservers(ports);
        }
    }
}
