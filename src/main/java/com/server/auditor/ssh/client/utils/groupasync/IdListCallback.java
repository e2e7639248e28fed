/*
 * Callback that delivers an array of boxed Long identifiers at once.
 */
package com.server.auditor.ssh.client.utils.groupasync;

public interface IdListCallback {
    void onIds(Long ids[]);
}
