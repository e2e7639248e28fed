package com.valmenex.terminal.transport.ssh.listeners;

/** Hears an SSH client's connection state. Not every transport reports failures here. */
public interface ClientStateListener {
    void onConnected();

    void onDisconnected();

    default void onFailed(Exception exception) {
    }
}
