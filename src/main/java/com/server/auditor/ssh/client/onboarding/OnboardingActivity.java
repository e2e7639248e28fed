/*
 * Shows an upgrade screen for one locked feature, chosen by the static featureType that
 * startWithAction sets just before launching. onCreate binds the views and fills the feature's
 * title, description and image. checkTrialStatus then picks either the create-account layout or
 * the subscribe layout. initSubscriptionHelper wires a SubscriptionPresenter whose sku details
 * fill the two price buttons. Purchase completion, login results and a restored-subscription event
 * all close the screen, some with RESULT_OK. The presenter listener is registered in onStart and
 * removed in onStop, so onCreate must have created the presenter before onStart runs.
 */
package com.server.auditor.ssh.client.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.valmenex.terminal.utils.TerminalLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.interactor.AccountSession;
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.models.Account;
import com.server.auditor.ssh.client.models.FreePlanState;
import com.server.auditor.ssh.client.models.PeriodicAccountState;
import com.server.auditor.ssh.client.models.TrialState;
import com.server.auditor.ssh.client.navigation.TermiusPremiumFeaturesListActivity;
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.subscription.SubscriptionPresenter;
import com.server.auditor.ssh.client.subscription.SubscriptionStateListener;
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent;
import com.server.auditor.ssh.client.utils.ToolbarUtils;
import com.server.auditor.ssh.client.utils.SnackbarFactory;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;

import org.greenrobot.eventbus.Subscribe;

public class OnboardingActivity extends TransparentStatusBarActivity
        implements SubscriptionPresenter.SubscriptionUpdateListener, SubscriptionStateListener {

    /**
     * Static, so one value is shared by every instance. startWithAction writes it before firing
     * the intent. setupFeatureContent reads it, and the login intents forward it as the
     * "future_type" extra. A later launch overwrites it for any instance still alive.
     */
    public static int featureType;

    private MaterialButton monthlySubscriptionButton;
    private MaterialButton yearlySubscriptionButton;
    private MaterialButton restoreSubscriptionButton;
    private TextView saveTitle;
    private ConstraintLayout createAccountLayout;
    private ConstraintLayout subscribeLayout;
    private FrameLayout featureInfoContainer;

    /**
     * Created in onCreate. Most methods null-check it, but onStart and onStop dereference it
     * directly, so they depend on onCreate having run first.
     */
    private SubscriptionPresenter subscriptionHelper;
    /**
     * Set only by a matching case in setupFeatureContent. It stays null for a featureType with no
     * case, and that null is what onFullFeaturesClick would pass on.
     */
    private AvoTracker.ChoosePlanSource analyticsScreen;

    // Plan value returned for a sku that matches no known plan
    private String unknownPlan = "old";

    /**
     * Runs before setContentView, so the orientation request is made before the layout is built;
     * devices whose resource flag is false keep free rotation.
     */
    private void applyOrientation() {
        if (this.getResources().getBoolean(R.bool.portrait_only))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Handles both plan buttons. A purchase starts only when the presenter is initialized, holds
     * no token, and reports a non-empty price. Example: token "" and price "$9.99" leads to
     * onSubscriptionSelected("monthly"). If a token already exists, a snackbar is shown and the
     * buttons are swapped for the restore button. In any other case the click does nothing.
     */
    private void onSubscriptionButtonClick(View view) {
        switch (view.getId()) {
            case R.id.monthly_subscription_button:
                if (subscriptionHelper != null && subscriptionHelper.isInitialized()) {
                    if (TextUtils.isEmpty(subscriptionHelper.getToken()) && !TextUtils.isEmpty(subscriptionHelper.getPrice("monthly"))) {
                        subscriptionHelper.onSubscriptionSelected("monthly");
                    } else if (!TextUtils.isEmpty(subscriptionHelper.getToken())) {
                        SnackbarFactory.makeSnackbar(this, subscribeLayout, R.string.subscription_purchased_already, 0).show();
                        showRestoreSubscriptionButton();
                    }
                }
                break;
            case R.id.yearly_subscription_button:
                if (subscriptionHelper != null && subscriptionHelper.isInitialized()) {
                    if (TextUtils.isEmpty(subscriptionHelper.getToken()) && !TextUtils.isEmpty(subscriptionHelper.getPrice("monthly"))) {
                        subscriptionHelper.onSubscriptionSelected("yearly");
                    } else if (!TextUtils.isEmpty(subscriptionHelper.getToken())) {
                        SnackbarFactory.makeSnackbar(this, subscribeLayout, R.string.subscription_purchased_already, 0).show();
                        showRestoreSubscriptionButton();
                    }
                }
                break;
        }
    }

    /**
     * Launches with no intent action; the type doubles as the request code.
     */
    public static void start(Activity activity, int type) {
        startWithAction(activity, null, type);
    }

    /**
     * The type is used twice: as the static featureType and as the request code, so the caller's
     * onActivityResult gets it back as requestCode. TextUtils.isEmpty treats null and "" alike, so
     * either one leaves the intent without an action.
     */
    public static void startWithAction(Activity activity, String action, int type) {
        Intent intent = new Intent(activity, OnboardingActivity.class);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        // Assigned before startActivityForResult so that the new instance's onCreate reads this
        // type.
        OnboardingActivity.featureType = type;
        activity.startActivityForResult(intent, type);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden buttons' space in the layout, so the restore
     * button appears without the layout shifting. Its click listener is attached each time this
     * runs.
     */
    private void showRestoreSubscriptionButton() {
        monthlySubscriptionButton.setVisibility(View.INVISIBLE);
        yearlySubscriptionButton.setVisibility(View.INVISIBLE);
        saveTitle.setVisibility(View.INVISIBLE);
        restoreSubscriptionButton.setVisibility(View.VISIBLE);
        restoreSubscriptionButton.setOnClickListener(this::onRestoreClick);
    }

    /**
     * Maps the presenter's selected sku to a plan name and acts on it. An empty token or sku shows
     * the no-subscription snackbar. A sku with no known plan starts the general subscribe flow. A
     * known sku re-selects its plan; for example "annual_v5_99.00" maps to "yearly", which calls
     * onSubscriptionSelected("yearly").
     */
    private void restoreSubscription() {
        if (subscriptionHelper != null && subscriptionHelper.isInitialized()) {
            String token = subscriptionHelper.getToken();
            String selectedSku = subscriptionHelper.getSelectedSku();
            String periodicity = mapSubscriptionPlan(selectedSku);

            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(selectedSku) || periodicity == null) {
                SnackbarFactory.makeSnackbar(this, subscribeLayout, R.string.no_subscription_found_snackbar, 0).show();
            } else {
                if (periodicity.equals(unknownPlan)) {
                    // No known plan for this sku: start the general subscribe flow
                    subscriptionHelper.onSubscribeClicked();
                } else {
                    subscriptionHelper.onSubscriptionSelected(periodicity);
                }
            }
        }
    }

    /**
     * The v5 wording is used only when the user is logged in and v5 is enabled; either condition
     * failing gives the standard text.
     */
    private void setDarkSyncDescription(TextView description) {
        if (AppSettings.getInstance().isLoggedIn() && AppSettings.getInstance().isV5Enabled()) {
            description.setText(getString(R.string.onboarding_dark_sync_description_v5));
        } else {
            description.setText(getString(R.string.onboarding_dark_sync_description));
        }
    }

    /**
     * Called by setupFeatureInfo right after it inflates the feature item into its container. It
     * fills the title, description, image and analytics source for the current featureType.
     */
    private void setupFeatureContent() {
        TextView titleTextView = (TextView) findViewById(R.id.onboarding_title);
        TextView descriptionTextView = (TextView) findViewById(R.id.onboarding_description);
        SimpleDraweeView image = (SimpleDraweeView) findViewById(R.id.onboarding_image);
        ImageView arrowImage = (ImageView) findViewById(R.id.right_arrow_icon);

        // Theme type 0 swaps in the blue arrow; every other theme keeps the drawable set in the
        // layout.
        if (AppSettings.getInstance().getThemeType() == 0) {
            arrowImage.setImageResource(R.drawable.ic_right_arrow_premium_feature_list_blue);
        }

        // Each known code sets four things: the analytics source, the title, the description and
        // the image. A code with no case leaves the views as inflated and analyticsScreen null.
        switch (featureType) {
            case 105:{
                analyticsScreen = AvoTracker.ChoosePlanSource.SYNCHRONIZATION_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_sync_title));
                // Unlike the other cases, the description here depends on login state; see
                // setDarkSyncDescription.
                setDarkSyncDescription(descriptionTextView);
                image.setActualImageResource(R.drawable.sync);
                break;
            }

            case 100:{
                analyticsScreen = AvoTracker.ChoosePlanSource.SNIPPETS_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_snippets_title));
                descriptionTextView.setText(getString(R.string.onboarding_snippets_description));
                image.setActualImageResource(R.drawable.snippets);
                break;
            }

            case 102:{
                analyticsScreen = AvoTracker.ChoosePlanSource.HOST_CHAINING_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_host_chaining_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_host_chaining_description));
                image.setActualImageResource(R.drawable.host_chaining);
                break;
            }

            case 106:{
                analyticsScreen = AvoTracker.ChoosePlanSource.FINGERPRINT_UNLOCK_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_fingerprint_unlock_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_fingerprint_unlock_description));
                image.setActualImageResource(R.drawable.fingerprint_unlock);
                break;
            }

            // Codes 108 and 114 share one case, so both show identical content and report the same
            // analytics source.
            case 108:
            case 114: {
                analyticsScreen = AvoTracker.ChoosePlanSource.AWS_DO_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_aws_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_aws_description));
                image.setActualImageResource(R.drawable.import_data);
                break;
            }

            case 107:{
                analyticsScreen = AvoTracker.ChoosePlanSource.ENVIRONMENT_VARIABLES_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_environment_variables_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_environment_variables_description));
                image.setActualImageResource(R.drawable.variables);
                break;
            }

            case 112: {
                analyticsScreen = AvoTracker.ChoosePlanSource.PATTERN_LOCK_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_pattern_lock_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_pattern_lock_description));
                image.setActualImageResource(R.drawable.pattern_lock);
                break;
            }

            case 111: {
                analyticsScreen = AvoTracker.ChoosePlanSource.TRY_PREMIUM_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_full_set_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_full_set_description));
                image.setActualImageResource(R.drawable.terminal_tools);
                break;
            }

            case 103: {
                analyticsScreen = AvoTracker.ChoosePlanSource.PROXIES_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_proxies_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_proxies_description));
                image.setActualImageResource(R.drawable.proxies);
                break;
            }

            case 118: {
                analyticsScreen = AvoTracker.ChoosePlanSource.FINGERPRINT_GESTURES_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_fingerprint_gestures_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_fingerprint_gestures_description));
                image.setActualImageResource(R.drawable.fingerprint_gestures);
                break;
            }

            case 101: {
                analyticsScreen = AvoTracker.ChoosePlanSource.AGENT_FORWARDING_SCREEN;
                titleTextView.setText(getString(R.string.onboarding_dark_agent_forwarding_title));
                descriptionTextView.setText(getString(R.string.onboarding_dark_agent_forwarding_description));
                image.setActualImageResource(R.drawable.agent_forwarding);
                 break;
             }

        }
    }

    /**
     * Only these two exact sku strings map to a plan. Any other sku returns unknownPlan, so the
     * method never returns null. Example: "monthly_v5_9.99" gives "monthly", while a sku with a
     * different price suffix gives "old".
     */
    private String mapSubscriptionPlan(String selectedSku) {
        switch (selectedSku) {
            case "monthly_v5_9.99":
                return "monthly";
            case "annual_v5_99.00":
                return "yearly";
        }
        return unknownPlan;
    }

    /**
     * The toolbar is optional in the layout. When an action bar exists, its up arrow is replaced
     * by a close icon and its title is cleared. Pressing it goes through onSupportNavigateUp to
     * onBackPressed.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ToolbarUtils.tintToolbar(toolbar, ThemeUtils.resolveThemeColor(this, R.attr.toolbarElementColor));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.close_white);
            actionBar.setTitle(null);
        }
    }

    /**
     * If the presenter is already initialized when it is constructed, prices are filled right away
     * instead of waiting for the listener's onSkuDetailsLoaded callback.
     */
    private void initSubscriptionHelper() {
        subscriptionHelper = new SubscriptionPresenter(this);
        subscriptionHelper.setListener(this);
        if (subscriptionHelper.isInitialized()) {
            onSkuDetailsLoaded();
        }
    }

    /**
     * Logged-out users always get the create-account layout. For logged-in users, the account
     * LiveData is observed with this activity as lifecycle owner, so updates stop when it is
     * destroyed. Trial, free-plan and expired periodic accounts see the subscribe layout. An
     * active periodic account is logged as an error and the screen closes. Any other value gets
     * the create-account layout.
     */
    private void checkTrialStatus() {
        if (AppSettings.getInstance().isLoggedIn()) {
            new UserAccountInteractorImpl(AppSettings.getInstance().getPreferences(),
                    AppSettings.getInstance().getKeyValueStorage(), AppSettings.getInstance(), new AccountSession.SessionListener() {
                @Override
                public void onRetry() {}
            }).observeAccount().observe(this, new Observer<Account>() {
                @Override
                public void onChanged(Account value) {
                    if (value instanceof TrialState) {
                        showSubscribeLayout();
                    }else if (value instanceof PeriodicAccountState) {
                        // Only a negative remaining time counts as expired. Example: -1 shows the
                        // subscribe layout, while 0 or more closes the screen.
                        if (((PeriodicAccountState) value).getRemainingTime() < 0L) {
                            showSubscribeLayout();
                        } else {
                            TerminalLog.ErrorReporter.logException(new IllegalStateException("It is not defined to show this screen for premium account."));
                            finish();
                        }
                    }else if (value instanceof FreePlanState) {
                        showSubscribeLayout();
                    } else {
                        showCreateAccountButton();
                    }
                }
            });
        } else {
            showCreateAccountButton();
        }
    }

    /**
     * Replaces the listener that setupFeatureInfo put on the same button. onCreateAccountClick
     * keeps this activity open, so it can receive the login result.
     */
    private void showCreateAccountButton() {
        createAccountLayout.setVisibility(View.VISIBLE);
        subscribeLayout.setVisibility(View.GONE);
        Button createAccountButton = (Button) findViewById(R.id.create_account_button);
        createAccountButton.setOnClickListener(this::onCreateAccountClick);
    }

    /**
     * The item is inflated with a null parent and attachToRoot false, then added to the container
     * explicitly. The content must be in place before setupFeatureContent looks up its views.
     */
    private void setupFeatureInfo() {
        featureInfoContainer = (FrameLayout) findViewById(R.id.onboarding_feature_info);

        LayoutInflater inflater = LayoutInflater.from(this);
        featureInfoContainer.addView(inflater.inflate(R.layout.onboarding_dark_fragment_feature_item, null, false));

        setupFeatureContent();

        RelativeLayout fullFeatureListButton = (RelativeLayout) findViewById(R.id.full_features_layout);

        // The features-list flag decides the target: the premium feature list, or the
        // trial-expired screen tagged with this screen's analytics source.
        if (AppSettings.getInstance().isFeaturesListEnabled()) {
            fullFeatureListButton.setOnClickListener(view -> TermiusPremiumFeaturesListActivity.start(view.getContext()));
        } else {
            fullFeatureListButton.setOnClickListener(this::onFullFeaturesClick);
        }

        Button createAccountButton = (Button) findViewById(R.id.create_account_button);
        // This listener finishes the activity at once; showCreateAccountButton later overrides it
        // when checkTrialStatus takes that branch.
        createAccountButton.setOnClickListener(this::onTrialCreateAccountClick);
    }

    /**
     * Only toggles visibility; the plan buttons get their click listeners in onSkuDetailsLoaded.
     */
    private void showSubscribeLayout() {
        createAccountLayout.setVisibility(View.GONE);
        subscribeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Request code 3 is the one onActivityResult handles for this login flow; the intent action
     * and the "future_type" extra pass the registration context to LoginActivity.
     */
    private void onCreateAccountClick(View view) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.setAction("sa_action_registration_for_trial");
        loginIntent.putExtra("future_type", featureType);
        startActivityForResult(loginIntent, 3);
    }

    private void onFullFeaturesClick(View view) {
        TermiusTrialExpiredActivity.Companion.start(view.getContext(), analyticsScreen);
    }

    /**
     * Same launch as onCreateAccountClick, but this activity sets RESULT_OK and finishes
     * immediately. It therefore no longer receives request 3's result itself.
     */
    private void onTrialCreateAccountClick(View view) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.setAction("sa_action_registration_for_trial");
        loginIntent.putExtra("future_type", featureType);
        startActivityForResult(loginIntent, 3);

        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onRestoreClick(View view) {
        restoreSubscription();
    }

    /**
     * Finishes without calling setResult, so the caller sees the default RESULT_CANCELED.
     */
    @Override
    public void onPurchaseCompleted() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (subscriptionHelper != null && subscriptionHelper.isInitialized()) {
            subscriptionHelper.handleActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case 3: {
                if (resultCode == Activity.RESULT_OK) {
                    AppSettings.getInstance().getPreferences().edit().putBoolean("key_3.0.0v_trial_gifted", true).apply();
                    finish();
                } else if (resultCode == 1 || resultCode == 3) {
                    if (resultCode == 3) {
                        AppSettings.getInstance().setTrialExpired(true);
                    }
                    finish();
                }
                break;
            }
            // For request 4, only codes 1 and 3 close the screen; other codes leave it open.
            case 4: {
                if (resultCode == 1 || resultCode == 3) {
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Adds nothing to the default behavior; the toolbar close button also reaches it through
     * onSupportNavigateUp.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyOrientation();
        setContentView(R.layout.activity_onboarding);
        setupToolbar();

        ImageView topIcon = (ImageView) findViewById(R.id.bottom_center_image);
        ImageView topIconImage = (ImageView) findViewById(R.id.bottom_center_image_icon);

        // Theme type 0 uses the dark device artwork for both image views; any other theme uses the
        // light one.
        if (AppSettings.getInstance().getThemeType() == 0) {
            topIcon.setImageResource(R.drawable.ic_updated_devices_dark);
            topIconImage.setImageResource(R.drawable.ic_updated_devices_dark);
        } else {
            topIcon.setImageResource(R.drawable.ic_updated_devices);
            topIconImage.setImageResource(R.drawable.ic_updated_devices);
        }

        createAccountLayout = (ConstraintLayout) findViewById(R.id.dark_create_account_layout);
        subscribeLayout = (ConstraintLayout) findViewById(R.id.dark_subscribe_layout);

        monthlySubscriptionButton = findViewById(R.id.monthly_subscription_button);
        yearlySubscriptionButton = findViewById(R.id.yearly_subscription_button);

        restoreSubscriptionButton = findViewById(R.id.restore_subscription_button);
        saveTitle = findViewById(R.id.save_title);

        setupFeatureInfo();
        checkTrialStatus();

        initSubscriptionHelper();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so presenter updates reach this activity only while
        // it is started.
        subscriptionHelper.registerListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        subscriptionHelper.unregisterListener(this);
    }

    @Subscribe
    @Override
    public void onSubscriptionUpdated(SubscriptionRestoredEvent model) {
        AppSettings.getInstance().getPreferences().edit().putBoolean("IS_TRIAL_PROMO_SHOWED", true).apply();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onSkuDetailsLoaded() {
        if (subscriptionHelper != null && !TextUtils.isEmpty(subscriptionHelper.getPrice("yearly"))) {
            String monthlyPrice = subscriptionHelper.getFormattedPrice("monthly");
            String yearlyPrice = subscriptionHelper.getFormattedPrice("yearly");

            // The presenter derives the savings text from the two formatted prices.
            saveTitle.setText(subscriptionHelper.getSavingsText(monthlyPrice, yearlyPrice));

            String perMonth = getString(R.string.premium_price_plan_button_per_month);
            String perYear = getString(R.string.premium_price_plan_button_per_year);

            SpannableStringBuilder monthlyBuilder = new SpannableStringBuilder();
            monthlyBuilder.append(monthlyPrice).append("\n");
            // Example: for "$9.99" the 16dp span covers characters 0 to 5. The 12dp span then runs
            // from 5 to the end, so it covers the newline plus the per-month text.
            monthlyBuilder.setSpan(new AbsoluteSizeSpan(16, true), 0, monthlyPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            monthlyBuilder.append(perMonth);
            monthlyBuilder.setSpan(new AbsoluteSizeSpan(12, true), monthlyPrice.length(), monthlyBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            monthlySubscriptionButton.setText(monthlyBuilder, TextView.BufferType.SPANNABLE);

            SpannableStringBuilder yearlyBuilder = new SpannableStringBuilder();
            yearlyBuilder.append(yearlyPrice).append("\n");
            yearlyBuilder.setSpan(new AbsoluteSizeSpan(16, true), 0, yearlyPrice.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            yearlyBuilder.append(perYear);
            yearlyBuilder.setSpan(new AbsoluteSizeSpan(12, true), yearlyPrice.length(), yearlyBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            yearlySubscriptionButton.setText(yearlyBuilder, TextView.BufferType.SPANNABLE);

        }
        yearlySubscriptionButton.setOnClickListener(view -> OnboardingActivity.this.onSubscriptionButtonClick(view));
        monthlySubscriptionButton.setOnClickListener(view -> OnboardingActivity.this.onSubscriptionButtonClick(view));
    }
}
