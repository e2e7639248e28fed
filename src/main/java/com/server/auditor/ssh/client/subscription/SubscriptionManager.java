/*
 * Declares the billing operations the presenter uses: availability checks, price lookup, starting
 * a purchase, reading the owned token and product id, and a listener for load and purchase events.
 * SubscriptionServiceFactory returns GooglePlaySubscriptionManager for it.
 */
package com.server.auditor.ssh.client.subscription;

import android.content.Intent;

public interface SubscriptionManager {
    public abstract boolean handleActivityResult(int requestCode,  int resultCode,  Intent data);
    public abstract String getSelectedSku();
    public abstract boolean isSubscriptionSupported();
    public abstract void setListener(SubscriptionStateListener listener);
    public abstract boolean isRestorable();
    public abstract String getToken();
    public abstract String getPrice(String selectedSku);
    public abstract void launchPurchaseFlow(String selectedSku);
    public abstract boolean isInitialized();
    public abstract BillingPrice getPriceDetails(String selectedSku);
    public abstract void onDestroy();
}
