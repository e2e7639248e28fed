/*
 * Exposes boolean resources as feature switches. The constructor takes Resources from the
 * application context once, and each getter reads one R.bool value from it on every call.
 */
package com.server.auditor.ssh.client.utils;

import android.content.res.Resources;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;

public final class FeatureFlags {
    private final Resources resources;

    /**
     * Needs the TermiusApplication context to be available when the object is built.
     */
    public FeatureFlags() {
        Resources res = TermiusApplication.getTermiusAppContext().getResources();
        this.resources = res;
    }


    public final boolean isPurchaseDismissedEnabled() {
        return resources.getBoolean(R.bool.purchase_dismissed_enable);
    }

    public final boolean isTeamTrialExpiredScreenEnabled() {
        return resources.getBoolean(R.bool.ft_team_trial_for_premium_new_expired_screen);
    }

    public final boolean isTeamTrialSubscriptionDetectionEnabled() {
        return resources.getBoolean(R.bool.ft_team_trial_for_premium_two_subscription_detection);
    }
    public final boolean is2faForcedEnabled() {
        return resources.getBoolean(R.bool.ft_2fa_forced_enable);
    }
}
