/*
 * Checks a stored flag to decide whether the create-team promo should show and reports the answer
 * synchronously through Callback2, without caching it, so each call reads the current value.
 */
package com.server.auditor.ssh.client.interactors.teamtrial;

import com.server.auditor.ssh.client.app.AppSharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class CreateTeamPromoPresenter {

    private final AppSharedPreferences keyValueRepository;
    private final CreateTeamPromoPresenter.Callback2 callback;

    public interface Callback2 {
        void onCreateTeamPromoChecked(boolean showPromo);
    }

    public CreateTeamPromoPresenter(AppSharedPreferences keyValueRepository, CreateTeamPromoPresenter.Callback2 callback) {
        Intrinsics.checkNotNullParameter(keyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.keyValueRepository = keyValueRepository;
        this.callback = callback;
    }

    public final void checkCreateTeamPromo() {
        // The default is true, so the promo shows for any user until something stores false under
        // this key.
        boolean shouldShowPromo = this.keyValueRepository.getBoolean("authorized_feature_show_create_team_promo", true);
        this.callback.onCreateTeamPromoChecked(shouldShowPromo);
    }
}
