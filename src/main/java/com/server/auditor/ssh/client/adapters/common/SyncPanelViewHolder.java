/*
 * Builds and drives the account headers of a navigation drawer. The constructor inflates a profile
 * header, a promo header and a trial header into the NavigationView, next to the header it already
 * has, and hides all four. On each ON_RESUME it subscribes to the account LiveData from the
 * account interactor, and applyHeaderState picks which header to show from the runtime type of
 * each emitted account. Two more sources of data feed the headers: the sync flag from AppSettings,
 * which refreshes the "last sync" lines, and the trial-state LiveData from the navigation
 * controller, which sets the notification bell icons. The team trial mode, pushed in through
 * TeamTrialModeListener, is read only when the team trial subtitle is tapped.
 */
package com.server.auditor.ssh.client.adapters.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.interactor.AccountSession;
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.team.TeamTrialExpiresInviteMembersFragmentArgs.TeamTrialExpiresInviteMembersFragmentArgsBuilder;
import com.server.auditor.ssh.client.fragments.team.TeamTrialExpiresManagePlanFragmentArgs.TeamTrialExpiresManagePlanFragmentArgsBuilder;
import com.server.auditor.ssh.client.fragments.team.TeamTrialExpiresShareGroupFragmentArgs.TeamTrialExpiresShareGroupFragmentArgsBuilder;
import com.server.auditor.ssh.client.models.AccountInfo;
import com.server.auditor.ssh.client.models.Account;
import com.server.auditor.ssh.client.models.AnonymousAccount;
import com.server.auditor.ssh.client.models.ErrorState;
import com.server.auditor.ssh.client.models.ExpiredPremiumState;
import com.server.auditor.ssh.client.models.FreePlanState;
import com.server.auditor.ssh.client.models.FreeUserState;
import com.server.auditor.ssh.client.models.OtherPlanState;
import com.server.auditor.ssh.client.models.PeriodicAccountState;
import com.server.auditor.ssh.client.models.SyncState;
import com.server.auditor.ssh.client.models.TeamTrialState;
import com.server.auditor.ssh.client.models.TrialState;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.InAppMessageContainer;
import com.server.auditor.ssh.client.navigation.NavigationController;
import com.server.auditor.ssh.client.navigation.NotificationStatusViewModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity;
import com.server.auditor.ssh.client.navigation.TrialNavigator;
import com.server.auditor.ssh.client.presenters.SyncPanelViewHolderViewModel;
import com.server.auditor.ssh.client.presenters.TeamTrialModeListener;
import com.server.auditor.ssh.client.subscription.SubscriptionPresenter;
import com.server.auditor.ssh.client.utils.FeatureFlags;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker.ChoosePlanSource;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import timber.log.Timber;

/**
 * Besides view references, this class keeps LiveData subscriptions that must be detached before
 * they are replaced. It also keeps values (syncInProgress, teamTrialMode) that are read later,
 * when text is refreshed or a header is tapped, rather than when they arrive.
 */
public class SyncPanelViewHolder implements LifecycleObserver, TeamTrialModeListener {
    private View promoHeader;
    private View profileHeader;
    private View defaultHeader;
    private TextView title;
    private TextView subtitle;
    private TextView learnMore;
    private TextView syncTitle;
    private TextView reactivateTitle;
    private View expiredSyncView;

    private TextView trialTitle;
    private TextView trialSubtitle;
    private TextView trialLearnMore;
    private TextView trialSyncTitle;
    private View trialHeader;

    /**
     * Null until the first ON_RESUME. On each resume it is replaced with a new subscription after
     * the old observers are removed.
     */
    private LiveData<Account> headerState = null;
    private AccountSession navHeaderStore;
    private NotificationStatusViewModel profileViewModel;
    private NavigationController subscriptionRepository;

    private View accountTouchView;
    private View subscriptionTouchView;

    /**
     * Boxed so that null can mean no value has arrived from the account LiveData yet.
     * updateSyncStatusText treats null the same as false.
     */
    private Boolean syncInProgress = null;

    private SyncPanelViewHolderViewModel presenter;

    /**
     * The subscription behind the notification bells. It is kept so that observeNotificationState
     * can detach it before subscribing again.
     */
    private LiveData<InAppMessageContainer> trialState = null;

    private AppCompatImageView notificationBell;

    private AppCompatImageView trialBell;

    private AppCompatImageView promoBell;

    /**
     * Starts at 0, so until setTeamTrialMode is called, a tap opens the share-group screen with
     * its flag set to true.
     */
    private int teamTrialMode = 0;

    /**
     * Precondition: navigationView must already have a header at index 0. Otherwise defaultHeader
     * is null and the first setVisibility on it throws.
     */
    public SyncPanelViewHolder(NavigationView navigationView, AppCompatActivity activity, View.OnClickListener onClickListener) {
        activity.getLifecycle().addObserver(this);
        // Every lifecycle state except DESTROYED is at least INITIALIZED. So all set-up is skipped
        // only for a destroyed activity, and then every view field and collaborator stays null.
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {
            LayoutInflater inflater = LayoutInflater.from(navigationView.getContext());

            profileHeader = inflater.inflate(R.layout.profile_header, null);
            promoHeader = inflater.inflate(R.layout.header_promo, null);
            trialHeader = inflater.inflate(R.layout.trial_header, null);
            // Read before the three addHeaderView calls, so index 0 is the header the
            // NavigationView already had, not one of the inflated ones.
            defaultHeader = navigationView.getHeaderView(0);

            navigationView.addHeaderView(profileHeader);
            navigationView.addHeaderView(promoHeader);
            navigationView.addHeaderView(trialHeader);

            // All headers start hidden. The first account emission after resume decides which one
            // applyHeaderState makes visible.
            defaultHeader.setVisibility(View.GONE);
            promoHeader.setVisibility(View.GONE);
            profileHeader.setVisibility(View.GONE);
            trialHeader.setVisibility(View.GONE);

            profileHeader.setOnClickListener(onClickListener);
            // The promo header ignores the passed click listener and opens the login screen
            // instead. The profile header and accountTouchView get onClickListener.
            promoHeader.setOnClickListener(this::openLoginScreen);
            title = profileHeader.findViewById(R.id.title);
            subtitle = profileHeader.findViewById(R.id.subtitle);

            learnMore = profileHeader.findViewById(R.id.premium_header_learn_more);
            syncTitle = profileHeader.findViewById(R.id.sync_title);
            reactivateTitle = profileHeader.findViewById(R.id.reactivate_title);

            expiredSyncView = profileHeader.findViewById(R.id.view_for_expired_sync);
            notificationBell = profileHeader.findViewById(R.id.notification_bell);
            // Each of the three headers has its own view with the notification_bell id. All three
            // open the welcome fragment, but only when the host is an SshNavigationDrawerActivity.
            // They stay hidden until updateNotificationBells runs with sync enabled.
            notificationBell.setOnClickListener(v -> {
                if (activity instanceof SshNavigationDrawerActivity) {
                    ((SshNavigationDrawerActivity) activity).showWelcomeFragment();
                }
            });
            notificationBell.setVisibility(View.GONE);

            trialTitle = trialHeader.findViewById(R.id.trial_header_title);
            trialSubtitle = trialHeader.findViewById(R.id.trial_header_subtitle);
            trialLearnMore = trialHeader.findViewById(R.id.trial_header_learn_more);
            // Default label only. showTrialText and showTeamTrialText overwrite both the text and
            // the click listener for each trial state.
            trialLearnMore.setText(activity.getString(R.string.header_trial_subtitle_learn_more));

            trialSyncTitle = trialHeader.findViewById(R.id.trial_header_sync_title);

            trialBell = trialHeader.findViewById(R.id.notification_bell);
            trialBell.setOnClickListener(v -> {
                if (activity instanceof SshNavigationDrawerActivity) {
                    ((SshNavigationDrawerActivity) activity).showWelcomeFragment();
                }
            });
            trialBell.setVisibility(View.GONE);

            promoBell = promoHeader.findViewById(R.id.notification_bell);
            promoBell.setOnClickListener(v -> {
                if (activity instanceof SshNavigationDrawerActivity) {
                    ((SshNavigationDrawerActivity) activity).showWelcomeFragment();
                }
            });
            promoBell.setVisibility(View.GONE);

            // subscriptionTouchView gets no listener here. Only the trial and team trial text
            // methods install one, so it does nothing until such a state has been shown.
            accountTouchView = trialHeader.findViewById(R.id.account_touch_view);
            subscriptionTouchView = trialHeader.findViewById(R.id.subscription_touch_view);
            accountTouchView.setOnClickListener(onClickListener);

            // Scoped to the activity, so any other component that asks the same provider for this
            // class gets the same instance. The subscription click handlers read the presenter
            // from it.
            profileViewModel = new ViewModelProvider(activity).get(NotificationStatusViewModel.class);

            // Built from the AppSettings singleton's preferences, secure storage and settings. The
            // lambda is handed to the interactor, which decides when to call it.
            navHeaderStore = new UserAccountInteractorImpl(
                    AppSettings.getInstance().getSharedPreferences(),
                    AppSettings.getInstance().getSecureStorage(),
                    AppSettings.getInstance(),
                    () -> TrialNavigator.showExpiredSubscriptionScreenIfNeeded(activity, AppSettings.getInstance().getSharedPreferences())
            );
            subscriptionRepository = AppServices.INSTANCE.navigationController();
            // The Boolean values from this LiveData feed setSyncInProgress. Because it is observed
            // with the activity as owner, updates stop once the activity is destroyed.
            AppSettings.getInstance().getAccountLiveData().observe(activity, this::setSyncInProgress);

            observeNotificationState(activity);

            // Also scoped to the activity. showTeamMemberHeader asks it to check the team trial
            // screen type, and this holder is registered as its view.
            presenter = new ViewModelProvider(activity).get(SyncPanelViewHolderViewModel.class);
            presenter.setView(this);
        }
    }

    /**
     * The View argument is unused. Only daysLeft, captured when the header text was built, reaches
     * the screen.
     */
    private void openTeamTrialFeature(long daysLeft, View view) {
        openTeamTrialScreen(daysLeft);
    }

    /**
     * This and the next three handlers take the clicked View only to match OnClickListener, and
     * each one opens the same account website.
     */
    private void onManagePlanClick(View view) {
        openAccountWebsite();
    }

    private void onTeamLearnMoreClick(View view) {
        openAccountWebsite();
    }

    private void onTeamAccountClick(View view) {
        openAccountWebsite();
    }

    private void onTeamSubscriptionClick(View view) {
        openAccountWebsite();
    }

    /**
     * Precondition: the promo header's context must be an Activity, or the cast throws
     * ClassCastException. The result comes back to that activity's onActivityResult with request
     * code 4.
     */
    private void openLoginScreen(View view) {
        Intent intent = new Intent(view.getContext(), LoginActivity.class);
        intent.setAction("sa_action_login");
        Activity context = (Activity) view.getContext();
        context.startActivityForResult(intent, 4);
    }

    /**
     * Does nothing when no API key is stored. Otherwise it formats the billing_address_with_email
     * string with a base address and the stored username, and opens the result in a browser.
     */
    private void openAccountWebsite() {
        ApiKey apiKey = AppSettings.getInstance().getApiKey();
        if (apiKey != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The context comes from trialLearnMore, so this needs the trial header to have been
            // inflated. Only a FragmentActivity context gets past the check below; any other
            // context makes the call a silent no-op.
            Context context = trialLearnMore.getContext();
            String url = context.getString(
                    R.string.billing_address_with_email,
                    "https://account.vendor.example/",
                    apiKey.getUsername()
            );
            intent.setData(Uri.parse(url));

            if (context instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) context;
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    // When no app can handle ACTION_VIEW for the URL, the URL is shown in a dialog
                    // under a "could not open browser" title instead of being opened.
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.message_could_not_open_browser)
                            .setMessage(url)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            }
        }
    }

    /**
     * teamTrialMode picks the screen that opens. Mode 3 opens manage-plan. Mode 2 opens
     * share-group with false. Mode 1 opens invite-members with true. Mode 0 opens share-group with
     * true. For example, mode 2 with daysLeft 5 builds share-group args (false, 5).
     */
    private void openTeamTrialScreen(long daysLeft) {
        Context context = trialSubtitle.getContext();
        Intent intent = new Intent(context, FragmentNavigationContainerActivity.class);
        if (teamTrialMode == 3) {
            intent.setAction("teamTrialManagePlanFeature");
            intent.putExtras(new TeamTrialExpiresManagePlanFragmentArgsBuilder(daysLeft).build().toBundle());
        } else if (teamTrialMode == 2) {
            intent.setAction("teamTrialShareGroupFeature");
            intent.putExtras(new TeamTrialExpiresShareGroupFragmentArgsBuilder(false, daysLeft).build().toBundle());
        } else if (teamTrialMode == 1) {
            intent.setAction("teamTrialInviteMembersFeature");
            intent.putExtras(new TeamTrialExpiresInviteMembersFragmentArgsBuilder(true, daysLeft).build().toBundle());
        } else if (teamTrialMode == 0) {
            intent.setAction("teamTrialShareGroupFeature");
            intent.putExtras(new TeamTrialExpiresShareGroupFragmentArgsBuilder(true, daysLeft).build().toBundle());
        }
        // Any mode outside 0 to 3 sets no action and no extras, but the activity is still started
        // with the bare intent.
        context.startActivity(intent);
    }

    /**
     * Undoes showExpiredSubscriptionHeader by hiding the subtitle, reactivate title, expired-sync
     * view and learn-more view. The sync line is left as the only status text.
     */
    private void showSyncHeader() {
        subtitle.setVisibility(View.GONE);
        reactivateTitle.setVisibility(View.GONE);
        expiredSyncView.setVisibility(View.GONE);
        learnMore.setVisibility(View.GONE);
        syncTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the expired-subscription subtitle and the reactivate title. It leaves syncTitle,
     * expiredSyncView and learnMore as the caller set them, and never resets reactivateTitle's
     * text.
     */
    private void showExpiredSubscriptionHeader() {
        String expireSubscriptionText = subtitle
                .getContext()
                .getString(R.string.header_premium_subtitle_subscription_expired);

        subtitle.setText(expireSubscriptionText);
        subtitle.setOnClickListener(this::onSubscriptionExpiredClick);
        subtitle.setVisibility(View.VISIBLE);

        reactivateTitle.setVisibility(View.VISIBLE);
        reactivateTitle.setOnClickListener(this::onTeamSubscriptionExpiredClick);
    }

    /**
     * Same layout as the expired-subscription header, but with the free-plan wording and a buy
     * button. Both targets run the same yearly selection through the subscription presenter.
     */
    private void showFreeExpiredHeader() {
        String expireFreeSubscriptionText = subtitle
                .getContext()
                .getString(R.string.header_free_logged_subtitle_subscription_expired);

        subtitle.setText(expireFreeSubscriptionText);
        subtitle.setOnClickListener(this::onFreeExpiredClick);
        subtitle.setVisibility(View.VISIBLE);

        reactivateTitle.setVisibility(View.VISIBLE);
        // Because showExpiredSubscriptionHeader never sets this text, the label stays on the
        // reactivate title in later premium-expired states.
        reactivateTitle.setText("Buy Premium");
        reactivateTitle.setOnClickListener(this::onBuyPremiumClick);
    }

    /**
     * The instanceof checks run in order, so a type matching more than one branch takes the first.
     * A null account, or one that matches none of the types, leaves every header as it was.
     */
    private void applyHeaderState(Account account) {
        if (account instanceof AnonymousAccount) {
            showLoggedOutHeader();
        } else if (account instanceof TrialState) {
            showTrialHeader(account);
        } else if (account instanceof PeriodicAccountState
                || account instanceof ExpiredPremiumState
                || account instanceof OtherPlanState) {
            showPremiumHeader(account);
        } else if (account instanceof FreePlanState) {
            showFreePlanHeader();
        } else if (account instanceof AccountInfo) {
            showStudentHeader(account);
        } else if (account instanceof ErrorState) {
            showTeacherHeader(account);
        } else if (account instanceof TeamTrialState) {
            showTeamTrialHeader(account);
        } else if (account instanceof SyncState) {
            showTeamMemberHeader(account);
        } else if (account instanceof FreeUserState) {
            showFreeUserHeader();
        }
    }

    /**
     * Only hides the profile and trial headers and shows the promo header. defaultHeader stays
     * hidden from the constructor.
     */
    private void showLoggedOutHeader() {
        profileHeader.setVisibility(View.GONE);
        trialHeader.setVisibility(View.GONE);
        showPromoHeader();

        syncTitle.setVisibility(View.GONE);
        trialSyncTitle.setVisibility(View.GONE);
    }

    /**
     * Changes only the profile header's content. Which header is visible stays as the previous
     * state left it.
     */
    private void showFreePlanHeader() {
        fillAccountInfo();
        showFreeExpiredHeader();
    }

    /**
     * Shows the profile header with no sync line and no learn-more view. trialHeader's visibility
     * is not changed here.
     */
    private void showFreeUserHeader() {
        fillAccountInfo();
        defaultHeader.setVisibility(View.GONE);
        promoHeader.setVisibility(View.GONE);
        profileHeader.setVisibility(View.VISIBLE);

        syncTitle.setVisibility(View.GONE);
        trialSyncTitle.setVisibility(View.GONE);
        learnMore.setVisibility(View.GONE);
    }

    /**
     * Used for the periodic, expired-premium and other-plan states. It clears the learn-more text
     * and then picks the sync layout or the expired layout from isProModeActive.
     */
    private void showPremiumHeader(Account account) {
        fillAccountInfo();

        defaultHeader.setVisibility(View.GONE);
        trialHeader.setVisibility(View.GONE);
        promoHeader.setVisibility(View.GONE);
        profileHeader.setVisibility(View.VISIBLE);

        title.setVisibility(View.VISIBLE);
        subtitle.setVisibility(View.GONE);

        learnMore.setVisibility(View.GONE);
        learnMore.setText("");

        // An inactive pro mode shows the expired-subscription subtitle with its reactivate action.
        // An active one shows the plain sync layout.
        if (!account.isProModeActive()) {
            showExpiredSubscriptionHeader();
        } else {
            showSyncHeader();
        }

        // syncTitle is forced visible in both branches, so the expired layout also shows the
        // last-sync line.
        updateSyncStatusText();
        syncTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Sets one icon, chosen from dotType, on all three bells so that whichever header is visible
     * agrees. Precondition: dotType must not be null, because equals is called on it directly.
     */
    private void updateNotificationBells(AppCompatActivity activity, String dotType) {
        // With sync disabled, all three bells are hidden and dotType is never read.
        if (!AppSettings.getInstance().isSyncEnabled()) {
            if (notificationBell != null && notificationBell.getVisibility() != View.GONE) {
                notificationBell.setVisibility(View.GONE);
            }
            if (trialBell != null && trialBell.getVisibility() != View.GONE) {
                trialBell.setVisibility(View.GONE);
            }
            if (promoBell != null && promoBell.getVisibility() != View.GONE) {
                promoBell.setVisibility(View.GONE);
            }
            return;
        }
        // "medium" and "critical" each resolve their own theme attribute. Any other value,
        // including an empty string, resolves the default bell icon. Resolving through the theme
        // lets the icon follow the current theme.
        if (dotType.equals("medium")) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = activity.getTheme();
            theme.resolveAttribute(R.attr.notifications_bell_medium_icon, typedValue, true);

            // The null checks cover a holder whose constructor skipped set-up. Visibility changes
            // only from GONE to VISIBLE, so a bell set to INVISIBLE elsewhere stays invisible.
            if (notificationBell != null) {
                notificationBell.setImageResource(typedValue.resourceId);
                if (notificationBell.getVisibility() == View.GONE) {
                    notificationBell.setVisibility(View.VISIBLE);
                }
            }
            if (trialBell != null) {
                trialBell.setImageResource(typedValue.resourceId);
                if (trialBell.getVisibility() == View.GONE) {
                    trialBell.setVisibility(View.VISIBLE);
                }
            }
            if (promoBell != null) {
                promoBell.setImageResource(typedValue.resourceId);
                if (promoBell.getVisibility() == View.GONE) {
                    promoBell.setVisibility(View.VISIBLE);
                }
            }
        } else if (dotType.equals("critical")) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = activity.getTheme();
            theme.resolveAttribute(R.attr.notifications_bell_critical_icon, typedValue, true);

            if (notificationBell != null) {
                notificationBell.setImageResource(typedValue.resourceId);
                if (notificationBell.getVisibility() == View.GONE) {
                    notificationBell.setVisibility(View.VISIBLE);
                }
            }
            if (trialBell != null) {
                trialBell.setImageResource(typedValue.resourceId);
                if (trialBell.getVisibility() == View.GONE) {
                    trialBell.setVisibility(View.VISIBLE);
                }
            }
            if (promoBell != null) {
                promoBell.setImageResource(typedValue.resourceId);
                if (promoBell.getVisibility() == View.GONE) {
                    promoBell.setVisibility(View.VISIBLE);
                }
            }
        } else {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = activity.getTheme();
            theme.resolveAttribute(R.attr.notifications_bell_icon, typedValue, true);

            if (notificationBell != null) {
                notificationBell.setImageResource(typedValue.resourceId);
                if (notificationBell.getVisibility() == View.GONE) {
                    notificationBell.setVisibility(View.VISIBLE);
                }
            }
            if (trialBell != null) {
                trialBell.setImageResource(typedValue.resourceId);
                if (trialBell.getVisibility() == View.GONE) {
                    trialBell.setVisibility(View.VISIBLE);
                }
            }
            if (promoBell != null) {
                promoBell.setImageResource(typedValue.resourceId);
                if (promoBell.getVisibility() == View.GONE) {
                    promoBell.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * With pro mode active, the profile header shows the sync line. Otherwise the trial header
     * shows the student countdown text.
     */
    private void showStudentHeader(Account account) {
        fillAccountInfo();

        defaultHeader.setVisibility(View.GONE);
        promoHeader.setVisibility(View.GONE);
        if (account.isProModeActive()) {
            profileHeader.setVisibility(View.VISIBLE);
            trialSyncTitle.setVisibility(View.GONE);
            trialHeader.setVisibility(View.GONE);

            title.setVisibility(View.VISIBLE);
            subtitle.setVisibility(View.GONE);

            showSyncHeader();
            updateSyncStatusText();
            syncTitle.setVisibility(View.VISIBLE);
        } else {
            profileHeader.setVisibility(View.GONE);
            trialSyncTitle.setVisibility(View.VISIBLE);
            trialHeader.setVisibility(View.VISIBLE);
            updateSyncStatusText();
            // The cast cannot fail when called through applyHeaderState, which routes only
            // AccountInfo accounts here.
            showStudentTrialText((AccountInfo) account);
        }
    }

    private void showPromoHeader() {
        promoHeader.setVisibility(View.VISIBLE);
    }

    /**
     * The days left to renewal pick the text. For example, 1 gives the one-day text, 2 or 3 give
     * the expiring text with the count, 0 or less give the expired text, and 4 or more keep the
     * long text with the count.
     */
    private void showStudentTrialText(AccountInfo account) {
        long daysLeft = account.getTimeToRenewal();
        String freeTrialText = trialSubtitle
                .getContext()
                .getString(R.string.header_premium_subtitle_long_student, daysLeft);

        if (daysLeft == 1) {
            freeTrialText = trialSubtitle
                    .getContext()
                    .getString(R.string.header_premium_subtitle_expiring_one_day_student);
        } else if (daysLeft > 0 && daysLeft < 4) {
            freeTrialText = trialSubtitle
                    .getContext()
                    .getString(R.string.header_premium_subtitle_expiring_days_student, daysLeft);
        } else if (daysLeft <= 0) {
            freeTrialText = trialSubtitle
                    .getContext()
                    .getString(R.string.header_premium_subtitle_your_trial_has_expired_student);
        }

        updateSyncStatusText();

        trialLearnMore.setOnClickListener(
                view -> TermiusTrialExpiredActivity.Companion.start(
                        view.getContext(),
                        ChoosePlanSource.LEARN_MORE)
        );
        // The string resources are parsed as HTML, so markup inside them is rendered rather than
        // shown literally. Both the subtitle and the learn-more link open the trial-expired
        // screen.
        trialSubtitle.setText(Html.fromHtml(freeTrialText));
        trialSubtitle.setOnClickListener(
                view -> TermiusTrialExpiredActivity.Companion.start(
                        view.getContext(),
                        ChoosePlanSource.LEARN_MORE)
        );
    }

    /**
     * Without an API key nothing is written, so both titles keep whatever text they had. The
     * profile subtitle gets a loading placeholder that later states replace or hide.
     */
    private void fillAccountInfo() {
        if (AppSettings.getInstance().getApiKey() != null) {
            title.setText(AppSettings.getInstance().getApiKey().getUsername());
            subtitle.setText(R.string.loading);
            trialTitle.setText(AppSettings.getInstance().getApiKey().getUsername());
        }
    }

    /**
     * Writes the same status into the profile and trial sync lines. This keeps both correct
     * whichever header is visible.
     */
    private void updateSyncStatusText() {
        boolean markedSyncInProgress = AppSettings.getInstance().getSharedPreferences().getBoolean("sync_in_progress", false);

        // Sync counts as in progress if either the value from the LiveData or the persisted
        // sync_in_progress preference says so. A null LiveData value alone does not count.
        if ((syncInProgress != null && syncInProgress) || markedSyncInProgress) {
            syncTitle.setText(R.string.sync_in_prog);
            trialSyncTitle.setText(R.string.sync_in_prog);
        } else {
            Context context = syncTitle.getContext();
            // A missing or empty last_sync_datetime shows the no-sync text. Otherwise the stored
            // string is put into the last_sync format as it is, with no parsing.
            String lastSyncDatetime = AppSettings.getInstance().getSharedPreferences().getString("last_sync_datetime", "");

            if (TextUtils.isEmpty(lastSyncDatetime)) {
                syncTitle.setText(context.getString(R.string.no_sync));
                trialSyncTitle.setText(context.getString(R.string.no_sync));
            } else {
                syncTitle.setText(context.getString(R.string.last_sync, lastSyncDatetime));
                trialSyncTitle.setText(context.getString(R.string.last_sync, lastSyncDatetime));
            }
        }
    }

    /**
     * Same layout logic as showStudentHeader, for ErrorState accounts, with the teacher string
     * set.
     */
    private void showTeacherHeader(Account account) {
        fillAccountInfo();

        defaultHeader.setVisibility(View.GONE);
        promoHeader.setVisibility(View.GONE);
        if (account.isProModeActive()) {
            profileHeader.setVisibility(View.VISIBLE);
            trialSyncTitle.setVisibility(View.GONE);
            trialHeader.setVisibility(View.GONE);

            title.setVisibility(View.VISIBLE);
            subtitle.setVisibility(View.GONE);

            showSyncHeader();
            updateSyncStatusText();
            syncTitle.setVisibility(View.VISIBLE);
        } else {
            profileHeader.setVisibility(View.GONE);
            trialSyncTitle.setVisibility(View.VISIBLE);
            trialHeader.setVisibility(View.VISIBLE);
            updateSyncStatusText();
            showTeacherTrialText((ErrorState) account);
        }
    }

    /**
     * The day tiers match the student text: 1, then 2 to 3, then 0 or less, otherwise the long
     * text with the count. The cast in the caller holds because applyHeaderState routes only
     * ErrorState here.
     */
    private void showTeacherTrialText(ErrorState account) {
        long daysLeft = account.getTimeToRenewal();
        String freeTrialText = trialSubtitle
                .getContext()
                .getString(R.string.header_premium_subtitle_long_teacher, daysLeft);

        if (daysLeft == 1) {
            freeTrialText = trialSubtitle
                    .getContext()
                    .getString(R.string.header_premium_subtitle_expiring_one_day_teacher);
        } else if (daysLeft > 0 && daysLeft < 4) {
            freeTrialText = trialSubtitle
                    .getContext()
                    .getString(R.string.header_premium_subtitle_expiring_days_teacher, daysLeft);
        } else if (daysLeft <= 0) {
            freeTrialText = trialSubtitle
                    .getContext()
                    .getString(R.string.header_premium_subtitle_your_trial_has_expired_teacher);
        }

        updateSyncStatusText();

        trialLearnMore.setOnClickListener(
                view -> TermiusTrialExpiredActivity.Companion.start(
                        view.getContext(),
                        ChoosePlanSource.LEARN_MORE)
        );
        trialSubtitle.setText(Html.fromHtml(freeTrialText));
        trialSubtitle.setOnClickListener(
                view -> TermiusTrialExpiredActivity.Companion.start(
                        view.getContext(),
                        ChoosePlanSource.LEARN_MORE)
        );
    }

    /**
     * Shows only the trial header. The text is built first, and the sync line is then refreshed
     * and forced visible.
     */
    private void showTeamTrialHeader(Account account) {
        fillAccountInfo();

        defaultHeader.setVisibility(View.GONE);
        promoHeader.setVisibility(View.GONE);
        profileHeader.setVisibility(View.GONE);

        showTeamTrialText((TeamTrialState) account);
        trialHeader.setVisibility(View.VISIBLE);
        updateSyncStatusText();
        trialSyncTitle.setVisibility(View.VISIBLE);
    }

    /**
     * The day tiers are the same as for the student text, so a daysLeft of 0 already shows the
     * expired team-trial text.
     */
    private void showTeamTrialText(TeamTrialState account) {
        long daysLeft = account.getTimeToRenewal();
        String freeTrialText = trialSubtitle
                .getContext()
                .getString(R.string.header_premium_subtitle_long_team_trial, daysLeft);

        if (daysLeft == 1) {
            freeTrialText = trialSubtitle
                    .getContext()
                    .getString(R.string.header_premium_subtitle_expiring_one_day_team_trial);
        } else if (daysLeft > 0 && daysLeft < 4) {
            freeTrialText = trialSubtitle
                    .getContext()
                    .getString(R.string.header_premium_subtitle_expiring_days_team_trial, daysLeft);
        } else if (daysLeft <= 0) {
            freeTrialText = trialSubtitle
                    .getContext()
                    .getString(R.string.header_premium_subtitle_your_trial_has_expired_team_trial);
        }

        updateSyncStatusText();

        // This local subtitle shadows the field of the same name. It holds the learn-more label,
        // not the profile subtitle.
        String subtitle = trialLearnMore.getContext().getString(R.string.header_manage_plan_team_trial);
        // While pro mode is active, learn-more goes to the account website and the subtitle opens
        // the team trial screen. In this branch subscriptionTouchView keeps whatever listener an
        // earlier call installed.
        if (account.isProModeActive()) {
            trialLearnMore.setOnClickListener(this::onManagePlanClick);
            trialSubtitle.setOnClickListener(view -> openTeamTrialFeature(daysLeft, view));
        } else {
            subtitle = trialLearnMore.getContext().getString(R.string.header_choose_plan_team_trial);
            trialLearnMore.setOnClickListener(
                    view -> TermiusTrialExpiredActivity.Companion.start(
                            view.getContext(),
                            ChoosePlanSource.LEARN_MORE)
            );
            trialSubtitle.setOnClickListener(
                    view -> TermiusTrialExpiredActivity.Companion.start(
                            view.getContext(),
                            ChoosePlanSource.LEARN_MORE)
            );
            subscriptionTouchView.setOnClickListener(
                    view -> TermiusTrialExpiredActivity.Companion.start(
                            view.getContext(),
                            ChoosePlanSource.LEARN_MORE)
            );
        }

        trialLearnMore.setText(Html.fromHtml(subtitle));
        trialSubtitle.setText(Html.fromHtml(freeTrialText));
    }

    /**
     * The feature flag decides whether a SyncState is shown as a team trial or passed down as the
     * account it wraps.
     */
    private void showTeamMemberHeader(Account account) {
        FeatureFlags featureFlags = new FeatureFlags();
        if (featureFlags.isTeamTrialSubscriptionDetectionEnabled()) {
            // teamTrialMode is read only when the subtitle is tapped. So a mode delivered after
            // this render still decides which screen the next tap opens.
            presenter.checkTeamTrialExpiresScreenType();

            fillAccountInfo();

            defaultHeader.setVisibility(View.GONE);
            promoHeader.setVisibility(View.GONE);
            profileHeader.setVisibility(View.GONE);

            showTeamTrialText(((SyncState) account).getTeamTrialState());
            trialHeader.setVisibility(View.VISIBLE);
            updateSyncStatusText();
            trialSyncTitle.setVisibility(View.VISIBLE);
        } else {
            // Re-dispatches the wrapped account through the whole type chain. A wrapped account
            // that is itself a SyncState goes through this method again.
            applyHeaderState(((SyncState) account).getAccount());
        }
    }

    /**
     * Called by the AppSettings LiveData. It refreshes both sync lines right away, whichever
     * header is showing.
     */
    private void setSyncInProgress(Boolean isInProgress) {
        syncInProgress = isInProgress;
        updateSyncStatusText();
    }

    /**
     * Same order as showTeamTrialHeader: hide the other headers, build the text, then show the
     * trial header and sync line.
     */
    private void showTrialHeader(Account account) {
        fillAccountInfo();

        defaultHeader.setVisibility(View.GONE);
        promoHeader.setVisibility(View.GONE);
        profileHeader.setVisibility(View.GONE);

        showTrialText((TrialState) account);
        trialHeader.setVisibility(View.VISIBLE);
        updateSyncStatusText();
        trialSyncTitle.setVisibility(View.VISIBLE);
    }

    /**
     * A non-empty team name switches both the expired text and the click targets to their team
     * versions.
     */
    private void showTrialText(TrialState account) {
        long daysLeft = account.getTimeToRenewal();
        boolean isTeam = !TextUtils.isEmpty(account.getTeamName());

        String freeTrialText = trialSubtitle
                .getContext()
                .getString(R.string.header_premium_subtitle_long_trial, daysLeft);

        // Unlike the student, teacher and team trial texts, a daysLeft of 0 falls into the
        // expiring branch and shows the count 0. Only a negative daysLeft shows an expired text,
        // for example -2 with a team name gives the team-trial-expired string.
        if (daysLeft == 1) {
            freeTrialText = trialSubtitle
                    .getContext()
                    .getString(R.string.header_premium_subtitle_expiring_one_day);
        } else if (daysLeft >= 0 && daysLeft < 4) {
            freeTrialText = trialSubtitle
                    .getContext()
                    .getString(R.string.header_premium_subtitle_expiring_days, daysLeft);
        } else if (daysLeft < 0) {
            if (isTeam) {
                freeTrialText = trialSubtitle
                        .getContext()
                        .getString(R.string.header_premium_subtitle_your_team_trial_has_expired);
            } else {
                freeTrialText = trialSubtitle
                        .getContext()
                        .getString(R.string.header_premium_subtitle_your_trial_has_expired);
            }
        }

        updateSyncStatusText();

        // For a team, all three touch targets open the account website. Otherwise all three open
        // the trial-expired screen with the learn-more source.
        if (isTeam) {
            trialLearnMore.setText(
                    trialLearnMore.getContext().getString(R.string.header_trial_subtitle_learn_more_about_teams)
            );
            trialLearnMore.setOnClickListener(this::onTeamLearnMoreClick);
            trialSubtitle.setOnClickListener(this::onTeamAccountClick);
            subscriptionTouchView.setOnClickListener(this::onTeamSubscriptionClick);
        } else {
            trialLearnMore.setText(
                    trialLearnMore.getContext().getString(R.string.header_trial_subtitle_learn_more)
            );
            trialLearnMore.setOnClickListener(
                    view -> TermiusTrialExpiredActivity.Companion.start(
                            view.getContext(),
                            ChoosePlanSource.LEARN_MORE)
            );
            trialSubtitle.setOnClickListener(
                    view -> TermiusTrialExpiredActivity.Companion.start(
                            view.getContext(),
                            ChoosePlanSource.LEARN_MORE)
            );
            subscriptionTouchView.setOnClickListener(
                    view -> TermiusTrialExpiredActivity.Companion.start(
                            view.getContext(),
                            ChoosePlanSource.LEARN_MORE)
            );
        }

        trialSubtitle.setText(Html.fromHtml(freeTrialText));
    }

    /**
     * This and the next three handlers read the current presenter from the shared view model. They
     * select the yearly subscription only when a presenter exists and reports itself initialized;
     * otherwise the tap does nothing.
     */
    private void onSubscriptionExpiredClick(View view) {
        SubscriptionPresenter subscriptionPresenter = profileViewModel.getStatusLiveData().getValue();
        if (subscriptionPresenter != null && subscriptionPresenter.isInitialized()) {
            subscriptionPresenter.onSubscriptionSelected("yearly");
        }
    }

    private void onTeamSubscriptionExpiredClick(View view) {
        SubscriptionPresenter subscriptionPresenter = profileViewModel.getStatusLiveData().getValue();
        if (subscriptionPresenter != null && subscriptionPresenter.isInitialized()) {
            subscriptionPresenter.onSubscriptionSelected("yearly");
        }
    }

    private void onFreeExpiredClick(View view) {
        SubscriptionPresenter subscriptionPresenter = profileViewModel.getStatusLiveData().getValue();
        if (subscriptionPresenter != null && subscriptionPresenter.isInitialized()) {
            subscriptionPresenter.onSubscriptionSelected("yearly");
        }
    }

    private void onBuyPremiumClick(View view) {
        SubscriptionPresenter subscriptionPresenter = profileViewModel.getStatusLiveData().getValue();
        if (subscriptionPresenter != null && subscriptionPresenter.isInitialized()) {
            subscriptionPresenter.onSubscriptionSelected("yearly");
        }
    }

    private void onNotificationStateChanged(AppCompatActivity activity, InAppMessageContainer inAppMessages) {
        updateNotificationBells(activity, inAppMessages.getDotType());
    }

    /**
     * Public so that it can be called again. Removing the old observers first means repeated calls
     * keep a single subscription, and each state passes its dot type to updateNotificationBells.
     */
    public void observeNotificationState(AppCompatActivity activity) {
        if (trialState != null) {
            trialState.removeObservers(activity);
        }
        trialState = subscriptionRepository.getTrialStateLiveData();
        trialState.observe(activity, state -> {
            onNotificationStateChanged(activity, state);
        });
    }

    /**
     * Only stores the mode. No header is redrawn; openTeamTrialScreen reads the value on the next
     * tap.
     */
    @Override
    public void setTeamTrialMode(int mode) {
        teamTrialMode = mode;
    }

    /**
     * On destroy it only asks the account interactor to refresh. No observers are removed here,
     * because LiveData drops observers whose owner is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroyNavHeaderState() {
        navHeaderStore.refresh();
    }

    /**
     * The lifecycle passes its owner in as the argument. Old header observers are removed before
     * subscribing to a new observeAccount LiveData, so repeated resumes never stack callbacks into
     * applyHeaderState.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void updateNavHeaderState(LifecycleOwner lifecycleOwner) {
        Timber.d("onResume");
        if (headerState != null) {
            headerState.removeObservers(lifecycleOwner);
        }
        headerState = navHeaderStore.observeAccount();
        headerState.observe(lifecycleOwner, this::applyHeaderState);
    }
}
