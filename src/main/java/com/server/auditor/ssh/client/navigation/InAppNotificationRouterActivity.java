package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.repositories.AvoAnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import u.h;
import u.j;
import u.m_2;

public abstract class InAppNotificationRouterActivity extends AppCompatActivity {
    private final h lazyRouter;
    private InAppNotificationRouterViewModel notificationsPresenter;

    public InAppNotificationRouterActivity() {
        h lazy;
        lazy = j.a(m_2.NONE, () -> createRouter());
        this.lazyRouter = lazy;
    }

    private final NewCryptoMigrationRouter getRouter() {
        return (NewCryptoMigrationRouter) this.lazyRouter.getValue();
    }

    // Hands a notification to the router once, then marks it as handled.
    private static final void routeNotification(InAppNotificationRouterActivity inAppNotificationRouterActivity, NotificationAction notificationAction) {
        u.e0.d.l.e(inAppNotificationRouterActivity, "this$0");
        if (notificationAction == null) {
            return;
        }
        InAppNotificationRouterViewModel presenter = inAppNotificationRouterActivity.notificationsPresenter;
        if (presenter == null) {
            u.e0.d.l.t("notificationsPresenter");
            throw null;
        } else if (presenter.isNotificationHandled(notificationAction.getId()) || !inAppNotificationRouterActivity.getRouter().handleMigrationLink(notificationAction.getAction())) {
        } else {
            InAppNotificationRouterViewModel presenter2 = inAppNotificationRouterActivity.notificationsPresenter;
            if (presenter2 != null) {
                presenter2.markNotificationHandled(notificationAction.getId());
            } else {
                u.e0.d.l.t("notificationsPresenter");
                throw null;
            }
        }
    }

    public NewCryptoMigrationRouter createRouter() {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        u.e0.d.l.d(analyticsTracker, "getInstance()");
        AvoAnalyticsTracker avoAnalyticsTracker = new AvoAnalyticsTracker(analyticsTracker);
        return new NewCryptoMigrationRouter(this, avoAnalyticsTracker);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewModel viewModel = new ViewModelProvider(this).get(InAppNotificationRouterViewModel.class);
        u.e0.d.l.d(viewModel, "ViewModelProvider(this)[InAppNotificationRouterViewModel::class.java]");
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
            u.e0.d.l.t("notificationsPresenter");
            throw null;
        }
    }
}
