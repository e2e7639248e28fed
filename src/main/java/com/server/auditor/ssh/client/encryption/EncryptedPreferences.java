package com.server.auditor.ssh.client.encryption;

import android.content.Context;
import android.content.SharedPreferences;

import com.server.auditor.ssh.client.keystore.callbacks.StringCipher;

/**
 * The encrypted preferences of the old data scheme (the host passwords kept by URI, which
 * OldDataSchemeLoader moves into the database): values sealed with the device's own key
 * ({@link DefaultCryptor}); a value that is no cipher text is read as it is.
 */
public final class EncryptedPreferences {

    private static final String NAME = "encrypted_preferences";

    private final SharedPreferences preferences;
    private final StringCipher cipher;

    public EncryptedPreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        cipher = new DefaultCryptor();
    }

    public String getString(String key, String defValue) {
        String value = preferences.getString(key, null);
        return value == null ? defValue : cipher.decrypt(value);
    }

    public boolean remove(String key) {
        return preferences.edit().remove(key).commit();
    }
}
