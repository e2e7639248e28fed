/*
 * Chooses the SecureStorage implementation for the app lock and fixes that choice in preferences.
 * The SDK level seen on the first call is saved under a fixed key, and later calls select by the
 * saved level, not the current one. A saved 0 or a null key store gives Base64KeyValueStorage,
 * below 23 gives LegacyStorage, and anything else gives ModernStorage. Any failure writes 0, so
 * later calls stay on the plain storage.
 */
package com.server.auditor.ssh.client.pincode;

import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.keystore.storage.KeyStorageException;
import com.server.auditor.ssh.client.keystore.storage.LegacyStorage;
import com.server.auditor.ssh.client.keystore.storage.ModernStorage;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;

import java.security.KeyStore;

public final class PinStorageFactory {
    public static final Companion companion = new Companion();

    // Remembers the SDK level the storage was first created with; 0 means plain preferences storage.
    private final String storageVersionKey = "applock_storage_api_int";

    public final SecureStorage createStorage(KeyStore keyStore, AppSharedPreferences keyValueRepository, int sdkBuild) {
        SecureStorage storage;
        try {
            // If the saved value is 22 while the device reports 30, LegacyStorage is still chosen;
            // without a saved value the current level is used.
            int storedSdk = keyValueRepository.contains(this.storageVersionKey)
                ? keyValueRepository.getInt(this.storageVersionKey, sdkBuild)
                : sdkBuild;
            if (!keyValueRepository.contains(this.storageVersionKey)) {
                // Only the first call writes the level, so the choice stays stable across later
                // calls.
                keyValueRepository.edit().putInt(this.storageVersionKey, sdkBuild).apply();
            }
            // A saved level above the current one is only reported; selection continues with the
            // saved value.
            if (storedSdk > sdkBuild) {
                String message = "Actual sdk version is lower than currently uses " + storedSdk + "/" + sdkBuild + ".";
                ErrorReporter.INSTANCE.logException(new KeyStorageException(message));
                ErrorReporter.INSTANCE.logError(message);
            }
            storage = (storedSdk == 0 || keyStore == null)
                ? new Base64KeyValueStorage(keyValueRepository)
                : (storedSdk < 23)
                    ? new LegacyStorage(keyStore, keyValueRepository)
                    : new ModernStorage(keyStore, keyValueRepository);

            // Writing 0 here means later calls pick plain storage even when a key store becomes
            // available.
            if (storedSdk == 0 || keyStore == null) {
                keyValueRepository.edit().putInt(this.storageVersionKey, 0).apply();
            }

            // init runs inside the try, so a failure while preparing keystore-backed storage also
            // ends up in the fallback.
            storage.init();
            return storage;
        } catch (Throwable throwable) {
            // Any keystore failure falls back to plain preferences storage.
            ErrorReporter.INSTANCE.logException(throwable);
            // Records 0 before returning, so the next call skips the keystore-backed storage.
            keyValueRepository.edit().putInt(this.storageVersionKey, 0).apply();
            Base64KeyValueStorage storage2 = new Base64KeyValueStorage(keyValueRepository);
            storage2.init();
            return storage2;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
