/*
 * Classifies a store product id into a plan type and reports it through a callback.
 */
package com.server.auditor.ssh.client.sync.settings;

import kotlin.coroutines.Continuation;

public final class SubscriptionPlanResolver {

    private final Callback callback;

    public interface Callback {
        void onPlanTypeResolved(String planType);
    }

    public SubscriptionPlanResolver(Callback callback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
    }

    // Maps a store product id to the plan type reported to the callback.
    public final Object resolvePlanType(String productId, Continuation<? super kotlin.Unit> continuation) {
        // Only exact matches count. For example, "annual_v5_99.00" gives "yearly", while any other
        // id, null included, gives "old".
        String planType = kotlin.jvm.internal.Intrinsics.areEqual(productId, "monthly_v5_9.99") ? "monthly" : kotlin.jvm.internal.Intrinsics.areEqual(productId, "annual_v5_99.00") ? "yearly" : "old";
        // The callback runs synchronously, and the method returns Unit at once without ever
        // suspending.
        this.callback.onPlanTypeResolved(planType);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        return unit;
    }
}
