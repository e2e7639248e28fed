package com.server.auditor.ssh.client.subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.synchronization.SubscriptionNotRestoredEvent;
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent;
import com.server.auditor.ssh.client.utils.AsyncOnlineCheckerKt;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;

import org.greenrobot.eventbus.Subscribe;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import kotlin.Unit;

public class SubscriptionPresenter {
    private final Activity activity;
    private final SubscriptionManager subscriptionManager;

    public SubscriptionPresenter(Activity activity) {
        this.subscriptionManager = SubscriptionServiceFactory.createManager(activity);
        this.activity = activity;
    }

    private void handleSubscriptionPurchase(String purchaseToken, String selectedSku) {

        if (AppSettings.getInstance().isLoggedIn()) {
            ServiceLocator.getInstance().getSubscriptionApi().updateSubscription(this.activity, purchaseToken, selectedSku);
        } else {
            if (this.activity instanceof FragmentActivity) {
                SubscriptionViewModel viewModel = new ViewModelProvider((FragmentActivity) this.activity).get(SubscriptionViewModel.class);
                viewModel.getPurchaseResult().p(true);
            }

            AppSettings
                    .getInstance()
                    .getPreferences()
                    .edit()
                    .putString("sa_pro_purchase_tooken", purchaseToken)
                    .putString("sa_pro_subscription_sku", selectedSku)
                    .apply();

            Intent intent = new Intent(this.activity, LoginActivity.class);
            intent.setAction("sa_action_registration");
            activity.startActivity(intent);
        }
    }

    private void purchaseMonthly() {
        AsyncOnlineCheckerKt.checkOnline(new MonthlyCallback(this));
    }

    private void purchaseYearly() {
        AsyncOnlineCheckerKt.checkOnline(new YearlyCallback(this));
    }

    private void purchaseSku(String selectedSku) {
        switch (selectedSku) {
            case "monthly":
                this.purchaseMonthly();
                break;
            case "yearly":
                this.purchaseYearly();
                break;
        }
    }

    private void resumeSubscription() {
        if (subscriptionManager.isInitialized() && !TextUtils.isEmpty(subscriptionManager.getToken()) &&
                !TextUtils.isEmpty(subscriptionManager.getSelectedSku())) {
            handleSubscriptionPurchase(subscriptionManager.getToken(), subscriptionManager.getSelectedSku());
        } else if (subscriptionManager.isInitialized() && TextUtils.isEmpty(subscriptionManager.getToken())) {
            purchaseSku("yearly");
        }
    }

    private boolean isSubscriptionAvailable() {
        return subscriptionManager.isRestorable() && subscriptionManager.isSubscriptionSupported();
    }

    private Unit handleMonthlyResult(Boolean isNetworkAvailable) {
        if (isNetworkAvailable) {
            subscriptionManager.launchPurchaseFlow("monthly");
        } else {
            this.showToast(this.activity.getString(R.string.toast_internet_available));
        }
        return null;
    }

    private Unit handleYearlyResult(Boolean isNetworkAvailable) {
        if (isNetworkAvailable) {
            subscriptionManager.launchPurchaseFlow("yearly");
        } else {
            this.showToast(this.activity.getString(R.string.toast_internet_available));
        }
        return null;
    }

    private void showToast(String text) {
        Toast.makeText(this.activity, text, Toast.LENGTH_LONG).show();
    }

    public BillingPrice getPriceDetails(String selectedSku) {
        return this.subscriptionManager.getPriceDetails(selectedSku);
    }

    public String getPrice(String selectedSku) {
        return this.subscriptionManager.getPrice(selectedSku);
    }

    public String getFormattedPrice(String selectedSku) {
        BillingPrice billingPrice = this.getPriceDetails(selectedSku);
        Currency currency = Currency.getInstance(billingPrice.getCurrencyCode());

        DecimalFormatSymbols symbols;
        Locale systemLocale;

        if (Build.VERSION.SDK_INT >= 24) {
            systemLocale = Locale.getDefault(Locale.Category.FORMAT);
        } else {
            systemLocale = Locale.ENGLISH;
        }

        String symbol = currency.getSymbol(systemLocale);

        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.ENGLISH);
        format.setCurrency(currency);
        symbols = ((DecimalFormat)format).getDecimalFormatSymbols();
        symbols.setCurrencySymbol("");
        ((DecimalFormat)format).setDecimalFormatSymbols(symbols);

        String price = format.format(billingPrice.getPrice()).trim();

        return symbol + price;
    }

    public String getSelectedSku() {
        return this.subscriptionManager.getSelectedSku();
    }

    public String getSavingsText(String monthlyPrice, String yearlyPrice) {
        String pattern = "\\d+";
        monthlyPrice = monthlyPrice.replaceAll("\\D+", "");
        yearlyPrice = yearlyPrice.replaceAll("\\D+", "");

        String basePrice = "";

        if (monthlyPrice.matches(pattern) && yearlyPrice.matches(pattern)) {
            Double yearlyMonthlyPrice = Double.valueOf(monthlyPrice);
            Double yearlyPriceDouble = Double.valueOf(yearlyPrice);
            Double percent = (yearlyPriceDouble / (yearlyMonthlyPrice * Double.valueOf(12))) * 100;
            basePrice = String.valueOf(Double.valueOf(100 - percent).intValue());
            return String.format("SAVE %s%%", basePrice);
        } else {
            return String.format("SAVE %s%%", basePrice);
        }
    }

    public String getToken() {
        return this.subscriptionManager.getToken();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        subscriptionManager.handleActivityResult(requestCode, resultCode, data);
    }

    public boolean isInitialized() {
        return subscriptionManager != null && subscriptionManager.isInitialized();
    }

    @Subscribe
    public void onSubscriptionNotUpdated(SubscriptionNotRestoredEvent event) {
        Toast.makeText(this.activity, R.string.error_restore_subscription, Toast.LENGTH_LONG).show();
    }

    public void destroy() {
        this.subscriptionManager.onDestroy();
    }

    public void registerListener(SubscriptionUpdateListener listener) {
        EventBusProvider.getInstance().register(listener);
        EventBusProvider.getInstance().register(this);
    }

    public void onSubscribeClicked() {
        Intent intent;
        AlertDialog.Builder builder;
        if (this.isSubscriptionAvailable()) {
            if (!TextUtils.isEmpty(this.subscriptionManager.getToken()) && !TextUtils.isEmpty(this.subscriptionManager.getSelectedSku())) {
                resumeSubscription();
            }
        } else {
            intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://www.vendor.example/subscription"));
            if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
                this.activity.startActivity(intent);
            } else {
                builder = new AlertDialog.Builder(this.activity);
                builder.setTitle(R.string.message_could_not_open_browser)
                        .setMessage("https://www.vendor.example/subscription")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    public void onSubscriptionSelected(String selectedSku) {
        Intent intent;
        AlertDialog.Builder builder;
        switch (selectedSku) {
            case "yearly":
                AnalyticsTracker.getInstance()
                        .trackBillingPeriodSelected(AvoTracker.BillingPeriod.YEARLY);
                break;
            case "monthly":
                AnalyticsTracker.getInstance()
                        .trackBillingPeriodSelected(AvoTracker.BillingPeriod.MONTHLY);
                break;
        }
        if (this.isSubscriptionAvailable()) {
            if (!TextUtils.isEmpty(this.subscriptionManager.getToken()) && !TextUtils.isEmpty(this.subscriptionManager.getSelectedSku())) {
                resumeSubscription();
            } else {
                purchaseSku(selectedSku);
            }
        } else {
            intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://www.vendor.example/subscription"));
            if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
                this.activity.startActivity(intent);
            } else {
                builder = new AlertDialog.Builder(this.activity);
                builder.setTitle(R.string.message_could_not_open_browser)
                        .setMessage("https://www.vendor.example/subscription")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    public void setListener(SubscriptionStateListener listener) {
        this.subscriptionManager.setListener(listener);
    }

    public void unregisterListener(SubscriptionUpdateListener listener) {
        EventBusProvider.getInstance().unregister(listener);
        EventBusProvider.getInstance().unregister(this);
    }

    public Unit onMonthlyResult(Boolean isNetworkAvailable) {
        Unit result = this.handleMonthlyResult(isNetworkAvailable);
        return result;
    }

    public Unit onYearlyResult(Boolean isNetworkAvailable) {
        Unit result = this.handleYearlyResult(isNetworkAvailable);
        return result;
    }

    public interface SubscriptionUpdateListener {
        @Subscribe
        void onSubscriptionUpdated(SubscriptionRestoredEvent event);
    }
}
