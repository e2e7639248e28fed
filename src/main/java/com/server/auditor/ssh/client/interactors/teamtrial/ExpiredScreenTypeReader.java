/*
 * Reads the stored expired-screen type and delivers it synchronously to Callback2, doing the same
 * lookup as ExpiredScreenPresenter's loader but without the Continuation parameter.
 */
package com.server.auditor.ssh.client.interactors.teamtrial;

import com.server.auditor.ssh.client.app.AppSharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class ExpiredScreenTypeReader {

    private final AppSharedPreferences keyValueRepository;
    private final ExpiredScreenTypeReader.Callback2 callback;

    public interface Callback2 {
        void onExpiredScreenType(String expiredScreenType);
    }

    public ExpiredScreenTypeReader(AppSharedPreferences keyValueRepository, ExpiredScreenTypeReader.Callback2 callback) {
        Intrinsics.checkNotNullParameter(keyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.keyValueRepository = keyValueRepository;
        this.callback = callback;
    }

    public final void readExpiredScreenType() {
        String userType = this.keyValueRepository.getString("expired_screen_type", "");
        // A stored null is normalized to "", matching the absent-key default, so
        // onExpiredScreenType never sees null.
        if (userType == null) {
            userType = "";
        }
        this.callback.onExpiredScreenType(userType);
    }
}
