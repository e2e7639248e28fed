/*
 * Picks and initializes a SecureStorage from the SDK level saved in preferences. The first call
 * saves the running level, and later calls keep using the saved one. A saved level of 0, or no
 * KeyStore, picks Base64Storage and pins the saved level to 0; levels below M pick LegacyStorage,
 * and all others pick ModernStorage. Any throwable while choosing or initializing is reported and
 * falls back to Base64Storage with the level pinned to 0.
 */
package com.server.auditor.ssh.client.keystore.storage;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.server.auditor.ssh.client.app.AppSharedPreferences;

import java.security.KeyStore;

public final class StorageFactory {

    @NonNull
    private final String sdkVersionKey = "encrypted_storage_api_int";

    @NonNull
    public final SecureStorage create(
            @Nullable KeyStore keyStore,
            @NonNull AppSharedPreferences keyValueRepository,
            int actualSdkVersion
    ) {
        SecureStorage storage;
        try {
            int storedSdkVersion;
            if (keyValueRepository.contains(sdkVersionKey)) {
                // The saved level wins over the running one, so the storage kind stays the same
                // across OS upgrades.
                storedSdkVersion = keyValueRepository.getInt(sdkVersionKey, actualSdkVersion);
            } else {
                keyValueRepository.edit().putInt(sdkVersionKey, actualSdkVersion).apply();
                storedSdkVersion = actualSdkVersion;
            }

            // A saved level above the running one is only reported, and the saved value still
            // picks the storage.
            if (storedSdkVersion > actualSdkVersion) {
                ErrorReporter.INSTANCE.logException(
                        new KeyStorageException(
                                "Actual sdk version is lower than currently uses " +
                                        storedSdkVersion + "/" + actualSdkVersion + "."
                        )
                );
            }

            if (storedSdkVersion == 0 || keyStore == null) {
                // Writing 0 makes this choice stick: later calls read 0 and pick Base64Storage
                // even once a KeyStore is available.
                keyValueRepository.edit().putInt(sdkVersionKey, 0).apply();
                storage = new Base64Storage(keyValueRepository);
            } else if (storedSdkVersion < Build.VERSION_CODES.M) {
                storage = new LegacyStorage(
                        keyStore,
                        keyValueRepository
                );
            } else {
                storage = new ModernStorage(
                        keyStore,
                        keyValueRepository
                );
            }
            storage.init();
        } catch (Throwable error) {
            // Any failure while choosing or initializing the storage falls back to plain Base64 storage.
            ErrorReporter.INSTANCE.logException(error);
            // Pinning 0 keeps every later call on Base64Storage, so a failing key store setup is
            // not tried again.
            keyValueRepository.edit().putInt(sdkVersionKey, 0).apply();
            Base64Storage fallback = new Base64Storage(keyValueRepository);
            storage = fallback;
            // Called outside the try; Base64Storage.init has an empty body.
            fallback.init();
        }
        return storage;
    }
}
