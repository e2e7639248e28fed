/*
 * Stand-in for libtermius' SshAgentStorageObserver (the native libtermius is not here): told when
 * the keys of an SshAgentStorage change (eventType: 0 added, 1 removed, 2 cleared).
 */
package com.valmenex.termius.libtermius;

public interface SshAgentStorageObserver {
    void onStateChanged(int eventType);
}
