// Agent host stand-in: a behavior that the heartbeat runs.
package com.wily.util.heartbeat;

public interface ITimestampedRunnable {

    void ITimestampedRunnable_execute(long theCurrentTimeMillis);
}
