package com.server.auditor.ssh.client.sync.settings;

import u.b0.d;

public final class SubscriptionPlanResolver {

    private final Callback callback;

    public interface Callback {
        void onPlanTypeResolved(String planType);
    }

    public SubscriptionPlanResolver(Callback callback) {
        u.e0.d.l.e(callback, "callback");
        this.callback = callback;
    }

    // Maps a store product id to the plan type reported to the callback.
    public final Object resolvePlanType(String productId, d<? super u.x_2> continuation) {
        String planType = u.e0.d.l.a(productId, "monthly_v5_9.99") ? "monthly" : u.e0.d.l.a(productId, "annual_v5_99.00") ? "yearly" : "old";
        this.callback.onPlanTypeResolved(planType);
        u.x_2 unit = u.x_2.a;
        return unit;
    }
}
