/*
 * Stores the user's choice about syncing identities as a boolean preference. The key is not a
 * literal but is read from a string resource through the application context on each call, so the
 * resource must match whatever code reads this setting.
 */
package com.server.auditor.ssh.client.interactors.settings;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.TermiusApplication;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class SyncIdentitiesPreference {

    private final AppSharedPreferences keyValueRepository;

    public SyncIdentitiesPreference(AppSharedPreferences keyValueRepository) {
        Intrinsics.checkNotNullParameter(keyValueRepository, "insensitiveKeyValueRepository");
        this.keyValueRepository = keyValueRepository;
    }

    public final Object setSyncIdentitiesEnabled(boolean newValue, Continuation<? super Unit> $completion) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the method returns without waiting for the write.
        this.keyValueRepository.edit().putBoolean(TermiusApplication.getAppContext().getString(R.string.settings_key_sync_identities), newValue).apply();
        return Unit.INSTANCE;
    }
}
