/*
 * Wraps the context's default SharedPreferences from androidx.preference in a new
 * SharedPreferencesDelegate on each call, so callers reach them through AppSharedPreferences.
 */
package com.server.auditor.ssh.client.encryption2;

import android.content.Context;
import androidx.preference.PreferenceManager;

import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.SharedPreferencesDelegate;

// The app's default preferences (the settings screens').
public final class DefaultPreferencesFactory {

    public AppSharedPreferences createDefaultRepository(Context context) {
        return new SharedPreferencesDelegate(PreferenceManager.getDefaultSharedPreferences(context));
    }
}
