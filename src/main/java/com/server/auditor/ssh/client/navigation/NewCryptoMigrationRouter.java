/*
 * Handles the in-app notification link that starts the move to new crypto. Given an action string,
 * it either records consent and opens NewCryptoActivity from the router's activity, returning
 * true, or returns false so the caller can try other handlers.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.NewCryptoActivity;
import com.server.auditor.ssh.client.repositories.AvoAnalyticsTracker;

import kotlin.jvm.internal.Intrinsics;

public class NewCryptoMigrationRouter {
    private final InAppNotificationRouterActivity activity;
    private final AvoAnalyticsTracker repository;

    public NewCryptoMigrationRouter(InAppNotificationRouterActivity containerView,
                                    AvoAnalyticsTracker newCryptoAnalyticsRepository) {
        Intrinsics.checkNotNullParameter(containerView, "containerView");
        Intrinsics.checkNotNullParameter(newCryptoAnalyticsRepository, "newCryptoAnalyticsRepository");
        this.activity = containerView;
        this.repository = newCryptoAnalyticsRepository;
    }

    /**
     * Returns true only when the action exactly equals the migrate link, migration is available
     * and new crypto is not yet enabled; any other link, or either setting failing, gives false
     * with no side effects.
     */
    public final boolean handleMigrationLink(String action) {
        Intrinsics.checkNotNullParameter(action, "action");
        if (Intrinsics.areEqual(action, "termius-message://migrate-to-new-crypto")) {
            if (!AppSettings.getInstance().isNewCryptoMigrationAvailable())
                return false;
            if (AppSettings.getInstance().isNewCryptoEnabled())
                return false;

            // Consent is tracked only on the path that actually navigates, just before the
            // activity starts.
            repository.trackConsentYes();
            Intent intent = new Intent(activity, NewCryptoActivity.class);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }
}
