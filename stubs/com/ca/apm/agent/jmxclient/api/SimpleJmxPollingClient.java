// JMX client replacement: a small polling client that connects to each node for real and prints each
// numeric MBean value as one metric line on standard output, where the real client hands it to the
// agent. Config modules, auto config, the dump dir, config sync, thread ids and the vertex are held by
// the node settings and not used here.
package com.ca.apm.agent.jmxclient.api;

import com.ca.apm.agent.jmxclient.Utils;
import com.ca.apm.agent.remotejmx.Constants;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.rmi.ssl.SslRMIClientSocketFactory;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SimpleJmxPollingClient {

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "JMX Polling Client");
        thread.setDaemon(true);
        return thread;
    });
    private final List<NodePoller> pollers = new ArrayList<NodePoller>();

    /**
     * Polls the given nodes in place of those polled so far, each now and then every polling
     * interval. A closed client polls nothing.
     */
    public synchronized void poll(Set<JmxNodeInfo> nodes) {
        if (executor.isShutdown()) {
            return;
        }
        closePollers();
        for (JmxNodeInfo node : nodes) {
            pollers.add(new NodePoller(node));
        }
    }

    public synchronized void close() {
        executor.shutdownNow();
        closePollers();
    }

    private void closePollers() {
        for (NodePoller poller : pollers) {
            poller.close();
        }
        pollers.clear();
    }

    private final class NodePoller implements Runnable {

        private final JmxNodeInfo node;
        private final ScheduledFuture<?> future;
        private JMXConnector connector;
        private boolean closed;

        NodePoller(JmxNodeInfo node) {
            this.node = node;
            long seconds = node.getMetricInfo().getPollingInterval();
            long periodMillis = seconds > 0 ? seconds * 1000 : Constants.kDefaultJMXPeriod;
            future = executor.scheduleWithFixedDelay(this, 0, periodMillis, TimeUnit.MILLISECONDS);
        }

        public synchronized void run() {
            if (closed) {
                return;
            }
            try {
                if (connector == null) {
                    connector = connect(node.getConnectionInfo());
                }
                MBeanServerConnection connection = connector.getMBeanServerConnection();
                JmxMetricInfo metricInfo = node.getMetricInfo();
                for (ObjectName name : select(connection, metricInfo)) {
                    List<String> readable = new ArrayList<String>();
                    for (MBeanAttributeInfo attribute : connection.getMBeanInfo(name).getAttributes()) {
                        if (attribute.isReadable()) {
                            readable.add(attribute.getName());
                        }
                    }
                    String metric = metricInfo.getMetricRootName() + "|" + name.getDomain() + "|"
                            + name.getKeyPropertyListString() + ":";
                    for (Attribute attribute : connection.getAttributes(name, readable.toArray(new String[0])).asList()) {
                        print(metric + attribute.getName(), attribute.getValue());
                    }
                }
            } catch (Exception e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                System.out.println("Polling JMX node '" + node.getName() + "' failed: " + cause);
                disconnect();
            }
        }

        synchronized void close() {
            closed = true;
            future.cancel(false);
            disconnect();
        }

        private void disconnect() {
            if (connector != null) {
                try {
                    connector.close();
                } catch (IOException e) {
                    // the connection is dropped either way
                }
                connector = null;
            }
        }
    }

    private static JMXConnector connect(JmxConnectionInfo info) throws IOException {
        Map<String, Object> environment = new HashMap<String, Object>();
        if (Utils.isNonEmpty(info.getAuthUserName())) {
            environment.put(JMXConnector.CREDENTIALS, new String[] {info.getAuthUserName(), info.getAuthPassword()});
        }
        if (info.isSslEnabled()) {
            SSLSettings ssl = info.getSslSettings();
            setSystemProperty(Constants.JAVA_SSL_TRUSTSTORE_PROPERTY_KEY, ssl.getTrustStore());
            setSystemProperty(Constants.JAVA_SSL_TRUSTSTORE_PROPERTY_PASSWORD_KEY, ssl.getTrustStorePassword());
            setSystemProperty(Constants.JAVA_SSL_KEYSTORE_PROPERTY_KEY, ssl.getKeyStore());
            setSystemProperty(Constants.JAVA_SSL_KEYSTORE_PROPERTY_PASSWORD_KEY, ssl.getKeyStorePassword());
        }
        if (info.isRegistrySecure()) {
            environment.put("com.sun.jndi.rmi.factory.socket", new SslRMIClientSocketFactory());
        }
        return JMXConnectorFactory.connect(new JMXServiceURL(info.getUrl()), environment);
    }

    private static void setSystemProperty(String key, String value) {
        if (value != null) {
            System.setProperty(key, value);
        }
    }

    /**
     * The MBeans that match a white list pattern and no black list pattern (';'-separated).
     */
    private static Set<ObjectName> select(MBeanServerConnection connection, JmxMetricInfo metricInfo)
            throws Exception {
        Set<ObjectName> names = new TreeSet<ObjectName>();
        for (String pattern : metricInfo.getWhiteList().split(";")) {
            if (Utils.isNonEmpty(pattern)) {
                names.addAll(connection.queryNames(new ObjectName(pattern.trim()), null));
            }
        }
        for (String pattern : metricInfo.getBlackList().split(";")) {
            if (Utils.isNonEmpty(pattern)) {
                names.removeIf(new ObjectName(pattern.trim())::apply);
            }
        }
        return names;
    }

    /**
     * Prints a numeric value as one line, and each numeric item of a CompositeData under
     * attribute.item.
     */
    private static void print(String metric, Object value) {
        if (value instanceof Number) {
            System.out.println(metric + " = " + value);
        } else if (value instanceof CompositeData) {
            CompositeData data = (CompositeData) value;
            for (String item : data.getCompositeType().keySet()) {
                print(metric + "." + item, data.get(item));
            }
        }
    }
}
