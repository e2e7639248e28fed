/*
 * Listener with one no-argument method, onKeyStored, called to signal completion.
 */
package com.server.auditor.ssh.client.keystore.callbacks;

public interface KeyStoredListener {
    void onKeyStored();
}
