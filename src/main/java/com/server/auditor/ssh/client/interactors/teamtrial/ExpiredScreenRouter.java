/*
 * Chooses which screen to show when a team trial expires. With the feature flag off, onOtherScreen
 * is always called; with it on, the stored expired-screen type picks between the two trial-owner
 * variants and that fallback.
 */
package com.server.auditor.ssh.client.interactors.teamtrial;

import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.utils.FeatureFlags;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class ExpiredScreenRouter {
    private final FeatureFlags featureToggleHelper;

    private final AppSharedPreferences keyValueRepository;

    private final ExpiredScreenRouter.Callback2 callback;

    public interface Callback2 {
        void onOtherScreen();

        void onTrialTeamOwner(boolean withoutMembersAndSharedGroups);
    }

    public ExpiredScreenRouter(FeatureFlags featureToggleHelper, AppSharedPreferences keyValueRepository, ExpiredScreenRouter.Callback2 callback) {
        Intrinsics.checkNotNullParameter(featureToggleHelper, "featureToggleHelper");
        Intrinsics.checkNotNullParameter(keyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.featureToggleHelper = featureToggleHelper;
        this.keyValueRepository = keyValueRepository;
        this.callback = callback;
    }

    public final Object routeExpiredScreen(Continuation<? super Unit> $completion) {
        if (this.featureToggleHelper.isTeamTrialExpiredScreenEnabled()) {
            // Only two exact strings reach the owner screen: "SUBSCRIBED_TRIAL_TEAM_OWNER" gives
            // onTrialTeamOwner(false) and the WITHOUT_MEMBERS_AND_SHARED_GROUPS value gives true.
            // Any other value, including the empty default or null, falls through to
            // onOtherScreen, since areEqual compares null-safely.
            String userType = this.keyValueRepository.getString("expired_screen_type", "");
            if (Intrinsics.areEqual(userType, "SUBSCRIBED_TRIAL_TEAM_OWNER")) {
                this.callback.onTrialTeamOwner(false);
            } else if (Intrinsics.areEqual(userType, "SUBSCRIBED_TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS")) {
                this.callback.onTrialTeamOwner(true);
            } else {
                this.callback.onOtherScreen();
            }
        } else {
            this.callback.onOtherScreen();
        }
        return Unit.INSTANCE;
    }
}
