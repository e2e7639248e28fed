/*
 * Turns stored account and sync settings into calls on a settings-screen callback. Each update
 * method reads stored state from AppSettings or shared preferences and passes it on, mostly by
 * choosing between two callback methods, so callers refresh only the part that changed. The other
 * methods change state: one turns on keys-and-passwords sync and queues the settings for upload,
 * one starts a sync unless one is running, and one copies the persisted sync-in-progress flag into
 * the live syncing state.
 */
package com.server.auditor.ssh.client.sync.settings;

import androidx.lifecycle.LiveData;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;

public final class SyncSettingsPresenter {

    private final AppSettings appStorage;
    private final AppSharedPreferences keyValueRepository;
    private final Callback callback;

    public interface Callback {
        void applyTheme(int themeId);

        void showTeamState();

        void showNotTeamOwnerState();

        void showTwoFactorAuthDisabled();

        void showLoggedInState();

        void showLoggedOutState();

        void hideAccountActions();

        void showAccountActions();

        void showTwoFactorAuthEnabled();

        void showKeysAndPasswordsSyncDisabled();

        void setSyncInProgress(boolean inProgress);

        void showLastSyncDate(boolean z, String lastSyncDate);

        void showKeysAndPasswordsSyncEnabled();

        void startSync();

        void showPersonalState();

        void showTeamOwnerState();
    }

    public SyncSettingsPresenter(AppSettings appSettings, AppSharedPreferences appSharedPreferences, Callback callback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(appSettings, "appStorage");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(appSharedPreferences, "insensitiveKeyValueRepository");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
        this.appStorage = appSettings;
        this.keyValueRepository = appSharedPreferences;
        this.callback = callback;
    }

    public final void updateAccountState() {
        if (this.appStorage.isLoggedIn()) {
            this.callback.showLoggedInState();
        } else {
            this.callback.showLoggedOutState();
        }
    }

    public final void enableKeysAndPasswordsSync() {
        // apply() writes to disk in the background, but the in-memory value is visible at once, so
        // updateKeysAndPasswordsSyncState reads true straight afterwards.
        this.keyValueRepository.edit().putBoolean("use_sync_keys_and_passwords", true).apply();
        SASettings settings = new SASettings();
        ServiceLocator.getInstance().getSyncServiceHelper().putSettings(settings);
        // Forces the settings table to be sent again on the next sync.
        ServiceLocator.getInstance().getSshConfigDb().markTableAsUpdateFailed(AppSettings.getInstance().getUpdateFailedValue());
    }

    public final void updateTheme() {
        this.callback.applyTheme(this.appStorage.getThemeId());
    }

    public final void updateLastSyncDate(boolean z) {
        // A missing or null value reaches the callback as an empty string, never null. z is passed
        // through unchanged.
        String string = this.keyValueRepository.getString("last_sync_datetime", "");
        if (string == null) {
            string = "";
        }
        this.callback.showLastSyncDate(z, string);
    }

    public final void updateAccountActions() {
        if (this.appStorage.isLoggedIn()) {
            this.callback.showAccountActions();
        } else {
            this.callback.hideAccountActions();
        }
    }

    public final void updateSyncProgress() {
        boolean z = this.keyValueRepository.getBoolean("sync_in_progress", false);
        this.callback.setSyncInProgress(z);
    }

    public final void requestSync() {
        LiveData<Boolean> syncingLiveData = this.appStorage.isSyncingLiveData();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(syncingLiveData, "appStorage.isSyncingLiveData");
        Boolean isSyncing = syncingLiveData.getValue();
        // A null value, as before anything sets the syncing state, counts as not syncing, so
        // startSync is called; only true blocks it. Calling restoreSyncProgress first keeps a
        // persisted in-progress flag from being missed.
        if (isSyncing == null || !isSyncing.booleanValue()) {
            this.callback.startSync();
        }
    }

    public final void updateTeamOwnerState() {
        if (this.appStorage.isTeamOwner()) {
            this.callback.showTeamOwnerState();
        } else {
            this.callback.showNotTeamOwnerState();
        }
    }

    public final void updateTeamState() {
        if (this.appStorage.isTeamMember()) {
            this.callback.showTeamState();
        } else {
            this.callback.showPersonalState();
        }
    }

    public final void updateTwoFactorAuthState() {
        if (this.keyValueRepository.getBoolean("settings_two_factor_enabled", false)) {
            this.callback.showTwoFactorAuthEnabled();
        } else {
            this.callback.showTwoFactorAuthDisabled();
        }
    }

    public final void restoreSyncProgress() {
        // setValue must run on the main thread. The flag defaults to false when it was never
        // stored.
        this.appStorage.isSyncingLiveData().setValue(this.keyValueRepository.getBoolean("sync_in_progress", false));
    }

    public final void updateKeysAndPasswordsSyncState() {
        // Defaults to true, so sync counts as enabled until it is switched off, whereas the
        // two-factor and sync-progress flags default to false.
        if (this.keyValueRepository.getBoolean("use_sync_keys_and_passwords", true)) {
            this.callback.showKeysAndPasswordsSyncEnabled();
        } else {
            this.callback.showKeysAndPasswordsSyncDisabled();
        }
    }
}
