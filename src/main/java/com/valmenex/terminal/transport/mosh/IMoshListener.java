package com.valmenex.terminal.transport.mosh;

/** Events of a {@link MoshClient}: the link lost or back (after how many seconds), data from the server, the client stopped. */
public interface IMoshListener {
    void onDisconnect(int seconds, boolean start);

    void onReceived(byte[] data);

    void onStop(boolean kill);
}
