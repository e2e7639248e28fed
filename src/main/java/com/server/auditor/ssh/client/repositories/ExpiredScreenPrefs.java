/*
 * Stores and reads the time the expired screen was last shown, kept as a long in shared
 * preferences under one fixed key that both methods share. Both take a Continuation but finish at
 * once without suspending, returning the boxed value or Unit directly.
 */
package com.server.auditor.ssh.client.repositories;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.AppSharedPreferences;

import kotlin.Unit;

public final class ExpiredScreenPrefs {

    public static final Companion Companion = new Companion(null);

    private final AppSharedPreferences keyValueRepository;

    public ExpiredScreenPrefs(AppSharedPreferences insensitiveKeyValueRepository) {
        keyValueRepository = insensitiveKeyValueRepository;
    }

    public final Object getLastShownExpiredScreenDate(kotlin.coroutines.Continuation<? super Long> $completion) {
        // Gives -1 when nothing has been stored yet, so callers can tell a never-shown screen
        // apart from any stored time.
        return kotlin.coroutines.jvm.internal.Boxing.boxLong(keyValueRepository.getLong("IS_LAST_SHOWN_EXPIRED_SCREEN_DATE", -1L));
    }

    public final Object setLastShownExpiredScreenDate(long expiredScreenDateMs, kotlin.coroutines.Continuation<? super Unit> $completion) {
        SharedPreferences.Editor editor = keyValueRepository.edit();
        editor.putLong("IS_LAST_SHOWN_EXPIRED_SCREEN_DATE", expiredScreenDateMs);
        // apply commits to memory at once and writes to disk in the background, so a read right
        // after sees the new value even before the disk write has finished.
        editor.apply();
        return Unit.INSTANCE;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
