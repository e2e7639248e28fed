/*
 * Contract that turns a non-null string into an encrypted non-null string and back.
 */
package com.server.auditor.ssh.client.keystore.callbacks;

import androidx.annotation.NonNull;

public interface StringCipher {
    @NonNull
    String encrypt(@NonNull String value);

    @NonNull
    String decrypt(@NonNull String encryptedValue);
}
