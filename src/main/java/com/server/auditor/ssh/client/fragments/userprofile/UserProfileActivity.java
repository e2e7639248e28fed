/*
 * Shows the user profile screen and connects it to subscription handling. onCreate applies the
 * theme, gets the profile and subscription view models, creates a SubscriptionPresenter with this
 * activity as its listener, places UserProfileFragment and sets up the toolbar. Presenter
 * callbacks flow into the view models: a finished purchase sets the purchase result, and loaded
 * SKU details publish the presenter and reload account data. Restored subscriptions arrive through
 * an EventBus subscriber method and are shown by the fragment.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.TrialNavigator;
import com.server.auditor.ssh.client.subscription.SubscriptionPresenter;
import com.server.auditor.ssh.client.subscription.SubscriptionStateListener;
import com.server.auditor.ssh.client.subscription.SubscriptionViewModel;
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ToolbarUtils;

import org.greenrobot.eventbus.Subscribe;

public class UserProfileActivity extends BaseUserProfileActivity implements SubscriptionStateListener, SubscriptionPresenter.SubscriptionUpdateListener {
    private SubscriptionViewModel keyViewModel;
    private SubscriptionPresenter publicKeyManager;
    UserProfileFragment userProfileFragment;
    private UserProfileViewModel userProfileViewModel;

    private void updateSyncProgress() {
        // Copies the stored sync_in_progress flag, false when absent, into the shared LiveData so
        // observers start with the current state; setValue needs the main thread, which onCreate
        // runs on.
        AppSettings.getInstance().getSyncInProgressLiveData().setValue(AppSettings.getInstance().getPreferences().getBoolean("sync_in_progress", false));
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Reads the fragment's title, so showUserProfileFragment must run first or
        // userProfileFragment would still be null.
        toolbar.setTitle(this.userProfileFragment.getTitleResId());
        toolbar.setNavigationIcon(R.drawable.arrow_left_float_light);
        setSupportActionBar(toolbar);
        ToolbarUtils.tintToolbar(toolbar, ThemeUtils.resolveThemeColor(this, R.attr.toolbarElementColor));
    }

    private void showUserProfileFragment() {
        this.userProfileFragment = new UserProfileFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, this.userProfileFragment).commit();
    }

    @Override
    public void onPurchaseCompleted() {
        this.keyViewModel.getPurchaseResult().setValue(Boolean.TRUE);
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only this request code reaches the presenter, and only with result data, so a null
        // intent is dropped.
        if (i == 32459) {
            SubscriptionPresenter subscriptionPresenter = this.publicKeyManager;
            if (subscriptionPresenter != null && intent != null) {
                subscriptionPresenter.handleActivityResult(i, i2, intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The theme is applied before super.onCreate so that it is in effect when the layout is
        // inflated.
        ThemeUtils.applyTheme(this, AppSettings.getInstance().getColorTheme());
        super.onCreate(bundle);
        // Both providers use the Hilt-wrapped factory from the base class.
        this.userProfileViewModel = new ViewModelProvider(this).get(UserProfileViewModel.class);
        this.keyViewModel = new ViewModelProvider(this).get(SubscriptionViewModel.class);
        SubscriptionPresenter subscriptionPresenter = new SubscriptionPresenter(this);
        this.publicKeyManager = subscriptionPresenter;
        subscriptionPresenter.setListener(this);
        setContentView(R.layout.user_profile_activity);
        showUserProfileFragment();
        setupToolbar();
        updateSyncProgress();
    }

    @Override
    protected void onDestroy() {
        SubscriptionPresenter subscriptionPresenter = this.publicKeyManager;
        if (subscriptionPresenter != null) {
            subscriptionPresenter.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrialNavigator.showExpiredSubscriptionScreenIfNeeded(this, AppSettings.getInstance().getInsensitiveKeyValueRepository());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Uses the presenter without a null check, relying on onCreate having created it, and is
        // paired with unregisterListener in onStop.
        this.publicKeyManager.registerListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.publicKeyManager.unregisterListener(this);
    }

    @Override
    @Subscribe
    public void onSubscriptionUpdated(SubscriptionRestoredEvent subscriptionRestoredEvent) {
        // Records the promo flag as shown before the fragment shows the restored message, and
        // apply writes it in the background.
        AppSettings.getInstance().getPreferences().edit().putBoolean("IS_TRIAL_PROMO_SHOWED", true).apply();
        this.userProfileFragment.showSubscriptionRestored();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onSkuDetailsLoaded() {
        // Publishes the presenter itself now that its SKU details are loaded, then asks the view
        // model to reload account data.
        this.userProfileViewModel.getSubscriptionLiveData().setValue(this.publicKeyManager);
        this.userProfileViewModel.reloadAccountData();
    }
}
