/*
 * End-to-end tests of RemoteJmxService against real JMX connector servers in the same JVM. Each
 * test starts the service from a property profile and waits for the metric lines or log messages
 * it expects, or for their absence. Two servers start once for the class, one open and one that
 * demands fixed credentials; the service is stopped after each test so it does not print into the
 * next test's captured output. Hot changes go through JmxTestSupport.change, and one test launches
 * a child JVM for auto-detection.
 */
package com.ca.apm.agent.remotejmx;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static com.ca.apm.agent.remotejmx.JmxTestSupport.AGENT;
import static com.ca.apm.agent.remotejmx.JmxTestSupport.OUTPUT;
import static com.ca.apm.agent.remotejmx.JmxTestSupport.assertNoOutput;
import static com.ca.apm.agent.remotejmx.JmxTestSupport.awaitOutput;
import static com.ca.apm.agent.remotejmx.JmxTestSupport.change;
import static com.ca.apm.agent.remotejmx.JmxTestSupport.freePort;
import static com.ca.apm.agent.remotejmx.JmxTestSupport.startJmxServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class RemoteJmxServiceTest {

    /**
     * Tail of the line the polling client prints for the used item of the NonHeapMemoryUsage
     * composite, as root|domain|key properties:attribute.item = value, e.g. "JMX|ByUrl on
     * localhost_40000|java.lang|type=Memory:NonHeapMemoryUsage.used = 123".
     */
    private static final String MEMORY = "|java.lang|type=Memory:NonHeapMemoryUsage.used = ";
    private static int port;
    private static int securePort;
    private RemoteJmxService service;

    @BeforeClass
    public static void startJmxServers() throws Exception {
        port = startJmxServer(Collections.<String, Object>emptyMap());
        // Accepts only the String[] {"monitor", "secret"}, the form in which the polling client
        // sends a user and password; any other value throws, and that message shows in the Bad
        // node's failure line.
        JMXAuthenticator authenticator = credentials -> {
            if (!Arrays.equals((String[]) credentials, new String[] {"monitor", "secret"})) {
                throw new SecurityException("wrong credentials");
            }
            return new Subject(true, Collections.singleton(new JMXPrincipal("monitor")), Collections.emptySet(),
                    Collections.emptySet());
        };
        securePort = startJmxServer(Collections.<String, Object>singletonMap(JMXConnectorServer.AUTHENTICATOR, authenticator));
    }

    @After
    public void stopService() {
        // Null when a test failed before it started a service.
        if (service != null) {
            service.IAgentService_stopService(AGENT);
        }
    }

    private void start(String... settings) {
        service = JmxTestSupport.start(settings);
    }

    @Test
    public void startPollsEveryNodeOfTheProfile() throws Exception {
        // s1 reaches the open server by URL and s2 by host:port; both white lists narrow polling
        // to the Memory MBean.
        start("system.keys", "s1,s2",
                "system.s1.name", "ByUrl", "system.s1.jmxurl", "service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi",
                "system.s2.name", "ByHostPort", "system.s2.hostport", "localhost:" + port,
                "system.s1.mbeanPatternsWhiteList", "java.lang:type=Memory",
                "system.s2.mbeanPatternsWhiteList", "java.lang:type=Memory");
        // With no root template set, the expected root is "JMX|" plus the name, " on localhost_"
        // and the port.
        awaitOutput("JMX|ByUrl on localhost_" + port + MEMORY);
        awaitOutput("JMX|ByHostPort on localhost_" + port + MEMORY);
    }

    @Test
    public void disabledServiceWarnsAndPollsNothing() throws Exception {
        // A node is configured, yet with enable false the service is expected to warn, create no
        // JMX client and poll nothing.
        start("enable", "false", "system.s1.hostport", "localhost:" + port);
        awaitOutput("[WARN] [RemoteJMX] Remote JMX Service is disabled");
        assertNull(service.getJmxClient());
        assertNoOutput("JMX|", 500);
    }

    @Test
    public void delayedStartPollsAfterTheDelay() throws Exception {
        // A one-second delay: nothing may show in the first 500 ms, then the metric must come
        // within awaitOutput's wait.
        start("delayInSeconds", "1", "system.s1.name", "Late", "system.s1.hostport", "localhost:" + port,
                "system.s1.mbeanPatternsWhiteList", "java.lang:type=Memory");
        assertNoOutput("JMX|Late", 500);
        awaitOutput("JMX|Late on localhost_" + port + MEMORY);
    }

    @Test
    public void ibmFixPacksFiveToFortyOneStartAfterSixtySeconds() throws Exception {
        // Both properties are saved and restored in finally, since the loop overwrites them and
        // later tests run in the same JVM.
        String vmName = System.getProperty("java.vm.name");
        String runtimeVersion = System.getProperty("java.runtime.version");
        try {
            System.setProperty("java.vm.name", "IBM J9 VM");
            // 4 and 42 sit just outside the range, so only 5 and 41 are expected to delay the
            // start.
            for (String fixPack : new String[] {"4", "5", "41", "42"}) {
                System.setProperty("java.runtime.version", "8.0.5." + fixPack + "-20171018");
                start("system.s1.hostport", "localhost:" + port);
                boolean delayed = fixPack.equals("5") || fixPack.equals("41");
                // Checked right after start without waiting, so either message must already be
                // printed when start returns; the fix pack is the assertion message and names the
                // failing case.
                assertEquals(fixPack, delayed, OUTPUT.toString().contains("will be started in 60 seconds"));
                assertEquals(fixPack, !delayed, OUTPUT.toString().contains("started successfully"));
                // Stops each service before the next loop starts another one.
                stopService();
            }
        } finally {
            System.setProperty("java.vm.name", vmName);
            System.setProperty("java.runtime.version", runtimeVersion);
        }
    }

    @Test
    public void stopEndsPolling() throws Exception {
        // A one-second interval, so a poller still running after stop would print within the 1.5 s
        // checked below.
        start("system.s1.name", "Stopped", "system.s1.hostport", "localhost:" + port,
                "system.s1.polling.interval.seconds", "1", "system.s1.mbeanPatternsWhiteList", "java.lang:type=Memory");
        awaitOutput("JMX|Stopped");
        service.IAgentService_stopService(AGENT);
        // Cleared after stop so lines printed before it do not count.
        OUTPUT.setLength(0);
        assertNoOutput("JMX|Stopped", 1500);
    }

    @Test
    public void changedKeysReplaceTheNodesAndTheirProperties() throws Exception {
        // Only s1 is listed at first; both intervals are an hour, so each node prints once, at its
        // first poll, and any later "JMX|" line must come from rebuilt nodes.
        start("system.keys", "s1", "system.s1.name", "Old", "system.s1.hostport", "localhost:" + port,
                "system.s2.name", "New", "system.s2.hostport", "localhost:" + port,
                "system.s1.polling.interval.seconds", "3600", "system.s2.polling.interval.seconds", "3600",
                "system.s2.mbeanPatternsWhiteList", "java.lang:type=Memory");
        awaitOutput("JMX|Old");
        // Listing s2 instead of s1 is expected to replace the nodes with s2's, read from s2's own
        // properties.
        change("system.keys", "s2");
        awaitOutput("JMX|New on localhost_" + port + MEMORY);
        // the new key's properties came, the old key's went
        change("system.s2.name", "Renamed");
        awaitOutput("JMX|Renamed on localhost_" + port + MEMORY);
        // s1 is no longer listed, so renaming it must not rebuild the nodes; with hourly polls, no
        // "JMX|" line may appear.
        change("system.s1.name", "Gone");
        assertNoOutput("JMX|", 1000);
    }

    @Test
    public void changedNameRebuildsTheNodesAlsoWhenBackToTheDefault() throws Exception {
        // jmxurl and the interval are no hot properties: only the name differs from its default
        start("system.s1.name", "Orders", "system.s1.jmxurl", "service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi",
                "system.s1.polling.interval.seconds", "3600");
        // First poll of the node under its set name.
        awaitOutput("JMX|Orders on localhost_" + port + MEMORY);
        // "JMX System" is the default name; the test expects a rebuild even when a value changes
        // back to its default.
        change("system.s1.name", "JMX System");
        awaitOutput("JMX|JMX System on localhost_" + port + MEMORY);
        // Changing away from the default again must rebuild once more.
        change("system.s1.name", "Orders");
        awaitOutput("JMX|Orders on localhost_" + port + MEMORY);
    }

    @Test
    public void credentialsAndSslSettingsReachTheConnection() throws Exception {
        // The JDK's cacerts path serves only to check that it reaches the system property.
        String trustStore = new File(System.getProperty("java.home"), "lib/security/cacerts").getAbsolutePath();
        try {
            // Four nodes: right credentials, wrong password, ssl.enabled on the plain server, and
            // registry SSL on the plain registry.
            start("system.keys", "good,bad,ssl,registry", "ssl.trustStore", trustStore,
                    "system.good.name", "Good", "system.good.hostport", "localhost:" + securePort,
                    "system.good.authentication.username", "monitor", "system.good.authentication.password", "secret",
                    "system.bad.name", "Bad", "system.bad.hostport", "localhost:" + securePort,
                    "system.bad.authentication.username", "monitor", "system.bad.authentication.password", "guess",
                    "system.ssl.name", "Ssl", "system.ssl.hostport", "localhost:" + port, "system.ssl.ssl.enabled", "true",
                    "system.registry.name", "Registry", "system.registry.hostport", "localhost:" + port,
                    "system.registry.registry.ssl.enabled", "true",
                    "system.good.polling.interval.seconds", "3600", "system.good.mbeanPatternsWhiteList", "java.lang:type=Memory",
                    "system.ssl.polling.interval.seconds", "3600", "system.ssl.mbeanPatternsWhiteList", "java.lang:type=Memory");
            awaitOutput("JMX|Good on localhost_" + securePort + MEMORY);
            // The polling client logs the root cause, so the authenticator's SecurityException
            // message appears.
            awaitOutput("Polling JMX node 'Bad' failed: java.lang.SecurityException: wrong credentials");
            // For ssl.enabled the polling client only copies the store settings into system
            // properties, so polling the plain server is expected to succeed.
            awaitOutput("JMX|Ssl on localhost_" + port + MEMORY);
            assertEquals(trustStore, System.getProperty(Constants.JAVA_SSL_TRUSTSTORE_PROPERTY_KEY));
            // The SSL socket factory used for the registry lookup cannot talk to the plain
            // registry; only the prefix is checked because the exception text varies.
            awaitOutput("Polling JMX node 'Registry' failed: ");
        } finally {
            // Cleared so the trust store setting does not reach later tests' connections.
            System.clearProperty(Constants.JAVA_SSL_TRUSTSTORE_PROPERTY_KEY);
        }
    }

    @Test
    public void autoDetectedLocalJmxServersBecomeTheKeysNodes() throws Exception {
        int childPort = freePort();
        // The child JVM runs its JMX agent on childPort without authentication or SSL, with this
        // classpath so it can run Sleeper.
        Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dcom.sun.management.jmxremote.port=" + childPort, "-Dcom.sun.management.jmxremote.host=localhost",
                "-Dcom.sun.management.jmxremote.authenticate=false", "-Dcom.sun.management.jmxremote.ssl=false",
                "-Djava.rmi.server.hostname=localhost", "-cp", System.getProperty("java.class.path"),
                Sleeper.class.getName()).inheritIO().start();
        try {
            // Detection runs every second; the detector reads com.sun.management.jmxremote.port
            // from each attachable local JVM, so key auto is expected to poll the child.
            start("autoDetection.interval.seconds", "1", "system.keys", "auto", "system.auto.autoDetect", "true",
                    "system.auto.name", "Detected", "system.auto.mbeanPatternsWhiteList", "java.lang:type=Memory");
            awaitOutput("JMX|Detected on localhost_" + childPort + MEMORY);
        } finally {
            // Waiting for the exit makes the child's port disappear from the next detection.
            child.destroy();
            child.waitFor();
        }
        String hostPort = "introscope.agent.remotejmx.system.auto.hostport";
        // Up to 100 checks 100 ms apart for the auto key's hostport to stop naming the child's
        // port.
        for (int i = 0; i < 100 && AGENT.IAgent_getIndexedProperties().getProperty(hostPort).contains(":" + childPort); i++) {
            Thread.sleep(100);
        }
        assertFalse(AGENT.IAgent_getIndexedProperties().getProperty(hostPort).contains(":" + childPort));
    }

    /**
     * The child JVM that auto-detection finds.
     */
    public static class Sleeper {
        public static void main(String[] args) throws InterruptedException {
            // Two minutes is longer than the test needs; the test destroys the child sooner.
            Thread.sleep(120000);
        }
    }
}
