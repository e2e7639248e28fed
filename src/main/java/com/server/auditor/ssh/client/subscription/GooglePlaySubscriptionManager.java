package com.server.auditor.ssh.client.subscription;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.c;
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

public class GooglePlaySubscriptionManager implements com.android.billingclient.api.g, c, SubscriptionManager {
    private SubscriptionStateListener listener;
    private final com.android.billingclient.api.a billingClient;
    private final Map<String, SkuDetails> skuDetailsMap;
    private final Activity activity;
    private List<Purchase> purchases;
    private String selectedSku;

    GooglePlaySubscriptionManager(Activity activity) {
        super();
        this.skuDetailsMap = new HashMap<String, SkuDetails>();
        this.purchases = new ArrayList<Purchase>();
        this.selectedSku = "annual_v5_99.00";
        this.activity = activity;

        // build the billing client and start connecting to the service
        this.billingClient = com.android.billingclient.api.a
                .d(this.activity)
                .c(this)
                .b()
                .a();
        this.billingClient.g(this);
    }

    private void querySkuDetails() {
        List<String> skus = new ArrayList<String>();
        skus.add("monthly_v5_9.99");
        skus.add("annual_v5_99.00");

        com.android.billingclient.api.h.a skuDetailsParams = com.android.billingclient.api.h.c();
        skuDetailsParams.b(skus).c("subs");

        this.billingClient.f(
                skuDetailsParams.a(),
                (billingResult, skuDetailsList) -> this.onSkuDetailsResponse(billingResult, skuDetailsList)
        );
    }

    private void onSkuDetailsResponse(com.android.billingclient.api.e billingResult,
                                      List skuDetailsList) {

        if (skuDetailsList == null) {
            return;
        }

        if (billingResult.a() == 0) {
            this.skuDetailsMap.clear();
            for (SkuDetails sku : (List<SkuDetails>) skuDetailsList) {
                this.skuDetailsMap.put(sku.e(), sku);
            }
            if (this.listener != null) {
                this.listener.onSkuDetailsLoaded();
            }
        }
    }

    private void queryPurchases() {
        Purchase.a queryResult = this.billingClient.e("subs");
        this.purchases.clear();
        if (queryResult.a() != null) {
            this.purchases = new ArrayList<>(queryResult.a());
        }
    }

    @Override
    public void a(com.android.billingclient.api.e billingResult, List<Purchase> purchases) {
        switch (billingResult.a()) {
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
                if (purchases != null) {
                    for (final Purchase purchase : purchases) {
                        final PurchaseInfo purchaseJson = new Gson()
                                .fromJson(purchase.a(), PurchaseInfo.class);

                        AppSettings.getInstance().getPreferences().edit()
                                .putString("sa_pro_purchase_tooken", purchaseJson.getPurchaseToken())
                                .putString("sa_pro_subscription_sku", this.selectedSku)
                                .apply();

                        if (AppSettings.getInstance().isLoggedIn()) {
                            ServiceLocator.getInstance().getSubscriptionApi().updateSubscription(this.activity, purchaseJson.getPurchaseToken(), this.selectedSku);
                        }
                        if (this.activity instanceof FragmentActivity) {
                            SubscriptionViewModel viewModel = new ViewModelProvider((FragmentActivity) this.activity).get(SubscriptionViewModel.class);
                            viewModel.getPurchaseResult().p(true);
                        }
                        ThanksForSubscribing.start(this.activity);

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

                EventBusProvider.getInstance().post(new SubscriptionNotRestoredEvent("Error code 7"));
                this.activity.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public String getSelectedSku() {
        Purchase.a queryResults = this.billingClient.e("subs");
        this.purchases.clear();
        if (queryResults.a() != null) {
            this.purchases = new ArrayList<Purchase>(queryResults.a());
        }
        if (this.purchases.size() > 1) {
            for (final Purchase purchase : this.purchases) {
                if (purchase.d().equals("annual_v5_99.00")) {
                    return purchase.d();
                }
            }
        } else {
            for (final Purchase purchase2 : this.purchases) {
                return purchase2.d();
            }
        }
        return this.selectedSku;
    }

    @Override
    public boolean isSubscriptionSupported() {
        return this.billingClient.b() && this.billingClient.a("subscriptions").a() == 0;
    }

    @Override
    public void setListener(SubscriptionStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void g(com.android.billingclient.api.e billingResult) {
        // connection is set up: load the SKU details and the owned purchases
        if (billingResult.a() == 0 && this.billingClient.a("subscriptions").a() == 0) {
            querySkuDetails();
            queryPurchases();
        }
    }

    @Override
    public boolean isRestorable() {
        return true;
    }

    @Override
    public void k() {}

    @Override
    public String getToken() {
        Purchase.a queryResults = this.billingClient.e("subs");
        this.purchases.clear();
        if (queryResults.a() != null) {
            this.purchases = new ArrayList<Purchase>(queryResults.a());
        }
        for (final Purchase purchase : this.purchases) {
            return purchase.b();
        }
        return "";
    }

    @Override
    public String getPrice(String selectedSku) {
        Gson gson = new Gson();
        SkuDetails skuDetails;
        PriceInfo priceInfo = null;
        switch (selectedSku) {
            case "yearly": {
                skuDetails = this.skuDetailsMap.get("annual_v5_99.00");
                if (skuDetails != null) {
                    priceInfo = gson.fromJson(skuDetails.a(), PriceInfo.class);
                    break;
                }
                break;
            }
            case "monthly": {
                skuDetails = this.skuDetailsMap.get("monthly_v5_9.99");
                if (skuDetails != null) {
                    priceInfo = gson.fromJson(skuDetails.a(), PriceInfo.class);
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

    @Override
    public void launchPurchaseFlow(String selectedSku) {
        if (this.billingClient.b()) {
            switch (selectedSku) {
                case "yearly": {
                    this.selectedSku = "annual_v5_99.00";
                    final SkuDetails skuDetailsYear = this.skuDetailsMap.get("annual_v5_99.00");
                    if (skuDetailsYear != null) {
                        final com.android.billingclient.api.d purchaseYearParams = com.android.billingclient.api.d.e().b(skuDetailsYear).a();
                        this.billingClient.c(this.activity, purchaseYearParams);
                    }
                    break;
                }
                case "monthly": {
                    this.selectedSku = "monthly_v5_9.99";
                    final SkuDetails skuDetailsMonth = this.skuDetailsMap.get("monthly_v5_9.99");
                    if (skuDetailsMonth != null) {
                        final com.android.billingclient.api.d purchaseMonthParams = com.android.billingclient.api.d.e().b(skuDetailsMonth).a();
                        this.billingClient.c(this.activity, purchaseMonthParams);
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
        return this.billingClient.b();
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
            return new BillingPrice(skuDetails.d(), skuDetails.c() / 1000000.0f, skuDetails.b());
        }

        return new BillingPrice("USD", 59.880001068115234, "");
    }

    @Override
    public void onDestroy() {}
}
