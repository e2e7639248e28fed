/*
 * Presents the premium features list with purchase buttons, or a create-account path for users who
 * are not logged in. onCreate reads an optional feature key from the launching intent, fills a
 * RecyclerView with header and feature rows laid out by GridColumnAdjuster, sets up the toolbar,
 * and creates a SubscriptionPresenter with this activity as its listener. Once prices are
 * available, onSkuDetailsLoaded formats the plan buttons and installs their click handlers; a plan
 * click starts a purchase through the presenter, and onPurchaseCompleted closes the screen.
 * Results from the login screen or the billing flow arrive in onActivityResult, where certain
 * result codes also close it.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.interactor.AccountSession;
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.subscription.SubscriptionPresenter;
import com.server.auditor.ssh.client.subscription.SubscriptionStateListener;
import com.server.auditor.ssh.client.ui.GridColumnAdjuster;
import com.server.auditor.ssh.client.models.TrialState;
import com.server.auditor.ssh.client.models.Account;
import com.server.auditor.ssh.client.utils.ToolbarUtils;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class TermiusPremiumFeaturesListActivity extends TransparentStatusBarActivity implements SubscriptionStateListener {
    /**
     * Created in initBilling during onCreate and kept until onDestroy, which clears its listener
     * and destroys it.
     */
    private SubscriptionPresenter billingManager;
    private Button createAccountButton;
    private RecyclerView featuresRecyclerView;
    private MaterialButton monthlyButton;
    private TextView oneSubscriptionText;
    private TextView saveTitle;
    private TextView subscribeNowTitle;
    private MaterialButton yearlyButton;
    /**
     * Filled once by buildFeatureItems and then handed to the adapter as its item list.
     */
    private List<FeatureListAdapter.FeatureItem> features = new ArrayList();
    /**
     * Detached and attached again on each configuration change so the layout uses that
     * configuration's column width.
     */
    private GridColumnAdjuster promoColumnHelper = new GridColumnAdjuster();
    private String selectedPlan;
    /**
     * Stays null unless the launching intent carried a nonzero request_feature_key; forwarded to
     * LoginActivity as future_type.
     */
    private Integer featureKey = null;

    /**
     * The title starts as the normal premium title; the account observer may later swap it for the
     * expired title.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ToolbarUtils.tintToolbar(toolbar, ThemeUtils.resolveThemeColor(this, R.attr.toolbarElementColor));
        }
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDefaultDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle(R.string.termius_premium_features_action_bar_title_1);
            // The interactor gets an empty retry callback, and only its account stream is used
            // here.
            new UserAccountInteractorImpl(AppSettings.getInstance().getPreferences(), AppSettings.getInstance().getSecureStorage(), AppSettings.getInstance(), new AccountSession.SessionListener() {
                @Override
                public void onRetry() {
                }
            }).observeAccount().observe(this, new Observer<Account>() {
                @Override
                public void onChanged(Account account) {
                    // An inactive trial switches the title to the expired one
                    if ((account instanceof TrialState) && !account.isProModeActive() && TermiusPremiumFeaturesListActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        supportActionBar.setTitle(R.string.termius_premium_features_action_bar_title_expired);
                    }
                }
            });
        }
    }

    /**
     * If the presenter is already initialized, prices are applied at once; otherwise
     * onSkuDetailsLoaded runs only when invoked through the listener interface. Until it runs, the
     * plan buttons have no click listeners at all.
     */
    private void initBilling() {
        SubscriptionPresenter subscriptionPresenter = new SubscriptionPresenter(this);
        this.billingManager = subscriptionPresenter;
        subscriptionPresenter.setListener(this);
        if (this.billingManager.isInitialized()) {
            onSkuDetailsLoaded();
        }
    }

    /**
     * Opens the screen without a feature key.
     */
    public static void start(Context context) {
        start(context, null);
    }

    /**
     * Request code 3 tags the login flow; its result comes back to onActivityResult, which closes
     * this screen for result codes 1 or 3.
     */
    private void onCreateAccountClicked(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setAction("sa_action_registration_for_trial");
        Integer num = this.featureKey;
        if (num != null) {
            intent.putExtra("future_type", num);
        }
        startActivityForResult(intent, 3);
    }

    /**
     * A plan click starts a purchase only when the presenter exists and is initialized, holds an
     * empty token, and has a nonempty price for that plan; any other case is ignored without
     * feedback. Ids other than the two plan buttons fall through with no effect.
     */
    private void onPlanClicked(View view) {
        int id = view.getId();
        if (id != R.id.monthly_subscription_button) {
            if (id == R.id.yearly_subscription_button) {
                SubscriptionPresenter subscriptionPresenter = this.billingManager;
                if (subscriptionPresenter != null && subscriptionPresenter.isInitialized() && TextUtils.isEmpty(this.billingManager.getToken()) && !TextUtils.isEmpty(this.billingManager.getPrice("yearly"))) {
                    this.selectedPlan = "yearly";
                    this.billingManager.onSubscriptionSelected("yearly");
                }
            }
        } else {
            SubscriptionPresenter subscriptionPresenter = this.billingManager;
            if (subscriptionPresenter != null && subscriptionPresenter.isInitialized() && TextUtils.isEmpty(this.billingManager.getToken()) && !TextUtils.isEmpty(this.billingManager.getPrice("monthly"))) {
                this.selectedPlan = "monthly";
                this.billingManager.onSubscriptionSelected("monthly");
            }
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * CLEAR_TOP reuses an existing instance in the task by clearing activities above it. A null
     * key adds no extra; since onCreate treats 0 as absent, passing 0 behaves the same as passing
     * null.
     */
    public static void start(Context context, Integer num) {
        Intent intent = new Intent(context, TermiusPremiumFeaturesListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (num != null) {
            intent.putExtra("request_feature_key", num);
        }
        context.startActivity(intent);
    }

    /**
     * Appends to the features list without clearing it, so it is meant to run once. With true the
     * list gets 19 rows in order: basic header, the basic features row, premium header, then 15
     * premium feature rows. False swaps only the two headers for their expired variants, and the
     * flag is also passed to every feature row.
     */
    private void buildFeatureItems(boolean z) {
        if (z) {
            this.features.add(FeatureListAdapter.FeatureItem.header(getString(R.string.termius_basic_features_header)));
        } else {
            this.features.add(FeatureListAdapter.FeatureItem.header(getString(R.string.termius_basic_features_header_expired)));
        }
        this.features.add(FeatureListAdapter.FeatureItem.basicFeatures());
        if (z) {
            this.features.add(FeatureListAdapter.FeatureItem.header(getString(R.string.termius_premium_features_header)));
        } else {
            this.features.add(FeatureListAdapter.FeatureItem.header(getString(R.string.termius_premium_features_header_expired)));
        }
        // The sync row takes the v5 subtitle only when the user is logged in and sync v5 is
        // enabled; any other combination gets the standard subtitle.
        if (AppSettings.getInstance().isLoggedIn() && AppSettings.getInstance().isSyncV5Enabled()) {
            this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_sync_title), getString(R.string.termius_premium_features_sync_subtitle_v5), z));
        } else {
            this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_sync_title), getString(R.string.termius_premium_features_sync_subtitle), z));
        }
        this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_sftp_title), getString(R.string.termius_premium_features_sftp_subtitle), z));
        this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_dns_discover_title), getString(R.string.termius_premium_features_dns_discover_subtitle), z));
        this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_proxy_title), getString(R.string.termius_premium_features_proxy_subtitle), z));
        this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_snippets_title), getString(R.string.termius_premium_features_snippets_subtitle), z));
        this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_tabs_title), getString(R.string.termius_premium_features_tabs_subtitle), z));
        this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_paste_pass_title), getString(R.string.termius_premium_features_paste_pass_subtitle), z));
        this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_autocomplete_title), getString(R.string.termius_premium_features_autocomplete_subtitle), z));
        this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_aws_import_title), getString(R.string.termius_premium_features_aws_import_subtitle), z));
        this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_ssh_agent_title), getString(R.string.termius_premium_features_ssh_agent_subtitle), z));
        this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_variables_title), getString(R.string.termius_premium_features_variables_subtitle), z));
        this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_jump_host_title), getString(R.string.termius_premium_features_jump_host_subtitle), z));
        this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_fingerprint_title), getString(R.string.termius_premium_features_fingerprint_subtitle), z));
        this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_lock_pattern_title), getString(R.string.termius_premium_features_lock_pattern_subtitle), z));
        this.features.add(FeatureListAdapter.FeatureItem.feature(getString(R.string.termius_premium_features_widget_title), getString(R.string.termius_premium_features_widget_subtitle), z));
    }

    /**
     * Listener callback; a finished purchase simply closes the screen.
     */
    @Override
    public void onPurchaseCompleted() {
        closeScreen();
    }

    /**
     * The presenter sees every result first, but only once initialized. Separately, result code 1
     * closes the screen, and code 3 also records that the trial started before closing; every
     * other code leaves the screen open.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        SubscriptionPresenter subscriptionPresenter = this.billingManager;
        if (subscriptionPresenter != null && subscriptionPresenter.isInitialized()) {
            this.billingManager.handleActivityResult(i, i2, intent);
        }
        if (i2 == 1 || i2 == 3) {
            if (i2 == 3) {
                AppSettings.getInstance().setTrialStarted(true);
            }
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The column width is read again from resources because dimensions can differ per
        // configuration.
        this.promoColumnHelper.detach();
        this.promoColumnHelper.attachWithColumnWidth(this, this.featuresRecyclerView, getResources().getDimensionPixelSize(R.dimen.termius_premium_features_promo_column_widdth));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.termius_premium_features_layout);
        // getIntExtra returns the default 0 when the extra is absent, so 0 is treated as no
        // feature key.
        int intExtra = getIntent().getIntExtra("request_feature_key", 0);
        if (intExtra != 0) {
            this.featureKey = Integer.valueOf(intExtra);
        }
        this.featuresRecyclerView = (RecyclerView) findViewById(R.id.features_recycler_view);
        this.yearlyButton = (MaterialButton) findViewById(R.id.yearly_subscription_button);
        this.monthlyButton = (MaterialButton) findViewById(R.id.monthly_subscription_button);
        this.saveTitle = (TextView) findViewById(R.id.save_title);
        ImageView imageView = (ImageView) findViewById(R.id.bottom_center_image);
        // Color scheme 0 selects the dark variant of the bottom image; any other value selects the
        // default one.
        if (AppSettings.getInstance().getColorScheme() == 0) {
            imageView.setImageResource(R.drawable.ic_updated_devices_dark);
        } else {
            imageView.setImageResource(R.drawable.ic_updated_devices);
        }
        // For logged-out users the plan buttons and savings text become INVISIBLE (4), keeping
        // their layout space, and the create-account button becomes VISIBLE (0). These three view
        // fields stay null for logged-in users.
        if (!AppSettings.getInstance().isLoggedIn()) {
            this.createAccountButton = (Button) findViewById(R.id.create_account_button);
            this.subscribeNowTitle = (TextView) findViewById(R.id.title_subscribe_now);
            this.oneSubscriptionText = (TextView) findViewById(R.id.one_subscription_text);
            this.monthlyButton.setVisibility(4);
            this.yearlyButton.setVisibility(4);
            this.saveTitle.setVisibility(4);
            this.createAccountButton.setVisibility(0);
            this.subscribeNowTitle.setText(getString(R.string.termius_try_now_title));
            this.oneSubscriptionText.setText(getString(R.string.access_all_features_trial));
            this.createAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    TermiusPremiumFeaturesListActivity.this.onCreateAccountClicked(view);
                }
            });
        }
        // The list is filled before the adapter is built from it, and the presenter is created
        // last, so an immediate onSkuDetailsLoaded inside initBilling finds every view already
        // bound.
        buildFeatureItems(true);
        FeatureListAdapter featureListAdapter = new FeatureListAdapter(this.features);
        this.featuresRecyclerView.setAdapter(featureListAdapter);
        this.promoColumnHelper.attachWithColumnWidth(this, this.featuresRecyclerView, getResources().getDimensionPixelSize(R.dimen.termius_premium_features_promo_column_widdth));
        setupToolbar();
        initBilling();
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before destroy, so this activity is unregistered from the
        // presenter first.
        this.promoColumnHelper.detach();
        this.billingManager.setListener(null);
        this.billingManager.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like back, and returning true marks the event handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onSkuDetailsLoaded() {
        // Button texts are rebuilt only when a yearly price exists, but the click listeners below
        // are set in every case; onPlanClicked re-checks the price, so a click with no price does
        // nothing.
        SubscriptionPresenter subscriptionPresenter = this.billingManager;
        if (subscriptionPresenter != null && !TextUtils.isEmpty(subscriptionPresenter.getPrice("yearly"))) {
            String price = this.billingManager.getPrice("monthly");
            String price2 = this.billingManager.getPrice("yearly");
            // The savings line is computed by the presenter from the monthly and yearly price
            // strings.
            this.saveTitle.setText(this.billingManager.getSavingsText(price, price2));
            String string = getString(R.string.premium_price_plan_button_per_month);
            String string2 = getString(R.string.premium_price_plan_button_per_year);
            // Worked example: a yearly price of 6 characters is followed by a newline; a 16dp span
            // covers 0 to 6, then the per-year label is appended and a 12dp span covers 6 to the
            // end, newline included. The true argument makes the sizes dp, and flag 18 is
            // SPAN_INCLUSIVE_INCLUSIVE.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append((CharSequence) price2).append((CharSequence) "\n");
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(16, true), 0, price2.length(), 18);
            spannableStringBuilder.append((CharSequence) string2);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(12, true), price2.length(), spannableStringBuilder.length(), 18);
            this.yearlyButton.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
            // The monthly button uses the same two-size layout, with the monthly price over the
            // per-month label.
            SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder();
            spannableStringBuilder2.append((CharSequence) price).append((CharSequence) "\n");
            spannableStringBuilder2.setSpan(new AbsoluteSizeSpan(16, true), 0, price.length(), 18);
            spannableStringBuilder2.append((CharSequence) string);
            spannableStringBuilder2.setSpan(new AbsoluteSizeSpan(12, true), price.length(), spannableStringBuilder2.length(), 18);
            this.monthlyButton.setText(spannableStringBuilder2, TextView.BufferType.SPANNABLE);
        }
        this.yearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TermiusPremiumFeaturesListActivity.this.onPlanClicked(view);
            }
        });
        this.monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TermiusPremiumFeaturesListActivity.this.onPlanClicked(view);
            }
        });
    }
}
