/*
 * Holds shared literals: the JMX RMI URL template and pattern, the standard JSSE system property
 * names, Kafka and JMX property keys with their defaults, graph REST endpoint paths, timing values
 * and vertex attribute names. Every field is static. kAtcEnabledPropertyDefaultValue and
 * kDefaultAtcGraphInterval lack final and can be reassigned at runtime, while all the others are
 * constants.
 */
package com.ca.apm.agent.remotejmx;

public class Constants
{
    // JMX URL template taking host and port.
    public static final String JMX_URL_UNFORMATTED = "service:jmx:rmi:///jndi/rmi://%s:%d/jmxrmi";
    
    // Pattern for JMX URL addressing.
    public static final String JMX_URL_PATTERN = "service:jmx:rmi://(.*)/jndi/rmi://(.*)/(.*)";

    /**
     * 1099 is the standard RMI registry port.
     */
    public final static int JMX_SERVER_DEFAULT_PORT = 1099;

    // Metric mappings file
    public static final String METRIC_MAPPINGS_DEFAULT_FILE = "default-metric-mappings.json";

    // SSL behaviour
    public static final String JAVA_SSL_TRUSTSTORE_PROPERTY_KEY = "javax.net.ssl.trustStore";
    /**
     * These are the standard JSSE system property names used to pass trust and key store locations
     * and passwords to the JVM.
     */
    public static final String JAVA_SSL_TRUSTSTORE_PROPERTY_PASSWORD_KEY = "javax.net.ssl.trustStorePassword";
    public static final String JAVA_SSL_KEYSTORE_PROPERTY_KEY = "javax.net.ssl.keyStore";
    public static final String JAVA_SSL_KEYSTORE_PROPERTY_PASSWORD_KEY = "javax.net.ssl.keyStorePassword";

    // Kafka server broker side zookeeper list
    public static final String kZookeeperServerListPropertyKey = "introscope.agent.kafka.zookeeper.server.list";

    /**
     * These are the property keys for the include and exclude filters and the server list; their
     * values are parsed wherever these keys are read.
     */
    public static final String kJmxIncludeFilterPropertyKey = "introscope.agent.kafka.jmx.include.filter";
    public static final String kJmxExcludeFilterPropertyKey = "introscope.agent.kafka.jmx.exclude.filter";
    public static final String kJmxServerListPropertyKey = "introscope.agent.jmx.server.list";
    
    public static final String kAtcEnabledPropertyKey = "introscope.agent.kafka.atc.enabled";
    public static final String kServerDiscoveryInterval = "introscope.agent.kafka.server.discovery.interval";    
    public static final String kMaxConnectionsAllowedPropertyKey = "introscope.agent.kafka.max.connections";
    /**
     * Not final, so the value seen by readers is whatever was last assigned.
     */
    public static String kAtcEnabledPropertyDefaultValue = "true";

    /**
     * These are relative endpoint paths; the base address they are appended to is not part of this
     * class.
     */
    public static final String store_endpoint = "/apm/appmap/ats/graph/store";
    public static final String configure_endpoint = "/apm/appmap/ats/extension/configure";
    public static final String get_endpoint = "/apm/appmap/graph/vertex";
    
    /**
     * With the units used by kVertexResendInterval, these are 15000 ms (15 s) and 60000 ms (60 s).
     */
    public static final int kDefaultJMXPeriod = 15000;
    public static final int kDefaultAtcPeriod = 60000;
    /**
     * Kept as a string, the form property lookups take for their default values.
     */
    public static final String kDiscoveryIntervalDefaultValue = "5";
    /**
     * 12 * 60 * 1000 gives 720000, which is twelve minutes in milliseconds. It is not final, so it
     * can be changed at runtime.
     */
    public static int kDefaultAtcGraphInterval = 12 * 60 * 1000;

    // Resend vertex information every hour even though vertex has not changed
    public static final long kVertexResendInterval = 60 * 60 * 1000L;

    //JMX metrics
    public static final String SERVER_STATUS_METRIC ="Server Status";
    /**
     * This is the node suffix used for Kafka metrics, next to the server status metric name above.
     */
    public static final String KAFKA_METRIC_NODE_SUFFIX = "Kafka";
    
  //ATC graph store metadata
    public static final String ATC_INFRA_LAYER = "INFRASTRUCTURE";
    /**
     * These names are vertex attribute keys and values sent with the ATC graph store metadata.
     */
    public static final String KAFKA_VERTEX_TYPE = "KAFKA_BROKER";
    public static final String KAFKA_VERTEX_ATT_AGENT = "agent";
    public static final String KAFKA_VERTEX_ATT_NAME = "name";
    public static final String KAFKA_VERTEX_ATT_HOSTNAME = "hostname";
    public static final String KAFKA_VERTEX_ATT_ENDPOINT = "kafka_endpoint";
    public static final String KAFKA_VERTEX_ATT_IPADDR = "ipaddress";
    public static final String KAFKA_VERTEX_ATT_ZOOKEEPERHOST = "zookeeper_host"; 
    public static final String KAFKA_VERTEX_ATT_TYPE = "type";
    public static final String KAFKA_VERTEX_ATT_LAYER = "layer";

    /**
     * Kept as a string like the other defaults, and parsed by whoever reads the max-connections
     * property.
     */
    public static final String kMaxConnectionsAllowedDefaultValue = "20";
    // Localhost name
    public static final String LOCALHOST_NAME = "localhost"; 
}
