/*
 * Callback that receives the Throwable when an asynchronous operation fails.
 */
package com.server.auditor.ssh.client.utils.groupasync;

public interface ErrorCallback {
    void onError(Throwable e);
}
