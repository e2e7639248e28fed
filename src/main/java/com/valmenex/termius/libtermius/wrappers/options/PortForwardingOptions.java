/*
 * Describes one port-forwarding rule for SshClient. The three factories fix the rule type: 0 for
 * local, 1 for remote and 2 for dynamic. When the client reports the rule ready, the
 * PortForwarding handle is kept for getPortForwarding and the connect listener is notified. A
 * disconnect is only logged.
 */
package com.valmenex.termius.libtermius.wrappers.options;

import com.valmenex.termius.libtermius.PortForwarding;
import com.valmenex.termius.libtermius.SshClient;
import com.valmenex.termius.libtermius.wrappers.PortForwardingSessionTransport;

import logging.core.AppLogger;

public final class PortForwardingOptions implements SshClient.IPortForwardingOptions {

    private PortForwardingSessionTransport.IOnPortForwardingConnected mOnPortForwardingConnected;
    /**
     * 0 means local, 1 remote, 2 dynamic, as set by the factories. No other value is produced.
     */
    private int mRuleType;
    private String mBindAddress;
    private String mHost;
    private int mPort;
    private int mHostPort;

    /**
     * This is null until onReady. It is not cleared on disconnect, so it keeps the last handle
     * received.
     */
    private PortForwarding mPortForwarding;

    /**
     * The constructor is private so that every instance gets a rule type through one of the
     * factories.
     */
    private PortForwardingOptions(
            int ruleType,
            String bindAddress,
            String host,
            int port,
            int hostPort,
            PortForwardingSessionTransport.IOnPortForwardingConnected onPortForwardingConnected) {
        mRuleType = ruleType;
        mBindAddress = bindAddress;
        mHost = host;
        mPort = port;
        mHostPort = hostPort;
        mOnPortForwardingConnected = onPortForwardingConnected;
    }

    public static PortForwardingOptions createLocalPortForwarding(String bindAddress, String hostname, int port, int hostPort, PortForwardingSessionTransport.IOnPortForwardingConnected onPortForwardingConnected) {
        return new PortForwardingOptions(0, bindAddress, hostname, port, hostPort, onPortForwardingConnected);
    }

    public static PortForwardingOptions createRemotePortForwarding(String bindAddress, String hostname, int port, int hostPort, PortForwardingSessionTransport.IOnPortForwardingConnected onPortForwardingConnected) {
        return new PortForwardingOptions(1, bindAddress, hostname, port, hostPort, onPortForwardingConnected);
    }

    public static PortForwardingOptions createDynamicPortForwarding(String bindAddress, int port, PortForwardingSessionTransport.IOnPortForwardingConnected onPortForwardingConnected) {
        // A dynamic rule has no fixed target, so the host is null and the host port is 0.
        return new PortForwardingOptions(2, bindAddress, null, port, 0, onPortForwardingConnected);
    }

    public int getRuleType() {
        return mRuleType;
    }

    @Override
    public String getBindAddress() {
        return mBindAddress;
    }

    @Override
    public String getHost() {
        return mHost;
    }

    @Override
    public int getHostPort() {
        return mHostPort;
    }

    @Override
    public int getPort() {
        return mPort;
    }

    @Override
    public void onReady(PortForwarding portForwarding) {
        // The handle is stored before the listener runs, so the listener can already read it
        // through getPortForwarding.
        mPortForwarding = portForwarding;
        if (mOnPortForwardingConnected != null) {
            mOnPortForwardingConnected.onPortForwardingConnected();
        }
    }

    @Override
    public void onDisconnect() {
        AppLogger.log("--- port forwarding disconnected");
    }

    public PortForwarding getPortForwarding() {
        return mPortForwarding;
    }
}
