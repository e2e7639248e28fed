package com.server.auditor.ssh.client.encryption2;

import android.content.Context;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.SharedPreferencesDelegate;

// The preferences of the app lock: the insensitive key-value store that AppSettings keeps too.
public final class AppLockStorageFactory {

    public AppSharedPreferences createAppLockRepository(Context context) {
        return new SharedPreferencesDelegate(
                context.getSharedPreferences(AppSettings.INSENSITIVE_PREFERENCES, Context.MODE_PRIVATE));
    }
}
