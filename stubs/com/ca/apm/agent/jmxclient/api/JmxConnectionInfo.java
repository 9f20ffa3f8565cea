// JMX client replacement: how to reach one JMX server.
package com.ca.apm.agent.jmxclient.api;

import com.ca.apm.agent.remotejmx.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JmxConnectionInfo {

    private static final Pattern URL_PATTERN = Pattern.compile(Constants.JMX_URL_PATTERN);

    private final String url;
    private final String host;
    private final int port;
    private boolean sslEnabled;
    private boolean registrySecure;
    private SSLSettings sslSettings;
    private String authUserName;
    private String authPassword;

    private JmxConnectionInfo(String url, String host, int port) {
        this.url = url;
        this.host = host;
        this.port = port;
    }

    /**
     * Host and port come from the registry part of the URL; a URL of another form has neither.
     */
    public static JmxConnectionInfo newInstanceFromUrl(String url) {
        Matcher matcher = URL_PATTERN.matcher(url);
        if (!matcher.matches()) {
            return new JmxConnectionInfo(url, null, 0);
        }
        String hostPort = matcher.group(2);
        int colon = hostPort.lastIndexOf(':');
        return colon < 0 ? new JmxConnectionInfo(url, hostPort, Constants.JMX_SERVER_DEFAULT_PORT)
                : new JmxConnectionInfo(url, hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
    }

    public static JmxConnectionInfo newInstance(String host, int port) {
        return new JmxConnectionInfo(String.format(Constants.JMX_URL_UNFORMATTED, host, port), host, port);
    }

    public static JmxConnectionInfo newInstance(String host) {
        return newInstance(host, Constants.JMX_SERVER_DEFAULT_PORT);
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    public boolean isRegistrySecure() {
        return registrySecure;
    }

    public void setRegistrySecure(boolean registrySecure) {
        this.registrySecure = registrySecure;
    }

    public SSLSettings getSslSettings() {
        return sslSettings;
    }

    public void setSslSettings(SSLSettings sslSettings) {
        this.sslSettings = sslSettings;
    }

    public String getAuthUserName() {
        return authUserName;
    }

    public void setAuthUserName(String authUserName) {
        this.authUserName = authUserName;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }
}
