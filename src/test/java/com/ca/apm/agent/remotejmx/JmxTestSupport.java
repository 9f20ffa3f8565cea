/*
 * Shared fixtures for the remote JMX tests, held in statics that are set up when the class loads.
 * The static block installs the agent, sends System.out into OUTPUT and creates the extension
 * directory before any test runs. profile and change write prefixed properties into the agent,
 * start builds a RemoteJmxService on them, and awaitOutput and assertNoOutput read OUTPUT, because
 * the tests see the service's work only as printed text. startJmxServer serves the platform MBean
 * server over RMI on loopback.
 */
package com.ca.apm.agent.remotejmx;

import com.wily.introscope.agent.Agent;
import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.extension.ExtensionAdministrator;
import com.wily.util.io.ExtendedFile;
import com.wily.util.properties.IndexedProperties;

import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The host's part for the tests: one agent for the whole test JVM (Configuration reads it once), its
 * standard output captured, and JMX connector servers on free loopback ports.
 */
final class JmxTestSupport {

    static final Agent AGENT = new Agent();
    /**
     * A StringBuffer, whose methods are synchronized, because the daemon polling thread appends to
     * it while test threads read and clear it.
     */
    static final StringBuffer OUTPUT = new StringBuffer();
    static final ExtendedFile EXTENSION_DIR;

    private static final String PREFIX = "introscope.agent.remotejmx.";
    /**
     * Binds each RMI server socket to the loopback address only; a backlog of 0 makes ServerSocket
     * use its default backlog.
     */
    private static final RMIServerSocketFactory LOOPBACK = port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());

    static {
        // Done in the static block so the agent is in place before any test starts a service or
        // reads its properties.
        AgentShim.setAgent(AGENT);
        // RMI stubs exported by the connector servers carry this host name, so clients connect
        // back to localhost.
        System.setProperty("java.rmi.server.hostname", "localhost");
        // Each byte becomes one char of OUTPUT; with autoflush on, every println is flushed into
        // the buffer at once.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                OUTPUT.append((char) b);
            }
        }, true));
        try {
            // A new temporary directory for each JVM run; if it cannot be made, class loading
            // fails with the wrapped IOException.
            EXTENSION_DIR = new ExtendedFile(Files.createTempDirectory("remotejmx").toString(), "ext");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the agent properties to the given pairs, each name without "introscope.agent.remotejmx.".
     */
    static IndexedProperties profile(String... pairs) {
        IndexedProperties properties = AGENT.IAgent_getIndexedProperties();
        // Clearing first means each test sees only its own pairs. Pairs go name then value, so an
        // odd count fails at pairs[i + 1]; profile("enable", "false") sets
        // introscope.agent.remotejmx.enable to false.
        properties.clear();
        for (int i = 0; i < pairs.length; i += 2) {
            properties.put(PREFIX + pairs[i], pairs[i + 1]);
        }
        return properties;
    }

    static RemoteJmxService start(String... pairs) {
        profile(pairs);
        // Cleared before the service starts so its startup log lands in an empty buffer.
        OUTPUT.setLength(0);
        RemoteJmxService service = new RemoteJmxService();
        service.IAgentService_startService(AGENT,
                Collections.singletonMap(ExtensionAdministrator.EXTENSION_DIRECTORY_PARAMETER, EXTENSION_DIR));
        return service;
    }

    /**
     * Changes one property as the host does when the profile changes.
     */
    static void change(String name, String value) {
        AGENT.IAgent_getIndexedProperties().put(PREFIX + name, value);
        // The put comes before the clear and the notification, so the host finds the new value and
        // awaitOutput sees only what the change prints.
        OUTPUT.setLength(0);
        AGENT.IAgent_getConfigurationManager().propertiesChanged();
    }

    static void awaitOutput(String text) throws InterruptedException {
        // Up to 200 checks 50 ms apart, so a text has about ten seconds to appear.
        for (int i = 0; i < 200 && !OUTPUT.toString().contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue("no output with: " + text, OUTPUT.toString().contains(text));
    }

    static void assertNoOutput(String text, long millis) throws InterruptedException {
        // Checks only once, after the whole wait, so a match printed at any time in that window
        // fails the test.
        Thread.sleep(millis);
        assertFalse("unexpected output with: " + text, OUTPUT.toString().contains(text));
    }

    static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; the socket is closed on return so the caller
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /**
     * Starts a JMX connector server of the platform MBean server on a free loopback port.
     */
    static int startJmxServer(Map<String, Object> environment) throws IOException {
        int port = freePort();
        // The RMI registry goes on the same port that the service URL names, with the default
        // client socket factory.
        LocateRegistry.createRegistry(port, null, LOOPBACK);
        Map<String, Object> env = new HashMap<String, Object>(environment);
        // Exported connection objects also listen on loopback only.
        env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, LOOPBACK);
        // Uses the same URL format as the host:port nodes, so tests can point a node at
        // "localhost:" plus this port.
        JMXServiceURL url = new JMXServiceURL(String.format(Constants.JMX_URL_UNFORMATTED, "localhost", port));
        // The server is not kept; it runs until the test JVM ends and serves every test in the
        // class.
        JMXConnectorServerFactory.newJMXConnectorServer(url, env, ManagementFactory.getPlatformMBeanServer()).start();
        return port;
    }
}
