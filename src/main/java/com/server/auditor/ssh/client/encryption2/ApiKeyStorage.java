/*
 * Converts an ApiKey to four secure storage entries, stored as UTF-8 bytes, and back again.
 * writeApiKey saves a key, or removes the entries when given null, and readApiKey rebuilds the key
 * from those entries. The private read and write helpers turn a null value into a removed entry on
 * write, and a removed entry back into null on read.
 */
package com.server.auditor.ssh.client.encryption2;

import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the account's API key in the secure storage, under the keys that AppSettings.isLoggedIn
 * and the sign-out's SessionCleaner use: the user name, the authorization ("user name:key") and
 * the salts.
 */
public final class ApiKeyStorage {

    public static final ApiKeyStorage INSTANCE = new ApiKeyStorage();

    /**
     * Changing any of these key strings leaves values stored under the old strings unreadable by
     * readApiKey.
     */
    private static final String KEY_USERNAME = "6170695F757365726E616D65"; // api_username
    private static final String KEY_AUTHORIZATION = "6170695F617574686F72697A6174696F6E"; // api_authorization
    private static final String KEY_SALT = "6170695F73616C74"; // api_salt
    private static final String KEY_HMAC_SALT = "6170695F686D61635F73616C74"; // api_hmac_salt

    private ApiKeyStorage() {
    }

    /**
     * Without both the user name and the authorization there is no key to build, so null is
     * returned even when salts are still stored.
     */
    public ApiKey readApiKey(SecureStorage storage) {
        String username = read(storage, KEY_USERNAME);
        String authorization = read(storage, KEY_AUTHORIZATION);
        if (username == null || authorization == null) {
            return null;
        }
        // The stored authorization is split back into its parts. For user name admin and
        // authorization admin:k1 the key is k1. Without that prefix, the whole authorization is
        // taken as the key.
        String key = authorization.startsWith(username + ":")
                ? authorization.substring(username.length() + 1) : authorization;
        // Each salt is null when its entry is missing.
        return new ApiKey(username, key, read(storage, KEY_SALT), read(storage, KEY_HMAC_SALT));
    }

    /** Writes the key, or removes the stored one when given none. */
    public void writeApiKey(SecureStorage storage, ApiKey apiKey) {
        if (apiKey == null) {
            storage.remove(KEY_USERNAME);
            storage.remove(KEY_AUTHORIZATION);
            storage.remove(KEY_SALT);
            storage.remove(KEY_HMAC_SALT);
            return;
        }
        write(storage, KEY_USERNAME, apiKey.getUsername());
        write(storage, KEY_AUTHORIZATION, apiKey.getAuthorization());
        write(storage, KEY_SALT, apiKey.getBase64Salt());
        write(storage, KEY_HMAC_SALT, apiKey.getBase64HMacSalt());
    }

    private static String read(SecureStorage storage, String key) {
        byte[] value = storage.getBytes(key, new byte[0]);
        // Because of the empty default, a missing entry and a zero-length entry both read as null.
        return value.length == 0 ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static void write(SecureStorage storage, String key, String value) {
        // A null value removes the entry, so writing a key without salts also clears salts stored
        // earlier.
        if (value == null) {
            storage.remove(key);
        } else {
            storage.putBytes(key, value.getBytes(StandardCharsets.UTF_8));
        }
    }
}
