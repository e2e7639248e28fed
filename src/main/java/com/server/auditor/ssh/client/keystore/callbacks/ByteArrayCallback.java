/*
 * Callback that gets a non-null byte array, or a notice that the data was cleared.
 */
package com.server.auditor.ssh.client.keystore.callbacks;

import androidx.annotation.NonNull;

public interface ByteArrayCallback {
    void onDataReady(@NonNull byte[] data);
    void onDataCleared();
}
