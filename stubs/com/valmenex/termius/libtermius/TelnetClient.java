/*
 * Stand-in for libtermius' TelnetClient (the native libtermius is not here): the callbacks a
 * Telnet connection takes (the app's TelnetOptions implements them).
 */
package com.valmenex.termius.libtermius;

import java.util.Map;

public class TelnetClient {
    public interface ITelnetOptions {
        String getUsername();

        String getPassword();

        String getHost();

        int getPort();

        PtyOptions getPtyOptions();

        void onConnect();

        void onDisconnect();

        void onError(int errorType, int errorCode, String errorMessage);

        void onData(byte[] data);

        int getAddressType();

        boolean getLocalEcho();

        Map<String, String> getEnvironmentVariables();
    }
}
