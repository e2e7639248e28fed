package com.valmenex.termius.libtermius.wrappers.options;

/** What a Telnet connection reports through TelnetOptions. */
public interface TelnetChannelCallback {
    void onConnect();

    void onDisconnect();

    void onError(int errorType, int errorCode, String errorMessage);

    void onData(byte[] data);
}
