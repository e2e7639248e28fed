/*
 * Base activity that turns in-app notification actions into navigation. It observes the action
 * LiveData of a view model and passes each action not yet handled to a router that is created on
 * first use. An action is marked handled only when the router accepts its link. The handled ids
 * live in the view model, so they outlast recreation.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.repositories.AvoAnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public abstract class InAppNotificationRouterActivity extends AppCompatActivity {
    /**
     * Holds createRouter's result once it is built. NONE mode skips locking, which fits because
     * LiveData calls observers on the main thread only.
     */
    private final Lazy lazyRouter;
    private InAppNotificationRouterViewModel notificationsPresenter;

    public InAppNotificationRouterActivity() {
        Lazy lazy;
        // Deferring creation means createRouter first runs when a notification is routed, after
        // onCreate, rather than while the activity is being constructed.
        lazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> createRouter());
        this.lazyRouter = lazy;
    }

    private final NewCryptoMigrationRouter getRouter() {
        return (NewCryptoMigrationRouter) this.lazyRouter.getValue();
    }

    // Hands a notification to the router once, then marks it as handled.
    private static final void routeNotification(InAppNotificationRouterActivity inAppNotificationRouterActivity, NotificationAction notificationAction) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inAppNotificationRouterActivity, "this$0");
        if (notificationAction == null) {
            return;
        }
        // Skips an action whose id is already handled. This matters because LiveData hands its
        // latest value to each new observer, for example again after a rotation. An action the
        // router rejects stays unhandled and is tried again on the next emission.
        InAppNotificationRouterViewModel presenter = inAppNotificationRouterActivity.notificationsPresenter;
        if (presenter == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("notificationsPresenter");
            throw null;
        } else if (presenter.isNotificationHandled(notificationAction.getId()) || !inAppNotificationRouterActivity.getRouter().handleMigrationLink(notificationAction.getAction())) {
        } else {
            InAppNotificationRouterViewModel presenter2 = inAppNotificationRouterActivity.notificationsPresenter;
            if (presenter2 != null) {
                presenter2.markNotificationHandled(notificationAction.getId());
            } else {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("notificationsPresenter");
                throw null;
            }
        }
    }

    /**
     * Subclasses may override this to supply another router. lazyRouter caches the result, so it
     * is called at most once per activity.
     */
    public NewCryptoMigrationRouter createRouter() {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(analyticsTracker, "getInstance()");
        AvoAnalyticsTracker avoAnalyticsTracker = new AvoAnalyticsTracker(analyticsTracker);
        return new NewCryptoMigrationRouter(this, avoAnalyticsTracker);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewModel viewModel = new ViewModelProvider(this).get(InAppNotificationRouterViewModel.class);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(this)[InAppNotificationRouterViewModel::class.java]");
        InAppNotificationRouterViewModel presenter = (InAppNotificationRouterViewModel) viewModel;
        this.notificationsPresenter = presenter;
        if (presenter != null) {
            presenter.getNotificationAction().observe(this, new Observer<NotificationAction>() {
                @Override
                public final void onChanged(NotificationAction notificationAction) {
                    InAppNotificationRouterActivity.routeNotification(InAppNotificationRouterActivity.this, notificationAction);
                }
            });
        } else {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("notificationsPresenter");
            throw null;
        }
    }
}
