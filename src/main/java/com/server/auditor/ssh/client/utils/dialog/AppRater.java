/*
 * Counts launches in the app preferences and, once the count reaches ten and no prompt was shown
 * before, shows a dialog whose rate button opens the app's store page. incrementLaunchCount only
 * counts and onAppLaunch only checks, so the caller must run both for the prompt to ever appear.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.utils.MarketLinkHelper;

/** Asks once, after some launches of the main screen, to rate the app in the store. */
public final class AppRater {

    private static final String LAUNCH_COUNT_KEY = "app_rater_launch_count";
    private static final String ASKED_KEY = "app_rater_asked";
    private static final int LAUNCHES_UNTIL_PROMPT = 10;

    private AppRater() {
    }

    public static void incrementLaunchCount(AppSharedPreferences preferences) {
        preferences.edit().putInt(LAUNCH_COUNT_KEY, preferences.getInt(LAUNCH_COUNT_KEY, 0) + 1).apply();
    }

    public static void onAppLaunch(final Activity activity) {
        AppSharedPreferences appPreferences = AppSettings.getInstance().getPreferences();
        // With nine launches counted nothing happens; from the tenth on the prompt shows, unless
        // the asked flag is already set.
        if (appPreferences.getBoolean(ASKED_KEY, false)
                || appPreferences.getInt(LAUNCH_COUNT_KEY, 0) < LAUNCHES_UNTIL_PROMPT) {
            return;
        }
        // The flag is stored before the dialog shows, so cancelling or dismissing it still ends
        // the prompting.
        appPreferences.edit().putBoolean(ASKED_KEY, true).apply();
        new AlertDialog.Builder(activity)
                .setMessage(R.string.app_rater_message)
                .setPositiveButton(R.string.app_rater_rate, (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLinkHelper.getMarketUrl(activity)))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
