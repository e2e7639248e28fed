package com.server.auditor.ssh.client.encryption;

import com.server.auditor.ssh.client.keystore.storage.SecureStorage;

import java.util.EnumSet;
import java.util.Set;

/**
 * The keys derived from the account password (the encryption key and its HMAC key) that a sign-in
 * waits for: {@link #areAllKeysStored()} once each expected key is in the secure storage, under the
 * names that SessionCleaner removes on sign-out.
 */
public final class KeyStorage {
    public enum KeyType {
        /** "remote_secret_key" */
        ENCRIPTION("72656D6F74655F7365637265745F6B6579"),
        /** "remote_hmac_secret_key" */
        HMAC("72656D6F74655F686D61635F7365637265745F6B6579");

        private final String storageKey;

        KeyType(String storageKey) {
            this.storageKey = storageKey;
        }

        public String getStorageKey() {
            return storageKey;
        }
    }

    private final SecureStorage storage;
    private final Set<KeyType> expectedKeys = EnumSet.noneOf(KeyType.class);

    public KeyStorage(SecureStorage storage) {
        this.storage = storage;
    }

    public void addExpectedKey(KeyType type) {
        expectedKeys.add(type);
    }

    public boolean areAllKeysStored() {
        for (KeyType type : expectedKeys) {
            if (storage.getBytes(type.getStorageKey(), new byte[0]).length == 0) {
                return false;
            }
        }
        return true;
    }
}
