/*
 * Checks how CommonUtils.fetchConnectionDetails turns remote JMX properties into JmxNodeInfo
 * nodes. It covers the split of comma-separated URLs and host:port lists, placeholder filling in
 * names and metric roots, the defaults a key gets when it sets little, the handling of a key with
 * no usable connection, and where SSL store paths resolve. Each test writes its properties through
 * JmxTestSupport.profile, which first clears all earlier ones, and reads the nodes back in order.
 */
package com.ca.apm.agent.remotejmx;

import com.ca.apm.agent.jmxclient.api.JmxConnectionInfo;
import com.ca.apm.agent.jmxclient.api.JmxNodeInfo;
import com.wily.util.properties.IndexedProperties;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ca.apm.agent.remotejmx.JmxTestSupport.EXTENSION_DIR;
import static com.ca.apm.agent.remotejmx.JmxTestSupport.OUTPUT;
import static com.ca.apm.agent.remotejmx.JmxTestSupport.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CommonUtilsTest {

    @BeforeClass
    public static void setExtensionDirectory() {
        // Set once before any test, so the store path test can expect paths under the same
        // temporary EXTENSION_DIR that JmxTestSupport creates for the whole JVM.
        Configuration.setExtHomeDir(EXTENSION_DIR);
    }

    private static List<JmxNodeInfo> nodes(IndexedProperties properties, String... keys) {
        // The result is copied into a list so tests can pick nodes by index; the indexes asserted
        // below expect key a's entries first, then key b's, each in the order written.
        return new ArrayList<JmxNodeInfo>(CommonUtils.fetchConnectionDetails(properties, Arrays.asList(keys)));
    }

    @Test
    public void everyConnectionOfAKeyBecomesANodeWithTheKeysSettings() {
        // Key a yields two nodes from its two URLs and key b two from its host:port list, whose
        // blanks around entries are trimmed, so four nodes in all.
        List<JmxNodeInfo> nodes = nodes(profile(
                "system.a.jmxurl", "service:jmx:rmi:///jndi/rmi://db1:9010/jmxrmi, service:jmx:rmi:///jndi/rmi://db2:9011/jmxrmi",
                "system.a.name", "Orders {host}", "system.a.metricRootName", "Root|{name}|{port}",
                "system.a.authentication.username", "monitor", "system.a.authentication.password", "secret",
                "system.a.ssl.enabled", "true", "system.a.mbeanPatternsBlackList", "java.nio:*",
                "system.a.polling.interval.seconds", "7",
                "system.b.hostport", " web1:9020 ,web2"), "a", "b");
        assertEquals(4, nodes.size());
        JmxNodeInfo first = nodes.get(0);
        JmxConnectionInfo connection = first.getConnectionInfo();
        // {host} is filled from the URL, so "Orders {host}" gives "Orders db1"; the root template
        // then takes that filled name for {name} and 9010 for {port}.
        assertEquals("Orders db1", first.getName());
        assertEquals("Root|Orders db1|9010", first.getMetricInfo().getMetricRootName());
        assertEquals("service:jmx:rmi:///jndi/rmi://db1:9010/jmxrmi", connection.getUrl());
        assertEquals("monitor", connection.getAuthUserName());
        assertEquals("secret", connection.getAuthPassword());
        assertTrue(connection.isSslEnabled());
        // Registry SSL stays off because only ssl.enabled was set, not registry.ssl.enabled.
        assertFalse(connection.isRegistrySecure());
        // No white list was given, so the test expects "*:*", which matches every MBean.
        assertEquals("*:*", first.getMetricInfo().getWhiteList());
        assertEquals("java.nio:*", first.getMetricInfo().getBlackList());
        assertEquals(7, first.getMetricInfo().getPollingInterval());
        assertEquals("Orders db2", nodes.get(1).getName());
        // Key b sets neither name nor root, so the expected root is "JMX|" plus the default name
        // "JMX System" and " on web1_9020".
        assertEquals("JMX|JMX System on web1_9020", nodes.get(2).getMetricInfo().getMetricRootName());
        // "web2" has no port, so the test expects 1099 in its URL.
        assertEquals("service:jmx:rmi:///jndi/rmi://web2:1099/jmxrmi", nodes.get(3).getConnectionInfo().getUrl());
        // Key a's ssl.enabled does not carry over to key b's nodes.
        assertFalse(nodes.get(2).getConnectionInfo().isSslEnabled());
    }

    @Test
    public void keyWithoutConnectionIsLoggedAndSkippedAndPortZeroReportsUnderJmx() {
        // Clears the captured output so the check below sees only the log of this call.
        OUTPUT.setLength(0);
        // "blank" has an empty hostport and "unset" has no property at all; the test expects only
        // 'blank' to be logged and dropped, and one node, on localhost, whose metric root is plain
        // "JMX", the port-zero case in the test name.
        List<JmxNodeInfo> nodes = nodes(profile("system.blank.hostport", ""), "blank", "unset");
        assertTrue(OUTPUT.toString().contains(
                "[ERROR] [RemoteJMX] Could not find valid jmx url or host&port settings for jmx server with key 'blank'"));
        assertEquals(1, nodes.size());
        assertEquals("localhost", nodes.get(0).getConnectionInfo().getHost());
        assertEquals("JMX", nodes.get(0).getMetricInfo().getMetricRootName());
    }

    @Test
    public void relativeStorePathsResolveUnderConfigSecurity() {
        String absolute = new File(EXTENSION_DIR, "keys.ks").getAbsolutePath();
        // A relative trust store and an absolute key store: the first is expected under
        // config/security of the extension directory, the second unchanged.
        List<JmxNodeInfo> nodes = nodes(profile("ssl.trustStore", "client.ts", "ssl.keyStore", absolute), "s1");
        // Built with File.separator so the expected path matches on any platform.
        String security = EXTENSION_DIR.getAbsolutePath() + File.separator + "config" + File.separator + "security";
        assertEquals(security + File.separator + "client.ts", nodes.get(0).getConnectionInfo().getSslSettings().getTrustStore());
        assertEquals(absolute, nodes.get(0).getConnectionInfo().getSslSettings().getKeyStore());
    }
}
