/*
 * Runs a background terminal session whose LibTermiusSshClient opens a single port-forwarding
 * rule. setPortForwardingRule must be called before connect, which turns the rule's type string
 * into PortForwardingOptions through TYPES_MAP and passes them to the client. Client state events
 * go through mOnClientStateChanged into the session's notify methods. The forwarding-ready
 * callback goes through the same onConnected path, and a connection is reported only when
 * isConnected is true.
 */
package com.valmenex.termius.libtermius.wrappers;

import com.valmenex.terminal.transport.ssh.listeners.ClientStateListener;
import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.valmenex.termius.libtermius.wrappers.options.PortForwardingOptions;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import java.util.HashMap;
import java.util.Map;

import app.terminal.core.session.model.type.SessionType;
import app.terminal.session3.SessionLogger;
import app.terminal.session3.TerminalSession;
import app.terminal.type.RuleType;

public class PortForwardingSessionTransport extends TerminalSession {
    /**
     * Keys are the type strings returned by IPFRule.getType. A string not listed here maps to
     * null, and the switch in preparePortForwardingOptions then throws NullPointerException.
     */
    public static Map<String, RuleType> TYPES_MAP = new HashMap<>();
    static {
        TYPES_MAP.put("Local Rule", RuleType.Local);
        TYPES_MAP.put("Remote Rule", RuleType.Remote);
        TYPES_MAP.put("Dynamic Rule", RuleType.Dynamic);
    }

    private LibTermiusSshClient mLibTermiusSshClient;
    private IPFRule mPortForwardingRule;

    /**
     * Shared by the SSH client's state callbacks and the forwarding-ready callback built in
     * preparePortForwardingOptions.
     */
    private ClientStateListener mOnClientStateChanged = new ClientStateListener() {
        @Override
        public void onConnected() {
            /*
             * Report the connection only once port forwarding has been set up.
             */
            if (isConnected()) {
                notifyOnConnected();
            }
        }

        @Override
        public void onDisconnected() {
            notifyOnDisconnected();
        }

        @Override
        public void onFailed(Exception e) {
            notifyOnFail(e);
        }
    };

    public interface IOnPortForwardingConnected {
        void onPortForwardingConnected();
    }

    /**
     * Each transport owns its own client, and the state listener is attached at construction so
     * events from the first connect are seen.
     */
    protected PortForwardingSessionTransport(SshOptions options) {
        super(SessionType.Background);

        mLibTermiusSshClient = new LibTermiusSshClient(options);
        mLibTermiusSshClient.setOnClientStateChangedListener(mOnClientStateChanged);
    }

    public void setOnSessionTransportStateChanged(TerminalSession.SessionStateListener onSessionTransportStateChanged) {
        this.mOnSessionTransportStateChanged = onSessionTransportStateChanged;
    }

    /**
     * Sets rule for PortForwarding session.
     */
    public void setPortForwardingRule(IPFRule portForwardingRule) {
        mPortForwardingRule = portForwardingRule;
    }

    @Override
    public void connect() {
        // connect fails fast without a rule, because the options cannot be built from a null rule.
        if (mPortForwardingRule == null) {
            throw new IllegalStateException("Port Forwarding rule is null");
        }
        PortForwardingOptions options = preparePortForwardingOptions(mPortForwardingRule);
        mLibTermiusSshClient.setPortForwardingOptions(options);
        mLibTermiusSshClient.connect();
    }

    private PortForwardingOptions preparePortForwardingOptions(IPFRule ipfRule) {
        PortForwardingOptions options = null;
        // The client may report onConnected before forwarding exists; isConnected is false then
        // and nothing is reported. This callback repeats onConnected once forwarding is set up,
        // and that second call passes the check.
        IOnPortForwardingConnected onPortForwardingConnected = () -> mOnClientStateChanged.onConnected();
        RuleType type = TYPES_MAP.get(ipfRule.getType());
        switch (type) {
            case Local:
                options = PortForwardingOptions.createLocalPortForwarding(ipfRule.getBoundAddress(),
                        ipfRule.getHost(),
                        ipfRule.getLocalPort(),
                        ipfRule.getRemotePort(),
                        onPortForwardingConnected);
                break;
            case Remote:
                options = PortForwardingOptions.createRemotePortForwarding(ipfRule.getBoundAddress(),
                        ipfRule.getHost(),
                        ipfRule.getLocalPort(),
                        ipfRule.getRemotePort(),
                        onPortForwardingConnected);
                break;
            // Dynamic forwarding uses only the bound address and local port; the rule's host and
            // remote port are ignored.
            case Dynamic:
                options = PortForwardingOptions.createDynamicPortForwarding(ipfRule.getBoundAddress(),
                        ipfRule.getLocalPort(),
                        onPortForwardingConnected);
                break;
        }
        return options;
    }

    @Override
    public void disconnect() throws Exception {
        mLibTermiusSshClient.close();
    }

    @Override
    public void dispose() {
        mLibTermiusSshClient.dispose();
    }

    /**
     * Returns 0 until both the client is connected and its options hold a port-forwarding object.
     */
    public int getBindPort() {
        if (isConnected()) {
            return mLibTermiusSshClient.getPortForwardingOptions().getPortForwarding().getBindPort();
        }
        return 0;
    }

    @Override
    public SessionLogger getLogger() {
        // A new empty logger is returned on every call, so nothing is kept between calls.
        return new SessionLogger();
    }

    @Override
    public boolean isConnected() {
        // Requires both an SSH connection and a created port-forwarding object.
        return mLibTermiusSshClient.isConnected()
                && mLibTermiusSshClient.getPortForwardingOptions().getPortForwarding() != null;
    }
}
