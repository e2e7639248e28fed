/*
 * Supplies a new NavigationController on each invoke, assembled from AppServices collaborators
 * (key-value stores, sync runner, time source, session repository), an analytics tracker and the
 * AppSettings singleton.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.navigation.NavigationController;
import com.server.auditor.ssh.client.repositories.AvoAnalyticsTracker;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NavigationFactory extends Lambda<NavigationController> implements Function0<NavigationController> {
    public static final NavigationFactory INSTANCE = new NavigationFactory();

    NavigationFactory() {
        super(0);
    }

    @Override
    public final NavigationController invoke() {
        AppServices appServices = AppServices.INSTANCE;
        // A fresh AvoAnalyticsTracker wraps the AnalyticsTracker singleton on every call, while
        // the other dependencies come from AppServices.
        return new NavigationController(appServices.keyValueGsonStore(), appServices.syncRunner(), appServices.timeSource(), appServices.keyValueStore(), new AvoAnalyticsTracker(AnalyticsTracker.getInstance()), appServices.sessionRepository(), AppSettings.getInstance());
    }
}
