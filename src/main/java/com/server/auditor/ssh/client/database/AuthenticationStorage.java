/*
 * Looks up and removes per-URI login data, keeping the SSH key id in plain shared preferences
 * under the URI string plus a KeyId suffix, and the password in encrypted preferences under the
 * bare URI string.
 */
package com.server.auditor.ssh.client.database;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.encryption.EncryptedPreferences;

import java.net.URI;

public class AuthenticationStorage {

    private EncryptedPreferences mEncryptionSharedPreferences;
    private SharedPreferences mSharedPreferences;

    public AuthenticationStorage(EncryptedPreferences encryptionSharedPreferences,
                                 SharedPreferences sharedPreferences) {
        mEncryptionSharedPreferences = encryptionSharedPreferences;
        mSharedPreferences = sharedPreferences;
    }

    public int getKeyIdByUri(URI uri) {
        String key_key = uri.toString() + "KeyId";
        // Returns 0 when no key id is stored for the URI.
        return mSharedPreferences.getInt(key_key, 0);
    }

    public String getPasswordByUri(URI uri) {
        String key_key = uri.toString();
        return mEncryptionSharedPreferences.getString(key_key, "");
    }

    public boolean removeKeyByUri(URI uri) {
        String key_key = uri.toString() + "KeyId";
        // commit writes synchronously and returns whether the change was saved.
        return mSharedPreferences.edit().remove(key_key).commit();
    }

    public boolean removePasswordByUri(URI uri) {
        String key_key = uri.toString();
        return mEncryptionSharedPreferences.remove(key_key);
    }
}
