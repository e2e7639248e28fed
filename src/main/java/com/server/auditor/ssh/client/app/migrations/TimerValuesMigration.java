/*
 * Converts two timer preferences from int storage to String storage, each only when its key
 * exists. The swipe timer held an index into a fixed table and becomes the matching table entry.
 * The PIN code time held the value itself and becomes its decimal string.
 */
package com.server.auditor.ssh.client.app.migrations;

import android.content.SharedPreferences;

public final class TimerValuesMigration implements PreferenceMigration {

    private final void migrateSwipeTimer(final SharedPreferences preferences) {
        String[] timerValues = new String[]{"500", "250", "100", "10", "1"};
        String keySwipeTimer = "swipe_timer_serverauditor";
        boolean containsSwipeTimer = preferences.contains(keySwipeTimer);
        if (!containsSwipeTimer) {
            return;
        }

        // For example, a stored index of 3 is rewritten as "10", and the default index 2 would map
        // to "100".
        int defaultIndex = 2;
        int timerIndex = preferences.getInt(keySwipeTimer, defaultIndex);
        SharedPreferences.Editor edit = preferences.edit();
        // putString replaces the int under the same key, so the preference type changes from int
        // to String.
        edit.putString(keySwipeTimer, timerValues[timerIndex]);
        edit.apply();
    }

    private final void migratePinCodeTime(final SharedPreferences preferences) {
        String keyPinCodeTime = "pin_code_time";
        boolean containsPinCodeTime = preferences.contains(keyPinCodeTime);
        if (!containsPinCodeTime) {
            return;
        }

        int defaultValuePinCodeTime = 5;
        // For example, an int of 5 is stored back as the string "5".
        int pinTime = preferences.getInt(keyPinCodeTime, defaultValuePinCodeTime);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(keyPinCodeTime, String.valueOf(pinTime));
        editor.apply();
    }

    @Override
    public void migrate(final SharedPreferences preferences) {
        migrateSwipeTimer(preferences);
        migratePinCodeTime(preferences);
    }
}
