# Example profile for the example start (com.wily.introscope.agent.Agent). It is read again every few
# seconds while the example runs: a change to the keys or to a key's settings rebuilds the nodes.
introscope.agent.remotejmx.enable=true
introscope.agent.remotejmx.system.keys=s1
introscope.agent.remotejmx.system.s1.name=Example
introscope.agent.remotejmx.system.s1.hostport=localhost:9010
introscope.agent.remotejmx.system.s1.mbeanPatternsWhiteList=java.lang:type=Memory;java.lang:type=Threading
introscope.agent.remotejmx.system.s1.polling.interval.seconds=10
