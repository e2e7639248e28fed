/*
 * Connects to the Play billing library, caches product details for the monthly and annual
 * subscriptions, launches purchases and handles their results. The constructor starts the
 * connection. onBillingSetupFinished then fills skuDetailsMap asynchronously and takes a snapshot
 * of owned purchases, so price calls return fallbacks until that completes. launchPurchaseFlow
 * records the chosen product id in selectedSku. onPurchasesUpdated later saves that id with the
 * purchase token in shared preferences, uploads it when the user is logged in and notifies the
 * listener. getToken and getSelectedSku re-query owned purchases on every call and overwrite the
 * purchases field.
 */
package com.server.auditor.ssh.client.subscription;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingClientStateListener;
import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.updater.ThanksForSubscribing;
import com.server.auditor.ssh.client.synchronization.SubscriptionNotRestoredEvent;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePlaySubscriptionManager implements com.android.billingclient.api.PurchasesUpdatedListener, BillingClientStateListener, SubscriptionManager {
    private SubscriptionStateListener listener;
    private final com.android.billingclient.api.BillingClient billingClient;
    /**
     * Maps product id to details and is filled only by a successful details query. While it is
     * empty, getPrice returns "" and getPriceDetails returns its fallback.
     */
    private final Map<String, SkuDetails> skuDetailsMap;
    private final Activity activity;
    /**
     * Snapshot of owned subscriptions, replaced by queryPurchases, getToken and getSelectedSku.
     */
    private List<Purchase> purchases;
    /**
     * Product id stored with a completed purchase. It starts as the annual id and is overwritten
     * by launchPurchaseFlow before the flow opens.
     */
    private String selectedSku;

    /**
     * Package-private, so SubscriptionServiceFactory creates it. This object is the builder's
     * purchases listener, so purchase results come back to onPurchasesUpdated.
     */
    GooglePlaySubscriptionManager(Activity activity) {
        super();
        this.skuDetailsMap = new HashMap<String, SkuDetails>();
        this.purchases = new ArrayList<Purchase>();
        this.selectedSku = "annual_v5_99.00";
        this.activity = activity;

        // build the billing client and start connecting to the service
        this.billingClient = com.android.billingclient.api.BillingClient
                .newBuilder(this.activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        this.billingClient.startConnection(this);
    }

    /**
     * Asks for details of both product ids as subscriptions. The answer arrives later through
     * onSkuDetailsResponse.
     */
    private void querySkuDetails() {
        List<String> skus = new ArrayList<String>();
        skus.add("monthly_v5_9.99");
        skus.add("annual_v5_99.00");

        com.android.billingclient.api.SkuDetailsParams.Builder skuDetailsParams = com.android.billingclient.api.SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skus).setType("subs");

        this.billingClient.querySkuDetailsAsync(
                skuDetailsParams.build(),
                (billingResult, skuDetailsList) -> this.onSkuDetailsResponse(billingResult, skuDetailsList)
        );
    }

    private void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult,
                                      List skuDetailsList) {

        // A null list returns before the response code is read, leaving earlier details in place.
        if (skuDetailsList == null) {
            return;
        }

        // Only code 0 replaces the map, so a failed refresh keeps the previous details. clear
        // drops ids that are no longer returned.
        if (billingResult.getResponseCode() == 0) {
            this.skuDetailsMap.clear();
            for (SkuDetails sku : (List<SkuDetails>) skuDetailsList) {
                this.skuDetailsMap.put(sku.getSku(), sku);
            }
            if (this.listener != null) {
                // the billing library (4.0) answers on its own thread; the listeners are screens
                this.activity.runOnUiThread(this.listener::onSkuDetailsLoaded);
            }
        }
    }

    /**
     * Synchronous query of owned subscriptions. When the result holds no list, the cleared and now
     * empty list stays.
     */
    private void queryPurchases() {
        Purchase.PurchasesResult queryResult = this.billingClient.queryPurchases("subs");
        this.purchases.clear();
        if (queryResult.getPurchasesList() != null) {
            this.purchases = new ArrayList<>(queryResult.getPurchasesList());
        }
    }

    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        // Each failure code is mapped to an analytics category. Only codes 0 and 7 change app
        // state.
        switch (billingResult.getResponseCode()) {
            case -3: {
                AnalyticsTracker.getInstance()
                        .trackChargeFailed(AvoTracker.ChargeFailure.CONNECTION_ISSUE);
                break;
            }
            case -2:
            case 4:
            case 8: {
                AnalyticsTracker.getInstance()
                        .trackChargeFailed(AvoTracker.ChargeFailure.ITEM_ISSUE);
                break;
            }
            case -1:
            case 2: {
                AnalyticsTracker.getInstance()
                        .trackChargeFailed(AvoTracker.ChargeFailure.CONNECTION_ISSUE);
                break;
            }
            case 0: {
                // Every purchase in the batch repeats the whole sequence: saving, upload,
                // view-model flag, ThanksForSubscribing.launch and the listener call. Two
                // purchases therefore run it twice.
                if (purchases != null) {
                    for (final Purchase purchase : purchases) {
                        final PurchaseInfo purchaseJson = new Gson()
                                .fromJson(purchase.getOriginalJson(), PurchaseInfo.class);

                        AppSettings.getInstance().getPreferences().edit()
                                .putString("sa_pro_purchase_tooken", purchaseJson.getPurchaseToken())
                                .putString("sa_pro_subscription_sku", this.selectedSku)
                                .apply();

                        if (AppSettings.getInstance().isLoggedIn()) {
                            ServiceLocator.getInstance().getSubscriptionApi().updateSubscription(this.activity, purchaseJson.getPurchaseToken(), this.selectedSku);
                        }
                        // The view model is scoped to the activity, so everything reading
                        // SubscriptionViewModel from that activity sees the true value.
                        if (this.activity instanceof FragmentActivity) {
                            SubscriptionViewModel viewModel = new ViewModelProvider((FragmentActivity) this.activity).get(SubscriptionViewModel.class);
                            viewModel.getPurchaseResult().setValue(true);
                        }
                        ThanksForSubscribing.launch(this.activity);

                        if (this.listener != null) {
                            this.listener.onPurchaseCompleted();
                        }
                    }
                }
                break;
            }
            case 1: {
                AnalyticsTracker.getInstance()
                        .trackChargeFailed(AvoTracker.ChargeFailure.USER_CANCELED);
                break;
            }
            case 3: {
                AnalyticsTracker.getInstance()
                        .trackChargeFailed(AvoTracker.ChargeFailure.BILLING_ISSUE);
                break;
            }
            case 5:
            case 6: {
                AnalyticsTracker.getInstance().trackChargeFailed(AvoTracker.ChargeFailure.ERROR);
                break;
            }
            case 7: {
                AnalyticsTracker.getInstance()
                        .trackChargeFailed(AvoTracker.ChargeFailure.ITEM_ISSUE);
                // On code 7 the token comes from a fresh owned-purchase query. When none is found,
                // the method returns without saving or navigating.
                String token = this.getToken();

                if (TextUtils.isEmpty(token)) {
                    return;
                }

                if (this.listener != null) {
                    this.listener.onPurchaseCompleted();
                }

                SharedPreferences sharedPreferences = AppSettings.getInstance().getPreferences();
                sharedPreferences.edit().putString("sa_pro_purchase_tooken", token).apply();
                sharedPreferences.edit().putString("sa_pro_subscription_sku", this.selectedSku).apply();

                Intent intent = new Intent(this.activity.getApplicationContext(), LoginActivity.class);
                intent.setAction("sa_action_registration");

                // The event is posted before the login screen opens. SubscriptionPresenter shows a
                // toast for it while it is registered on the bus.
                EventBusProvider.getInstance().post(new SubscriptionNotRestoredEvent("Error code 7"));
                this.activity.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Re-queries owned subscriptions and picks a product id. With two or more purchases it returns
     * the annual id if any purchase includes it. With exactly one it returns that purchase's first
     * id. Otherwise it returns selectedSku. Example: owning monthly and annual gives the annual
     * id, owning only monthly gives the monthly id, and two purchases without the annual id fall
     * back to selectedSku.
     */
    @Override
    public String getSelectedSku() {
        Purchase.PurchasesResult queryResults = this.billingClient.queryPurchases("subs");
        this.purchases.clear();
        if (queryResults.getPurchasesList() != null) {
            this.purchases = new ArrayList<Purchase>(queryResults.getPurchasesList());
        }
        if (this.purchases.size() > 1) {
            for (final Purchase purchase : this.purchases) {
                if (purchase.getSkus().contains("annual_v5_99.00")) {
                    return "annual_v5_99.00";
                }
            }
        } else {
            // The loop returns on its first pass with the single purchase's first id, and is
            // skipped when there are no purchases.
            for (final Purchase purchase2 : this.purchases) {
                return purchase2.getSkus().get(0);
            }
        }
        return this.selectedSku;
    }

    @Override
    public boolean isSubscriptionSupported() {
        // Needs both a ready connection and subscription feature support, so it is false before
        // setup finishes.
        return this.billingClient.isReady() && this.billingClient.isFeatureSupported("subscriptions").getResponseCode() == 0;
    }

    @Override
    public void setListener(SubscriptionStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
        // connection is set up: load the SKU details and the owned purchases
        if (billingResult.getResponseCode() == 0 && this.billingClient.isFeatureSupported("subscriptions").getResponseCode() == 0) {
            querySkuDetails();
            queryPurchases();
        }
    }

    @Override
    public boolean isRestorable() {
        return true;
    }

    @Override
    public void onBillingServiceDisconnected() {}

    /**
     * Re-queries owned subscriptions and returns the first purchase's token, or an empty string
     * when none is owned.
     */
    @Override
    public String getToken() {
        Purchase.PurchasesResult queryResults = this.billingClient.queryPurchases("subs");
        this.purchases.clear();
        if (queryResults.getPurchasesList() != null) {
            this.purchases = new ArrayList<Purchase>(queryResults.getPurchasesList());
        }
        for (final Purchase purchase : this.purchases) {
            return purchase.getPurchaseToken();
        }
        return "";
    }

    /**
     * Maps "yearly" or "monthly" to its product id and parses the cached details' raw JSON into
     * this package's SkuDetails type. It then returns that type's price. Any other name, or
     * details that are not loaded, give an empty string. A null name throws NullPointerException,
     * as any String switch does.
     */
    @Override
    public String getPrice(String selectedSku) {
        Gson gson = new Gson();
        SkuDetails skuDetails;
        com.server.auditor.ssh.client.subscription.SkuDetails priceInfo = null;
        switch (selectedSku) {
            case "yearly": {
                skuDetails = this.skuDetailsMap.get("annual_v5_99.00");
                if (skuDetails != null) {
                    priceInfo = gson.fromJson(skuDetails.getOriginalJson(), com.server.auditor.ssh.client.subscription.SkuDetails.class);
                    break;
                }
                break;
            }
            case "monthly": {
                skuDetails = this.skuDetailsMap.get("monthly_v5_9.99");
                if (skuDetails != null) {
                    priceInfo = gson.fromJson(skuDetails.getOriginalJson(), com.server.auditor.ssh.client.subscription.SkuDetails.class);
                    break;
                }
                break;
            }
        }
        if (priceInfo != null) {
            return priceInfo.getPrice();
        }
        return "";
    }

    /**
     * Does nothing unless the client is ready. selectedSku is set before the details lookup, so it
     * changes even when the details are missing and no flow opens. The outcome arrives in
     * onPurchasesUpdated.
     */
    @Override
    public void launchPurchaseFlow(String selectedSku) {
        if (this.billingClient.isReady()) {
            switch (selectedSku) {
                case "yearly": {
                    this.selectedSku = "annual_v5_99.00";
                    final SkuDetails skuDetailsYear = this.skuDetailsMap.get("annual_v5_99.00");
                    if (skuDetailsYear != null) {
                        final com.android.billingclient.api.BillingFlowParams purchaseYearParams = com.android.billingclient.api.BillingFlowParams.newBuilder().setSkuDetails(skuDetailsYear).build();
                        this.billingClient.launchBillingFlow(this.activity, purchaseYearParams);
                    }
                    break;
                }
                case "monthly": {
                    this.selectedSku = "monthly_v5_9.99";
                    final SkuDetails skuDetailsMonth = this.skuDetailsMap.get("monthly_v5_9.99");
                    if (skuDetailsMonth != null) {
                        final com.android.billingclient.api.BillingFlowParams purchaseMonthParams = com.android.billingclient.api.BillingFlowParams.newBuilder().setSkuDetails(skuDetailsMonth).build();
                        this.billingClient.launchBillingFlow(this.activity, purchaseMonthParams);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean isInitialized() {
        return this.billingClient.isReady();
    }

    @Override
    public BillingPrice getPriceDetails(String selectedSku) {
        SkuDetails skuDetails = null;
        switch (selectedSku) {
            case "yearly": {
                skuDetails = this.skuDetailsMap.get("annual_v5_99.00");
                break;
            }
            case "monthly": {
                skuDetails = this.skuDetailsMap.get("monthly_v5_9.99");
                break;
            }
        }
        if (skuDetails != null) {
            // Dividing micros by a float literal gives a float, which is then widened to double.
            // So 99,000,000 micros becomes 99.0, while 9,990,000 micros gives about 9.989999771
            // because of float rounding.
            return new BillingPrice(skuDetails.getPriceCurrencyCode(), skuDetails.getPriceAmountMicros() / 1000000.0f, skuDetails.getPrice());
        }

        return new BillingPrice("USD", 59.880001068115234, "");
    }

    @Override
    public void onDestroy() {}
}
