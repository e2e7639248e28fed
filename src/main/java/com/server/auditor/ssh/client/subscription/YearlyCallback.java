/*
 * Adapts SubscriptionPresenter.onYearlyResult to the Kotlin one-argument function that checkOnline
 * takes. It casts the argument to Boolean and returns null.
 */
package com.server.auditor.ssh.client.subscription;

import kotlin.jvm.functions.Function1;

public final class YearlyCallback implements Function1 {
    public final SubscriptionPresenter presenter;

    public YearlyCallback(SubscriptionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final Object invoke(Object o) {
        this.presenter.onYearlyResult((Boolean) o);
        return null;
    }
}
