/*
 * Reads the stored account user type from preferences and hands it to the Callback2 listener.
 * loadAccountUserType returns Unit directly, so it finishes without suspending and the result
 * arrives only through the callback, not through the return value.
 */
package com.server.auditor.ssh.client.interactors.teamtrial;

import com.server.auditor.ssh.client.app.AppSharedPreferences;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AccountUserTypeLoader {

    public static final AccountUserTypeLoader.Companion companion = new AccountUserTypeLoader.Companion(null);

    private final AppSharedPreferences keyValueRepository;

    private final AccountUserTypeLoader.Callback2 callback;

    public interface Callback2 {
        void onAccountUserType(String accountUserType);
    }

    public AccountUserTypeLoader(AppSharedPreferences keyValueRepository, AccountUserTypeLoader.Callback2 callback) {
        Intrinsics.checkNotNullParameter(keyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.keyValueRepository = keyValueRepository;
        this.callback = callback;
    }

    public final Object loadAccountUserType(Continuation<? super Unit> $completion) {
        // An absent key yields the empty-string default, and the null check below also maps a
        // stored null to "", so onAccountUserType never receives null.
        String userType = this.keyValueRepository.getString("key_account_user_type", "");
        if (userType == null) {
            userType = "";
        }
        this.callback.onAccountUserType(userType);
        return Unit.INSTANCE;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
