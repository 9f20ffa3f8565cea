// Agent host stand-in: the agent's common heartbeat, running each behavior on a daemon thread of its own.
package com.wily.util.heartbeat;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Heartbeat {

    private final Set<ITimestampedRunnable> behaviors = ConcurrentHashMap.newKeySet();

    /**
     * Runs the behavior every periodMillis, first after periodMillis, executions times (0: until
     * the agent stops). The two flags are the real host's; they change nothing here.
     */
    public void addBehavior(final ITimestampedRunnable behavior, String name, boolean firstFlag,
            final long periodMillis, boolean secondFlag, final int executions) {
        behaviors.add(behavior);
        Thread thread = new Thread(() -> {
            try {
                for (int run = 0; executions == 0 || run < executions; run++) {
                    Thread.sleep(periodMillis);
                    if (!behaviors.contains(behavior)) {
                        return;
                    }
                    behavior.ITimestampedRunnable_execute(System.currentTimeMillis());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The behavior runs no more once removed.
     */
    public void removeBehavior(ITimestampedRunnable behavior) {
        behaviors.remove(behavior);
    }
}
