package com.server.auditor.ssh.client.keystore;

import com.server.auditor.ssh.client.encryption.CharBytesConverter;

/** Hashes of the lock values kept in the secure storage: the same as CharBytesConverter's encodings. */
public final class HashUtils {
    private HashUtils() {
    }

    /** SHA-256 as upper-case hex (PIN codes). */
    public static String getSHA256(String value) {
        return CharBytesConverter.encodePinCode(value);
    }

    /** SHA-1 as upper-case hex (lock patterns). */
    public static String getSHA1(String value) {
        return CharBytesConverter.encodeLockPattern(value);
    }
}
