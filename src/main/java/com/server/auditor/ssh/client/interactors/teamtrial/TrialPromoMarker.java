/*
 * Records that the trial promo has been shown by writing true under IS_TRIAL_PROMO_SHOWED; this
 * class only ever sets the flag and never clears it.
 */
package com.server.auditor.ssh.client.interactors.teamtrial;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.AppSharedPreferences;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class TrialPromoMarker {

    private final AppSharedPreferences keyValueRepository;

    public TrialPromoMarker(AppSharedPreferences keyValueRepository) {
        Intrinsics.checkNotNullParameter(keyValueRepository, "insensitiveKeyValueRepository");
        this.keyValueRepository = keyValueRepository;
    }

    public final Object markTrialPromoShown(Continuation<? super Unit> $completion) {
        SharedPreferences.Editor editor = this.keyValueRepository.edit();
        Intrinsics.checkNotNullExpressionValue(editor, "editor");
        editor.putBoolean("IS_TRIAL_PROMO_SHOWED", true);
        // apply() makes the value visible to readers at once and saves it asynchronously, so the
        // call returns before the disk write.
        editor.apply();
        return Unit.INSTANCE;
    }
}
