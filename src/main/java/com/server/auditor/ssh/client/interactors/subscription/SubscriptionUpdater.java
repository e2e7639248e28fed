/*
 * Passes a purchase's subscription token and SKU, together with a Context, straight to
 * SyncServiceHelper, which does the actual update. All three arguments are checked for null first,
 * so a missing value fails here rather than deeper in the sync code.
 */
package com.server.auditor.ssh.client.interactors.subscription;

import android.content.Context;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionUpdater {

    private final SyncServiceHelper syncServiceHelper;

    public SubscriptionUpdater(SyncServiceHelper syncServiceHelper) {
        Intrinsics.checkNotNullParameter(syncServiceHelper, "syncServiceHelper");
        this.syncServiceHelper = syncServiceHelper;
    }

    public final void updateSubscription(Context context, String subscriptionToken, String subscriptionSku) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(subscriptionToken, "token");
        Intrinsics.checkNotNullParameter(subscriptionSku, "sku");
        this.syncServiceHelper.updateSubscription(context, subscriptionToken, subscriptionSku);
    }
}
