/*
 * SecureStorage that keeps byte values in AppSharedPreferences as Base64 strings, with no
 * encryption step; init does nothing. Each key is first mapped through
 * CharBytesConverter.toPreferenceKey, so get, put and remove all reach the same preference entry
 * for a given key.
 */
package com.server.auditor.ssh.client.keystore.storage;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;

public final class Base64Storage extends SecureStorage {
    @NonNull
    private final AppSharedPreferences repository;

    public Base64Storage(@NonNull AppSharedPreferences keyValueRepository) {
        this.repository = keyValueRepository;
    }

    private final byte[] decodeBase64(@NonNull String input) {
        // Flag 2 is Base64.NO_WRAP, so stored strings have no line breaks, and encoding and
        // decoding use the same setting.
        byte[] decode = Base64.decode(input, 2);
        byte[] decodedBytes = decode;
        return decodedBytes;
    }

    @NonNull
    private final String encodeBase64(@NonNull byte[] input) {
        String encodeToString = Base64.encodeToString(input, 2);
        String encodedString = encodeToString;
        return encodedString;
    }

    @Override
    @NonNull
    public AppSharedPreferences getRepository() {
        return this.repository;
    }

    @Override
    @NonNull
    public byte[] getBytes(@NonNull String key, @NonNull byte[] defaultValue) {
        key = CharBytesConverter.toPreferenceKey(key);
        String string = getRepository().getString(key, "");
        // A missing or empty entry returns defaultValue itself.
        if (string == null || string.length() == 0) {
            return defaultValue;
        }
        try {
            return decodeBase64(string);
        } catch (Throwable th) {
            return defaultValue;
        }
    }

    @Override
    public void remove(@NonNull String key) {
        key = CharBytesConverter.toPreferenceKey(key);
        getRepository().edit().remove(key).apply();
    }

    @Override
    public void putBytes(@NonNull String key, @NonNull byte[] value) {
        key = CharBytesConverter.toPreferenceKey(key);
        getRepository().edit().putString(key, encodeBase64(value)).apply();
    }

    @Override
    public void init() {
    }
}
