package com.ca.apm.agent.remotejmx;

import javax.management.ObjectName;

/**
 * Here will reside all the properties this extension uses. Also here will be the default values for properties.
 *
 */
public class Properties {

    /**
     * Keys containing this token are per-system templates, where the token stands for one id from
     * the system keys list; keys without it apply to every system.
     */
    public static final String SYSTEM_KEY_PLACEHOLDER = "$key";

    /** Comma separated list of unique JMX system ids  */
    public static final String JMX_SYSTEM_KEYS_PROPERTY_KEY = "introscope.agent.remotejmx.system.keys";
    /**
     * With this default single id, the per-system templates resolve to names such as
     * introscope.agent.remotejmx.system.s1.jmxurl.
     */
    public static final String JMX_SYSTEM_KEYS_PROPERTY_KEY_PROPERTY_DEFAULT_VALUE = "s1";
    
    /** The Agent name appearing under the EM */
    public static final String JMX_SYSTEM_NAME_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.name";
    public static final String JMX_SYSTEM_NAME_PROPERTY_DEFAULT_VALUE = "JMX System";

    /**  The JMX Url from where to collect metrics */
    public static final String JMX_URL_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.jmxurl";
    public static final String JMX_URL_PROPERTY_DEFAULT_VALUE = "";


    /**  The host:port of JMX server from where to collect metrics */
    public static final String JMX_SYSTEM_HOST_PORT_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.hostport";
    public static final String JMX_SYSTEM_HOST_PORT_PROPERTY_DEFAULT_VALUE = "localhost:0000";

    /**  If set to true, then the remote JMX metrics collection will be started automatically at agent start up. You
     * need to set this property to true at the remote host level, if you have multiple systems. One common use-case of
     * this property is set it to true for locally running systems, to enable auto-detection of JMX data for these
     * system.*/
    public static final String JMX_SYSTEM_AUTO_DETECTION_ENABLED_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.autoDetect";
    /**
     * Boolean defaults are kept as their String form ("false") so they sit alongside the other
     * String defaults.
     */
    public static final String JMX_SYSTEM_AUTO_DETECTION_ENABLED_PROPERTY_DEFAULT_VALUE = Boolean.FALSE.toString();

    /**  here username to JMX system is set - be either set at general level only (without $key placeholder in the name)
     * or using a specific key - in this case no combination is allowed with the "none" key - if you set for one system
     * then you need to set it for all.*/
    public static final String JMX_AUTHENCTICATION_USERNAME_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.authentication.username";
    public static final String JMX_AUTHENCTICATION_USERNAME_PROPERTY_DEFAULT_VALUE = "";

    /** This is username/password pair for accessing JMX metrics. The same rules apply as for the username property.*/
    public static final String JMX_AUTHENCTICATION_PASSWORD_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.authentication.password";
    public static final String JMX_AUTHENCTICATION_PASSWORD_PROPERTY_DEFAULT_VALUE = "";

    /** This property allows you to configure if ssl will be enabled for JMX system or not. Disabled by default. */
    public static final String JMX_SSL_ENABLED_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.ssl.enabled";
    /**
     * Connector SSL and RMI registry SSL are separate switches, and each defaults to "false" on
     * its own.
     */
    public static final String JMX_SSL_ENABLED_PROPERTY_DEFAULT_VALUE = Boolean.FALSE.toString();
    /** This property allows you to enable or disable registry SSL. */
    public static final String JMX_RMI_REGISTRY_SSL_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.registry.ssl.enabled";
    public static final String JMX_RMI_REGISTRY_SSL_PROPERTY_DEFAULT_VALUE = Boolean.FALSE.toString();

    /**  Here you can configure the agent node name under which data will be found - the name of the remote system will
     * be used as a prefix, so you will have at EM level the following node:
     * CORPORATE_ATC|NODE_NAME_PREFIX:NODE_NAME */
    public static final String JMX_METRIC_ROOT_NAME_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.metricRootName";
    /**
     * {name}, {host} and {port} are template fields; e.g. name "JMX System", host "db1" and port
     * 9010 give "JMX|JMX System on db1_9010".
     */
    public static final String JMX_METRIC_ROOT_PROPERTY_DEFAULT_VALUE = "JMX|{name} on {host}_{port}";

    /**  Here you can configure the agent ATC vertex name under which data will be found. */
    public static final String JMX_ATC_VERTEX_NAME_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.atcVertexName";
    /**
     * Same template as the metric root, without the leading "JMX|" level.
     */
    public static final String JMX_ATC_VERTEX_NAME_PROPERTY_DEFAULT_VALUE = "{name} on {host}_{port}";

    /**  This is list constructed around attribute = value pair, separated by comma. Each attribute can be
     * configured with a list of values, separated by the semicolon() character. By default the value is *
     * (everything accepted).*/
    public static final String JMX_METRICS_MBEAN_WHITELIST_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.mbeanPatternsWhiteList";
    /**
     * The canonical name of ObjectName.WILDCARD is "*:*", a pattern matching every MBean in every
     * domain.
     */
    public static final String JMX_METRICS_MBEAN_WHITELIST_PROPERTY_DEFAULT_VALUE = ObjectName.WILDCARD.getCanonicalName();

    /** The blacklist is the opposite of whitelist. Blacklist takes precedence over whitelist. */
    public static final String JMX_METRICS_MBEAN_BLACKLIST_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.mbeanPatternsBlackList";
    public static final String JMX_METRICS_MBEAN_BLACKLIST_PROPERTY_DEFAULT_VALUE = "";

    /** These properties is used for automatic JMX system configuration, when no custom metrics configuration file exists.
     * (Coma separated list). You can use any of the available modules from project resources. Eg: jvm */
    public static final String JMX_METRICS_CONFIG_MODULES_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.config.modules";
    /**
     * Comma separated, with no spaces, matching the format the property expects.
     */
    public static final String JMX_METRICS_CONFIG_MODULES_PROPERTY_DEFAULT_VALUE = "jvm,memory";


    /** The following property is used for automatic JMX system configuration.*/
    public static final String JMX_METRICS_AUTO_CONFIG_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.autoConfig.enabled";
    /**
     * Resolves to "true", so automatic configuration is on unless turned off per system.
     */
    public static final String JMX_METRICS_AUTO_CONFIG_PROPERTY_DEFAULT_VALUE = Boolean.TRUE.toString();

    /** For fine tuning metrics which will be published, it is highly recommended to disable the auto configuration after
     * first automatic run of the extension and adjusting the resulting configuration file, the full path of
     * this configuration can be set using this property. Extension variables placeholders @extdir@ and @logdir@ can be used.
     * If the path is not absolute then the file is searched relative to the path of config directory of the agent.
     * E.g. if the config directory is "X:\tmp\agent\config" and the value of this property is "jmx-metrics.xml",
     * then the metric configuration file is searched in X:\tmp\agent\config\jmx-metrics.xml */
    public static final String JMX_METRICS_CONFIG_DUMP_DIR_PATH_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.configExampleDumpDir";
    public static final String JMX_METRICS_CONFIG_DUMP_DIR_PATH_PROPERTY_DEFAULT_VALUE = "";

    /** Polling data period in seconds. */
    public static final String JMX_SYSTEM_POLLING_INTERVAL_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.polling.interval.seconds";

    /**  This defines the period in seconds between two consecutive metrics re-configuration. In this step the MBeans from
     * remote JVM are reloaded and selection is applied according configured white- and black-lists */
    public static final String JMX_SYSTEM_CONFIG_SYNC_INTERVAL_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.configSync.interval.seconds";

    /** if set to true, then the system won't reuse the current JMX domain configuration and will attempt to fetch all
     * the available JMX domains. useful when one wants to include all available JMX domains and not only the default
     * domains (java.lang, java.nio, java.util.logging)*/
    public static final String JMX_METRICS_MBEAN_FORCE_DISCOVERY_PROPERTY_KEY = "introscope.agent.remotejmx.system.$key.force.discovery";
    public static final String JMX_METRICS_MBEAN_FORCE_DISCOVERY_DEFAULT_VALUE = Boolean.FALSE.toString();

    public static final String JMX_METRIC_NODE_JAVA_DEFAULT = "JMX";

    private static final String EMPTY_STRING = "";

    /** JMX TrustStore file property. Optional. */
    public static final String JMX_TRUSTSTORE_PROPERTY_KEY = "introscope.agent.remotejmx.ssl.trustStore";
    /**
     * The SSL store keys carry no $key placeholder, so one set of stores serves all systems; each
     * defaults to the shared empty string.
     */
    public static final String JMX_TRUSTSTORE_PROPERTY_DEFAULT_VALUE = EMPTY_STRING;
    
    /** JMX TrustStore password property. Optional. */
    public static final String JMX_TRUSTSTORE_PASSWORD_PROPERTY_KEY = "introscope.agent.remotejmx.ssl.trustStorePassword";
    public static final String JMX_TRUSTSTORE_PASSWORD_PROPERTY_DEFAULT_VALUE = EMPTY_STRING;
    
    /** JMX Keystore file property. Optional. */
    public static final String JMX_KEYSTORE_PROPERTY_KEY = "introscope.agent.remotejmx.ssl.keyStore";
    public static final String JMX_KEYSTORE_PROPERTY_DEFAULT_VALUE = EMPTY_STRING;
    
    /** JMX Keystore password property. Optional. */
    public static final String JMX_KEYSTORE_PASSWORD_PROPERTY_KEY = "introscope.agent.remotejmx.ssl.keyStorePassword";
    public static final String JMX_KEYSTORE_PASSWORD_PROPERTY_DEFAULT_VALUE = EMPTY_STRING;

    public static final String JMX_CONNECTIONS_MAX_PROPERTY_KEY = "introscope.agent.remotejmx.connections.max";
    /**
     * Global setting with no $key placeholder; the default is 10.
     */
    public static final int JMX_CONNECTIONS_MAX_PROPERTY_DEFAULT_VALUE = 10;


    public static final String JMX_SYSTEM_AUTO_DETECTION_INTERVAL_PROPERTY_KEY = "introscope.agent.remotejmx.autoDetection.interval.seconds";
    /**
     * Global interval in seconds; the default of 60 means detection runs once a minute.
     */
    public static final int JMX_SYSTEM_AUTO_DETECTION_INTERVAL_PROPERTY_DEFAULT_VALUE = 60;
    
    /**
     * Sits under introscope.agent.jmx rather than the remotejmx prefix, and no default constant is
     * declared for it.
     */
    public static final String JMX_SPRINGBOOT_THREADS_PROPERTY_KEY = "introscope.agent.jmx.springboot.threads";

    public static final String JMX_ENABLED_PROPERTY_KEY = "introscope.agent.remotejmx.enable";
    /**
     * Primitive default, read with getBooleanProperty when the service starts; false stops
     * start-up before any client is created.
     */
    public static final boolean JMX_ENABLED_PROPERTY_DEFAULT_VALUE = true;

}
