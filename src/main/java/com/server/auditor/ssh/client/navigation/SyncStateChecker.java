package com.server.auditor.ssh.client.navigation;

import android.app.Activity;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.synchronization.api.adapters.UnauthorizedApiResponseEvent;
import com.server.auditor.ssh.client.utils.EventBus;

// On the main window's return: a sync that the server refused ("unauthorized_request", set by SyncIntentService
// and cleared by a new login) stays stopped until the user gives the password again, so ask for it.
final class SyncStateChecker {

    private SyncStateChecker() {
    }

    static void check(Activity activity, AppSharedPreferences preferences) {
        if (AppSettings.getInstance().isLoggedIn() && preferences.getBoolean("unauthorized_request", false)) {
            EventBus.getInstance().post(new UnauthorizedApiResponseEvent());
        }
    }
}
