/*
 * Callbacks for gaining and losing connectivity.
 */
package com.server.auditor.ssh.client.callbacks;

public interface ConnectivityListener {
    void onConnected();
    void onDisconnected();
}
