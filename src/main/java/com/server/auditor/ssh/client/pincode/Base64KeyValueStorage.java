/*
 * Implements SecureStorage by keeping byte values as Base64 text in app shared preferences. Each
 * key is first passed through CharBytesConverter.hash, so callers use plain key names and the same
 * name always maps to the same preference entry. init does nothing, because no key material has to
 * be prepared.
 */
package com.server.auditor.ssh.client.pincode;

import android.util.Base64;

import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;

public final class Base64KeyValueStorage extends SecureStorage {
    private final AppSharedPreferences keyValueRepository;

    public Base64KeyValueStorage(AppSharedPreferences keyValueRepository) {
        this.keyValueRepository = keyValueRepository;
    }

    private byte[] decodeBase64(String input) {
        // Flag 2 is NO_WRAP, so the text has no line breaks; encoding uses the same flag, so
        // values round-trip.
        byte[] decoded = Base64.decode(input, 2);
        return decoded;
    }

    private String encodeBase64(byte[] input) {
        String encoded = Base64.encodeToString(input, 2);
        return encoded;
    }

    @Override
    public AppSharedPreferences getRepository() {
        return this.keyValueRepository;
    }

    @Override
    public byte[] getBytes(String key, byte[] defaultValue) {
        String hashedKey = CharBytesConverter.hash(key);
        String value = getRepository().getString(hashedKey, "");
        // A missing entry reads as the empty string and returns the caller's default.
        if (value == null || value.length() == 0) {
            return defaultValue;
        }
        try {
            return decodeBase64(value);
        } catch (Throwable throwable) {
            return defaultValue;
        }
    }

    @Override
    public void remove(String key) {
        String hashedKey = CharBytesConverter.hash(key);
        getRepository().edit().remove(hashedKey).apply();
    }

    @Override
    public void putBytes(String key, byte[] value) {
        String hashedKey = CharBytesConverter.hash(key);
        getRepository().edit().putString(hashedKey, encodeBase64(value)).apply();
    }

    @Override
    public void init() {
    }
}
