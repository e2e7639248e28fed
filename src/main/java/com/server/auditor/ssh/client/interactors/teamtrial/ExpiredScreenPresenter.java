/*
 * Reads the stored expired-screen type and lets callers watch preference changes.
 * loadExpiredScreenType delivers the value through Callback2, while registerPreferenceListener
 * adapts a Kotlin two-argument function into an Android OnSharedPreferenceChangeListener and
 * registers it on the same preferences, so a caller can reload the type when it changes. Both
 * methods return Unit directly and never suspend.
 */
package com.server.auditor.ssh.client.interactors.teamtrial;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.AppSharedPreferences;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ExpiredScreenPresenter {
    public static final ExpiredScreenPresenter.Companion companion = new ExpiredScreenPresenter.Companion(null);

    private final AppSharedPreferences keyValueRepository;

    private final ExpiredScreenPresenter.Callback2 callback;

    public interface Callback2 {
        void onExpiredScreenTypeLoaded(String expiredScreenType);
    }

    public ExpiredScreenPresenter(AppSharedPreferences keyValueRepository, ExpiredScreenPresenter.Callback2 callback) {
        Intrinsics.checkNotNullParameter(keyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.keyValueRepository = keyValueRepository;
        this.callback = callback;
    }

    public final Object loadExpiredScreenType(Continuation<? super Unit> $completion) {
        // A missing key gives "" and a stored null is replaced by "", so the callback always gets
        // a non-null string.
        String userType = this.keyValueRepository.getString("expired_screen_type", "");
        if (userType == null) {
            userType = "";
        }
        this.callback.onExpiredScreenTypeLoaded(userType);
        return Unit.INSTANCE;
    }

    public final Object registerPreferenceListener(Function2<? super SharedPreferences, ? super String, Unit> listener, Continuation<? super Unit> $completion) {
        // A null listener registers null rather than a wrapper; otherwise a fresh wrapper is made
        // on each call, forwarding every change, with the preferences object and the changed key,
        // to the function through invokeListener.
        this.keyValueRepository.registerOnSharedPreferenceChangeListener(listener == null ? null : new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
                ExpiredScreenPresenter.invokeListener(listener, sharedPreferences, str);
            }
        });
        return Unit.INSTANCE;
    }

    private static final void invokeListener(Function2<? super SharedPreferences, ? super String, Unit> listener, SharedPreferences sharedPreferences, String str) {
        listener.invoke(sharedPreferences, str);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
