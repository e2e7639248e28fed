/*
 * Unchecked exception that carries a non-null message about key storage.
 */
package com.server.auditor.ssh.client.keystore.storage;

import androidx.annotation.NonNull;

public final class KeyStorageException extends RuntimeException {
    public KeyStorageException(@NonNull String message) {
        super(message);
    }
}
