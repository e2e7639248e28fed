/*
 * Supplies connection settings for TelnetClient and passes its events on to a
 * TelnetChannelCallback set after construction. Any event that arrives while no callback is set is
 * dropped. The connection settings are fixed in the constructor; only the callback can change
 * later.
 */
package com.valmenex.termius.libtermius.wrappers.options;

import com.valmenex.termius.libtermius.PtyOptions;
import com.valmenex.termius.libtermius.TelnetClient;

import java.util.Map;

public final class TelnetOptions implements TelnetClient.ITelnetOptions {

    /**
     * Not set by the constructor; it is null until setTelnetChannelCallback is called.
     */
    private TelnetChannelCallback telnetChannelCallback;

    private final String username;
    private final String password;
    private final String host;
    private final int port;
    private final String terminalType;

    public TelnetOptions(String username, String password, String host, int port, String terminalType) {

        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port;
        this.terminalType = terminalType;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public PtyOptions getPtyOptions() {
        // Builds a new PtyOptions on each call with the stored terminal type and fixed dimensions
        // of 80 and 24.
        return new PtyOptions(terminalType, 80, 24);
    }

    @Override
    public void onConnect() {
        if (telnetChannelCallback != null) {
            telnetChannelCallback.onConnect();
        }
    }

    @Override
    public void onDisconnect() {
        if (telnetChannelCallback != null) {
            telnetChannelCallback.onDisconnect();
        }
    }

    @Override
    public void onError(int i, int i1, String s) {
        if (telnetChannelCallback != null) {
            telnetChannelCallback.onError(i, i1, s);
        }
    }

    @Override
    public void onData(byte[] bytes) {
        if (telnetChannelCallback != null) {
            telnetChannelCallback.onData(bytes);
        }
    }

    @Override
    public int getAddressType() {
        // The same constant is returned for every connection, whatever the host string holds.
        return 0;
    }

    @Override
    public boolean getLocalEcho() {
        // Local echo is always requested.
        return true;
    }

    @Override
    public Map<String, String> getEnvironmentVariables() {
        // Returns null rather than an empty map, so no environment variables are provided.
        return null;
    }

    public final TelnetChannelCallback getTelnetChannelCallback() {
        return this.telnetChannelCallback;
    }

    public final void setTelnetChannelCallback(TelnetChannelCallback telnetChannelCallback) {
        this.telnetChannelCallback = telnetChannelCallback;
    }
}
