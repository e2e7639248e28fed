/*
 * Wraps an AnalyticsTracker so its reportAnalytics call can be made from a coroutine; the call
 * runs at once and the method returns Unit without suspending.
 */
package com.server.auditor.ssh.client.repositories;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class AvoAnalyticsReporter {

    private final AnalyticsTracker avoAnalytics;

    public AvoAnalyticsReporter(AnalyticsTracker avoAnalytics) {
        this.avoAnalytics = avoAnalytics;
    }

    public final Object reportAnalytics(Continuation<? super Unit> continuation) {
        avoAnalytics.reportAnalytics();
        return Unit.INSTANCE;
    }
}
