package com.valmenex.terminal.transport.mosh;

import logging.core.AppLogger;

/**
 * Implementation of the Mosh Client. This is the main facade for communicating with the server.
 */
@SuppressWarnings("JniMissingFunction")
public final class MoshClient {
    static {
        System.loadLibrary("mosh");
    }

    private IMoshListener mMoshListener;
    private long mClient = 0;

    /**
     * Constructs a new client to the mosh server.
     *
     * @param ipAddr Server address.
     * @param port Server Port that we are to connect to.
     * @param key Session key.
     * @param moshListener Listener to {@link MoshClient} events.
     */
    public MoshClient(
            final String ipAddr,
            final int port, final String key,
            final int width, final int height,
            final IMoshListener moshListener) {
        mMoshListener = moshListener;
        init(ipAddr, port, key, width, height);
    }

    public native void dispose();

    public native void send(final byte[] data);

    public native void start();

    public native void stop();

    public native void resize(int width, int height);

    /**
     * Initializes the native client.
     * @param ipAddr Server address.
     * @param port Server Port that we are to connect to.
     * @param key Session key.
     * @param width Initial client width.
     * @param height Initial client height.
     */
    private native void init(
            final String ipAddr,
            final int port,
            final String key,
            final int width,
            final int height);

    protected void onDisconnect(int reason, boolean start) {
        AppLogger.debug("OnDisconnect seconds " + reason + ", start " + start);
        mMoshListener.onDisconnect(reason, start);
    }

    protected void onReceived(byte[] data) {
        mMoshListener.onReceived(data);
    }

    protected void onStop(boolean normal) {
        mMoshListener.onStop(normal);
    }
}
