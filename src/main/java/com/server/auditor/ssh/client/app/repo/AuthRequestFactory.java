/*
 * Decrypts bytes with a crypto system built from the given key and keeps that system's error code,
 * so a caller reads getLastError after decrypt to learn how the latest decryption went.
 */
package com.server.auditor.ssh.client.app.repo;

import com.valmenex.termius.libtermius.crypto.Crypto;
import com.valmenex.termius.libtermius.crypto.CryptoSystem;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AuthRequestFactory {

    public static final Companion Companion = new Companion(null);

    /**
     * Error code copied from the crypto system by the most recent decrypt; it stays 0 until
     * decrypt first runs, and each call overwrites it.
     */
    private int lastError;

    public final byte[] decrypt(byte[] encryptionKey, byte[] cipherText) {
        CryptoSystem system = Crypto.Systems.FromEncryptionKey(encryptionKey);
        byte[] decrypted = system.decrypt(cipherText);
        lastError = system.getLastError();
        return decrypted;
    }

    public final int getLastError() {
        return lastError;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
