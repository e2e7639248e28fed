package com.server.auditor.ssh.client.encryption2;

import android.content.Context;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.SharedPreferencesDelegate;

// The preferences that hold the vault's keys: the encrypted key-value store that AppSettings keeps too.
public final class TermiusKeyStorageFactory {

    public AppSharedPreferences createKeyStorageRepository(Context context) {
        return new SharedPreferencesDelegate(
                context.getSharedPreferences(AppSettings.ENCRYPTED_PREFERENCES, Context.MODE_PRIVATE));
    }
}
