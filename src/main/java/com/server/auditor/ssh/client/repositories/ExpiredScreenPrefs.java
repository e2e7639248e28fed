package com.server.auditor.ssh.client.repositories;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.AppSharedPreferences;

import u.x_2;

public final class ExpiredScreenPrefs {

    public static final Companion Companion = new Companion(null);

    private final AppSharedPreferences keyValueRepository;

    public ExpiredScreenPrefs(AppSharedPreferences insensitiveKeyValueRepository) {
        keyValueRepository = insensitiveKeyValueRepository;
    }

    public final Object getLastShownExpiredScreenDate(u.b0.d<? super Long> $completion) {
        return u.b0.j.a.b.d(keyValueRepository.getLong("IS_LAST_SHOWN_EXPIRED_SCREEN_DATE", -1L));
    }

    public final Object setLastShownExpiredScreenDate(long expiredScreenDateMs, u.b0.d<? super x_2> $completion) {
        SharedPreferences.Editor editor = keyValueRepository.edit();
        editor.putLong("IS_LAST_SHOWN_EXPIRED_SCREEN_DATE", expiredScreenDateMs);
        editor.apply();
        return x_2.a;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(u.e0.d.g marker) {
            this();
        }
    }
}
