/*
 * Adapts SubscriptionPresenter.onMonthlyResult to the Kotlin one-argument function that
 * checkOnline takes. It casts the argument to Boolean and returns null.
 */
package com.server.auditor.ssh.client.subscription;

import kotlin.jvm.functions.Function1;

public final class MonthlyCallback implements Function1 {
    public final SubscriptionPresenter presenter;

    public MonthlyCallback(SubscriptionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final Object invoke(Object o) {
        this.presenter.onMonthlyResult((Boolean) o);
        return null;
    }
}
