/*
 * Runs the remote JMX extension as an agent service. On start it checks the enable flag, creates a
 * polling client and initializes Configuration, either at once or from a heartbeat job after a
 * delay. The delay comes from the delayInSeconds property or, when that is unset, is 60 seconds on
 * IBM J9 fix packs 5 to 41. A static reference holds the last started instance, so other code
 * reaches the agent and client through getInstance, and updateJmxNodes turns service strings into
 * node details for the client to poll.
 */
package com.ca.apm.agent.remotejmx;

import com.ca.apm.agent.jmxclient.api.JmxNodeInfo;
import com.ca.apm.agent.jmxclient.api.JmxPollingClientFactory;
import com.ca.apm.agent.jmxclient.api.SimpleJmxPollingClient;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.service.IDynamicService;
import com.wily.introscope.agent.trace.intelligent.Logger;
import com.wily.util.heartbeat.ITimestampedRunnable;
import com.wily.util.io.ExtendedFile;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class RemoteJmxService implements IDynamicService {

    private static final Logger.ILoggingHandler LOGGER = Configuration.getLogger();

    private IAgent fAgent = null;
    private volatile SimpleJmxPollingClient jmxClient;
    /**
     * Written at the top of start, so the delayed job reads the instance when it runs and
     * getInstance works even if the service turns out disabled.
     */
    private static AtomicReference<RemoteJmxService> serviceRef = new AtomicReference<>();
    // the heartbeat job of a delayed start, removed when the service stops before it runs
    private ITimestampedRunnable delayedStarter;

    public int IAgentService_getServiceVersion() {
        return 2;
    }

    /*
     * This Method is run when service is started
     */
    public void IAgentService_startService(final IAgent theAgent, Map theServiceParameters) {
        // Set before the enable check, so a disabled service is still returned by getInstance, but
        // with a null jmxClient.
        serviceRef.set(this);
        fAgent = theAgent;
        LOGGER.logInfoMessage("Starting Remote JMX Service");
        boolean jmxEnabled = fAgent.IAgent_getIndexedProperties().getBooleanProperty(Properties.JMX_ENABLED_PROPERTY_KEY, Properties.JMX_ENABLED_PROPERTY_DEFAULT_VALUE);
        if (!jmxEnabled) {
            LOGGER.logWarningMessage("Remote JMX Service is disabled. introscope.agent.remotejmx.enable is set to false");
            return;
        }

        jmxClient = JmxPollingClientFactory.createSimpleClient();

        final ExtendedFile extensionDir = theAgent.IAgent_getExtensionAdministrator().getExtensionDirectoryFromServiceParameters(theServiceParameters);

        // Any value set here must be a whole number of seconds, because Integer.parseInt below
        // throws on anything else before the job is added.
        String delayInSeconds = fAgent.IAgent_getIndexedProperties().getProperty("introscope.agent.remotejmx.delayInSeconds");
        if (delayInSeconds == null) {
            // without an explicit delay, start delayed only on IBM fix packs 5 to 41
            int fixPack = findIbmFixPack();
            if (fixPack >= 5 && fixPack <= 41) {
                LOGGER.logInfoMessage("Detected IBM fix pack: " + fixPack);
                delayInSeconds = "60";
            }
        }
        if (delayInSeconds != null) {
            LOGGER.logInfoMessage("Remote JMX Service will be started in " + delayInSeconds + " seconds");
            delayedStarter = new ITimestampedRunnable() {
                public void ITimestampedRunnable_execute(long theCurrentTimeMillis) {
                    Configuration.init(serviceRef.get(), extensionDir);
                    LOGGER.logInfoMessage("Remote JMX Service started successfully");
                }
            };
            // The delay is passed in milliseconds, so "60" becomes 60000.
            fAgent.IAgent_getCommonHeartbeat().addBehavior(delayedStarter, "JMX Delayed Starter", true,
                    Integer.parseInt(delayInSeconds) * 1000, false, 1);
        }
        else {
            Configuration.init(this, extensionDir);
            LOGGER.logInfoMessage("Remote JMX Service started successfully");
        }
    }

    /*
     * This Method is run when service is stopped
     */
    public void IAgentService_stopService(IAgent theAgent) {
        LOGGER.logInfoMessage("Stopping Remote JMX Service");
        if (delayedStarter != null) {
            theAgent.IAgent_getCommonHeartbeat().removeBehavior(delayedStarter);
        }
        // Stays null when the service was disabled at start, so there is nothing to close.
        if (jmxClient != null) {
            jmxClient.close();
        }
    }

    public IAgent getAgent() {
        return fAgent;
    }

    public SimpleJmxPollingClient getJmxClient() {
        return jmxClient;
    }

    public void updateJmxNodes(List<String> jmxServices) {
        Set<JmxNodeInfo> jmxNodeInfoSet = CommonUtils.fetchConnectionDetails(jmxServices);
        // Needs a service started with remote JMX enabled, because jmxClient is only created in
        // that case.
        jmxClient.poll(jmxNodeInfoSet);
    }

    public static RemoteJmxService getInstance() {
        return serviceRef.get();
    }
    
    private int findIbmFixPack() {
        // {java.vm.name} = IBM J9 VM
        // {java.runtime.version} = pxa6450sr5-20160615_01(SR5)
        return findIbmFixPack(System.getProperty("java.vm.name", "none"), System.getProperty("java.runtime.version", "8.0.5.0"));
    }
    
    private int findIbmFixPack(String vmName, String runtimeVersion) {
        String ibmVmName = "IBM J9";
        // Only the exact "IBM J9" and all-lowercase spellings match; other case mixes return -1.
        if (vmName.startsWith(ibmVmName) || vmName.startsWith(ibmVmName.toLowerCase())) {
            // 8.0.5.5-20171018
            if (runtimeVersion.indexOf('-') != -1) {
                runtimeVersion = runtimeVersion.substring(0, runtimeVersion.indexOf('-'));
            }
            if (runtimeVersion.startsWith("8.0.5.")) {
                // A non-numeric tail after "8.0.5." makes Integer.valueOf throw
                // NumberFormatException.
                return Integer.valueOf(runtimeVersion.substring(6).trim());
            }
        }
        return -1;
    }
}
