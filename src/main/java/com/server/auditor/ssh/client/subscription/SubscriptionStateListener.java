/*
 * Callbacks the manager makes when product details load and when a purchase completes.
 */
package com.server.auditor.ssh.client.subscription;

public interface SubscriptionStateListener {
    public abstract void onPurchaseCompleted();
    public abstract void onSkuDetailsLoaded();
}
