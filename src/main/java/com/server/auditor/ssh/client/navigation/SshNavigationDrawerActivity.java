/*
 * Runs the app's main screen: a navigation drawer and bottom menu that swap section fragments
 * (hosts, terminals, port forwarding, keychain, history, known hosts, SFTP, snippets, settings) in
 * and out of one content frame. The inner FragmentNavigator makes most of those swaps through
 * replaceFragment and selectFragment, and it saves the chosen section under "LastOpenedFragment"
 * so restoreLastFragment can reopen it later. ListenerManager builds the callbacks that the list
 * fragments use to open editors or refresh lists. Incoming intents are wrapped in IntentHandler
 * and queued in SessionManager, and sync service results arrive in onServiceCallback. From there
 * they can fire local refresh broadcasts or a master-password prompt, which requestPassword drives
 * through a KeyRequestHelper. onCreate must wire the view models, toolbar, listeners and receivers
 * before restoreLastFragment runs.
 */
package com.server.auditor.ssh.client.navigation;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.OpenableColumns;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;

import com.valmenex.terminal.utils.CustomTypefaceSpan;
import com.valmenex.terminal.utils.logging.ErrorReporter;
import com.valmenex.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.common.SyncPanelViewHolder;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.MixpanelTokenProvider;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.changepassword.SessionCleaner;
import com.server.auditor.ssh.client.subscription.SubscriptionPresenter;
import com.server.auditor.ssh.client.subscription.SubscriptionStateListener;
import com.server.auditor.ssh.client.subscription.SubscriptionViewModel;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.deeplink.HostConnectionInfo;
import com.server.auditor.ssh.client.terminal.events.ConnectionsChangedEvent;
import com.server.auditor.ssh.client.fragments.containers.ContainerListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupActions;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsCallbacks;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.snippets.PortKnockingEditFragment;
import com.server.auditor.ssh.client.fragments.snippets.SnippetEditFragment;
import com.server.auditor.ssh.client.fragments.snippets.SnippetExecutorPagerFragment;
import com.server.auditor.ssh.client.fragments.snippets.SnippetListFragment;
import com.server.auditor.ssh.client.fragments.snippets.SnippetSyncHelper;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.fragments.userprofile.twofactor.UserProfile2faDialog;
import com.server.auditor.ssh.client.fragments.userprofile.TeamPublicKeyManagementActivity;
import com.server.auditor.ssh.client.help.FeedbackFragment;
import com.server.auditor.ssh.client.help.HelpPresenter;
import com.server.auditor.ssh.client.help.HelpViewModel;
import com.server.auditor.ssh.client.help.LicensesFragment;
import com.server.auditor.ssh.client.help.ProductBoardWebViewFragment;
import com.server.auditor.ssh.client.keymanager.KeyFileImporter;
import com.server.auditor.ssh.client.keymanager.KeyGroup;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;
import com.server.auditor.ssh.client.keymanager.export.KeyShareHelper;
import com.server.auditor.ssh.client.keystore.KeyRequestHelper;
import com.server.auditor.ssh.client.keystore.callbacks.ByteArrayCallback;
import com.server.auditor.ssh.client.keystore.storage.SecureStorage;
import com.server.auditor.ssh.client.listeners.ConnectionActionListener;
import com.server.auditor.ssh.client.callbacks.ConnectivityListener;
import com.server.auditor.ssh.client.callbacks.TitleProvider;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.navigation.updater.NavigationUpdater;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;
import com.server.auditor.ssh.client.pincode.PinCodeHelper;
import com.server.auditor.ssh.client.presenters.MasterPasswordPresenter;
import com.server.auditor.ssh.client.receivers.NetworkBroadcastReceiver;
import com.server.auditor.ssh.client.settings.SettingsFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import com.server.auditor.ssh.client.ssh.terminal.completion.CompletionStore;
import com.server.auditor.ssh.client.ssh.terminal.completion.DefaultDictionary;
import com.server.auditor.ssh.client.ssh.terminal.completion.MikrotikDictionary;
import com.server.auditor.ssh.client.ssh.terminal.completion.SnippetCompletion;
import com.server.auditor.ssh.client.synchronization.SubscriptionNotRestoredEvent;
import com.server.auditor.ssh.client.synchronization.SyncConstants;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.UnauthorizedApiResponseEvent;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.ui.BooleanFlag;
import com.server.auditor.ssh.client.connections.ConnectionsFragment;
import com.server.auditor.ssh.client.connections.TerminalItemActions;
import com.server.auditor.ssh.client.group.EditGroupFragment;
import com.server.auditor.ssh.client.host.DuplicateHostFragment;
import com.server.auditor.ssh.client.host.EditHostFragment;
import com.server.auditor.ssh.client.local.ChangeAndConnectLocalFragment;
import com.server.auditor.ssh.client.local.EditLocalFragment;
import com.server.auditor.ssh.client.history.ConnectionHistoryPresenter;
import com.server.auditor.ssh.client.history.HistoryDetailsFragment;
import com.server.auditor.ssh.client.history.HistoryFragment;
import com.server.auditor.ssh.client.identity.BaseSelectFragment;
import com.server.auditor.ssh.client.identity.CreateIdentityFragment;
import com.server.auditor.ssh.client.identity.IdentityActionsHelper;
import com.server.auditor.ssh.client.knownhosts.KnownHostInfoFragment;
import com.server.auditor.ssh.client.knownhosts.KnownHostsActionHandler;
import com.server.auditor.ssh.client.knownhosts.KnownHostsFragment;
import com.server.auditor.ssh.client.portforwarding.BasePortForwardingPresenter;
import com.server.auditor.ssh.client.portforwarding.PortForwardingFragment;
import com.server.auditor.ssh.client.portforwarding.RuleEditFragment;
import com.server.auditor.ssh.client.quickconnect.QuickConnectFragment;
import com.server.auditor.ssh.client.fragments.sshkeys.EditSshMultiKey;
import com.server.auditor.ssh.client.fragments.sshkeys.SshKeyCallback;
import com.server.auditor.ssh.client.fragments.sshkeys.SshKeyDeleter;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.HotkeyMatcher;
import com.server.auditor.ssh.client.utils.ShortcutsHelper;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.TimeFormatter;
import com.server.auditor.ssh.client.utils.ToolbarUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.dialog.AppRater;
import com.server.auditor.ssh.client.utils.dialog.MergeIssueHandler;
import com.server.auditor.ssh.client.utils.dialog.ProgressDialogHelper;
import com.server.auditor.ssh.client.utils.groupasync.GroupSyncManager;
import com.server.auditor.ssh.client.utils.groupasync.HostSyncBase;
import com.server.auditor.ssh.client.utils.paths.AppPaths;
import com.server.auditor.ssh.client.widget.OutdatedVersionDialog;
import com.server.auditor.ssh.client.widget.ThemedDrawerArrowDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * The activity receives the sync service's results (onServiceCallback) and the selections from
 * both navigation menus. It also acts as the view for MasterPasswordPresenter and HelpPresenter,
 * so the overridden view methods near the end of the class (selectFragmentAt, openLink,
 * openSupport and others) route presenter requests into FragmentNavigator.
 */
public class SshNavigationDrawerActivity extends HiltInjectedActivity
        implements SyncCallbackResultReceiver, ContainerListener,
        QuickConnectEvents.Listener,
        NavigationView.OnNavigationItemSelectedListener,
        SubscriptionStateListener,
        MasterPasswordPresenter.MainView,
        HelpPresenter.HelpView
{
    /**
     * This field is static so the timestamp survives activity recreation. onResume refreshes it
     * whenever the keyboard-interactive screen is found running, and only relaunches that screen
     * when more than 5000 ms have passed. Example: a resume at 10000 ms after a previous check at
     * 7000 ms gives a gap of 3000 ms, so nothing is launched, but the stamp still moves to 10000.
     */
    private static long lastKeyboardInteractiveLaunchTime = 0;

    private SyncPanelViewHolder syncPanelViewHolder;
    /**
     * This is the fragment last put into the content frame. pendingFragment is the one picked in a
     * menu and waiting for the drawer to close. replaceFragment and the back-stack listener set
     * both to the same fragment, so onDrawerClosed only swaps when a menu pick has made them
     * differ.
     */
    private Fragment currentFragment;
    private Fragment pendingFragment;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navView;
    private NavigationView bottomNavView;
    private QuickConnectEvents quickConnectEvents = new QuickConnectEvents();
    private FragmentNavigator fragmentNavigator = new FragmentNavigator();
    private ListenerManager listenerManager;
    private NavigationSection currentSection;

    private MergeIssueHandler syncErrorHandler;

    private SyncServiceHelper syncServiceHelper;
    /**
     * This is set when popping the quick-connect fragment throws IllegalStateException (the pop
     * happened after the state was saved). onStart checks it and retries the pop once the activity
     * is started again.
     */
    private boolean pendingQuickConnectReopen;
    /**
     * This tracks whether SessionManager.bindService reported a successful bind. onResume rebinds
     * when it is false or the service storage is gone, and onDestroy unbinds only when it is true.
     */
    private boolean isServiceBound = false;

    /**
     * This is cleared in onCreate, in resetRequestFlags and whenever a key request helper reports
     * its data cleared. onServiceCallback sets it on the first 401 result, together with the
     * app-wide unauthorized-notified flag.
     */
    private boolean unauthorizedHandled;
    private HostSyncBase dataProvider;

    /**
     * The section fragments are created once per activity instance and reused on every switch, so
     * their state lives as long as the activity does. sftpFragment and snippetsFragment are the
     * exceptions: they are built lazily by showSftpFragment and showSnippetsFragment.
     */
    private FeedbackFragment feedbackFragment = new FeedbackFragment();
    private ConnectionsFragment terminalsFragment = new ConnectionsFragment();
    private HostGroupsBaseFragment hostsFragment = new HostGroupsBaseFragment();
    private PortForwardingFragment pfRulesFragment = new PortForwardingFragment();
    private BaseSelectFragment keychainsFragment = new BaseSelectFragment();

    private SnippetExecutorPagerFragment searchFragment = new SnippetExecutorPagerFragment();
    private SftpFragment sftpFragment;
    private SnippetListFragment snippetsFragment;

    private SettingsFragment settingsFragment = new SettingsFragment();
    private HistoryFragment historyFragment = new HistoryFragment();
    private NotificationsFragment welcomeFragment = new NotificationsFragment();
    private KnownHostInfoFragment knownHostFragment;

    private KnownHostsFragment knownHostsFragment = new KnownHostsFragment();

    private NotificationStatusViewModel sessionsViewModel;
    private DrawerViewModel drawerViewModel;
    private NavigationViewModel viewModel;

    private ConnectionRefreshReceiver connectionRefreshReceiver = new ConnectionRefreshReceiver();
    private HostGroupsCallbacks hostsListAdapter;

    private BasePortForwardingPresenter pfRulesListener;
    private IdentityActionsHelper identityListAdapter;
    private SshKeyCallback keyManagerListener;
    private NavigationUpdater navigationUpdater;

    private GroupSyncManager hostGroupsHelper;
    /**
     * The preferences are captured when the activity is constructed. They hold the persisted
     * section ("LastOpenedFragment"), the "sync_in_progress" flag, the onboarding flag and the
     * "unauthorized_request" flag that onResume reads.
     */
    private AppSharedPreferences preferences = AppSettings.getInstance().getPreferences();

    private HostsDBAdapter hostsDBAdapter;
    private PFRulesDBAdapter pfRulesDBAdapter;
    private IdentityDBAdapter identityDBAdapter;
    private SnippetDBAdapter snippetDBAdapter;
    private PortKnockingDBAdapter portKnockingDBAdapter;

    /**
     * keyRequestHelper holds the one active master-password prompt, or null when none is active.
     * shouldRequestPassword lets requestPassword open a new prompt while a helper still exists. It
     * becomes false once a request is sent and true again when a key arrives or a caller forces a
     * new prompt.
     */
    private KeyRequestHelper keyRequestHelper = null;
    private boolean shouldRequestPassword = true;

    /**
     * IntentHandler sets this after it writes a section name into preferences. The next onResume
     * pops the top back-stack entry, restores that section and clears the flag.
     */
    private boolean needsFragmentRestore = false;

    private ProgressDialogHelper progressDialog;

    UserProfile2faDialog authyPresenter;
    private SubscriptionPresenter terminalSessionHelper;
    private MasterPasswordPresenter authPresenter;
    private HelpPresenter helpPresenter;

    private NetworkBroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();
    private Toast hotkeysToast;

    /**
     * This maps navigation menu item ids to the section fragments. populateFragmentsArray rebuilds
     * the eight fixed entries, and the SFTP and snippets entries are added or removed with their
     * menu items. getFragmentMenuId does the reverse lookup, and onNavigationItemSelected and
     * selectFragmentAt read it to find the fragment to show.
     */
    private SparseArray<TitleProvider> fragmentsById = new SparseArray<>();

    /**
     * Posted on the EventBus to show hotkey feedback. onHotkeysToastEvent turns each event into a
     * short toast.
     */
    public static class HotkeyToastEvent {
        private String text;

        public HotkeyToastEvent(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Registered in onCreate. Its callback calls activateDevice for every result, whatever the
     * result code, so returning from the two-factor requirement screen always re-runs device
     * activation.
     */
    private ActivityResultLauncher<Intent> activateDeviceLauncher;

    private void openPortForwardingRule(RuleDBModel rule) {
        fragmentNavigator.showPfRuleEditor(rule);
    }

    private void refreshSyncState() {
        SyncStateChecker.check(this, AppSettings.getInstance().getPreferences());
    }

    /**
     * After the quick-connect fragment is shown, the intent is replaced with an empty one so the
     * next onResume does not open it a second time.
     */
    private void handleQuickConnectIntent() {
        if ("action_open_quick_connect".equals(getIntent().getAction())) {
            if (fragmentNavigator != null) {
                fragmentNavigator.showQuickConnect(null);
                setIntent(new Intent());
            }
        }
    }

    /**
     * Runs after every back-stack change. It locks or unlocks the drawer, animates the toolbar
     * icon, hides the keyboard, records the fragment now in the frame as both current and pending,
     * reports it to the NavigationUpdater, and re-observes the sync panel state.
     */
    private class BackStackChangedListener implements FragmentManager.OnBackStackChangedListener {
        @Override
        public void onBackStackChanged() {
            updateDrawerLock();
            animateDrawerIcon();
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // The keyboard stays open only for the host create and edit forms. Those are matched
            // by a substring of the class name, so renaming those classes changes this behaviour.
            if (currentFragment != null &&
                    !currentFragment.getClass().toString().contains("CreateHostFragment") &&
                    !currentFragment.getClass().toString().contains("EditHostFragment")) {
                hideKeyboard();
            }
            SshNavigationDrawerActivity.this.currentFragment = currentFragment;
            pendingFragment = SshNavigationDrawerActivity.this.currentFragment;
            notifyFragmentAttached(currentFragment);
            showSyncPanel();
        }

        /**
         * The toolbar toggle's icon follows the drawer slide offset. Driving onDrawerSlide from 0
         * to 1 over 500 ms turns it into the back arrow when the back stack becomes non-empty.
         * Driving it from 1 to 0 turns it back into the menu icon when the stack empties.
         */
        private void animateDrawerIcon() {
            ValueAnimator a;
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                a = ValueAnimator.ofFloat(1f, 0.0f);
            } else {
                a = ValueAnimator.ofFloat(0.0f, 1f);
            }
            a.addUpdateListener(animation -> {
                float slideOffset = (Float) animation.getAnimatedValue();
                drawerToggle.onDrawerSlide(drawerLayout, slideOffset);
            });
            a.setInterpolator(new DecelerateInterpolator());
            a.setDuration(500);
            a.start();
        }

        /**
         * With entries on the back stack, the start drawer is locked closed. The toolbar button
         * then pops the stack (see onPostCreate) instead of opening the drawer.
         */
        private void updateDrawerLock() {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            }
        }
    }

    /**
     * This builds the callbacks handed to the list fragments and helpers in onCreate. Every field
     * is set in the constructor, and onCreate, ConnectionRefreshReceiver and FragmentNavigator
     * read them later. The method named initIdentityListener fills pfListener, and sessionListener
     * is set to null by unregisterNetworkReceiver.
     */
    class ListenerManager {
        private ConnectionActionListener hostListener;
        private HostGroupsCallbacks.Listener groupListener;
        private ConnectionHistoryPresenter.Callback sshKeyListener;
        private BasePortForwardingPresenter.Callbacks pfListener;
        private ConnectivityListener sessionListener;
        private KnownHostsActionHandler.KnownHostsActionListener knownHostListener;

        private ListenerManager() {
            initHostListener();
            initGroupListener();
            initIdentityListener();
            initKnownHostListener();
            initSshKeyListener();
            initAuthListener();
        }

        private void initSshKeyListener() {
            sshKeyListener = new NavigationDrawerListenerAdapter(this);
        }

        private void initKnownHostListener() {
            // Known-host actions reload the known-hosts list or open a detail or editor screen.
            // The selected host's fragment is stored in the knownHostFragment field because
            // showKnownHostDetails reads that field rather than taking a parameter.
            knownHostListener = new KnownHostsActionHandler.KnownHostsActionListener() {
                @Override
                public void onItemsDeleted() {
                    knownHostsFragment.reloadData();
                }

                @Override
                public void onKnownHostSelected(KnownHost knownHost) {
                    knownHostFragment = KnownHostInfoFragment.newInstance(knownHost);
                    fragmentNavigator.showKnownHostDetails();
                }

                @Override
                public void onConnectionAdded(Connection host) {
                    knownHostsFragment.reloadData();
                    fragmentNavigator.showConnectionDetails(host, true);
                }
            };
        }

        private void initGroupListener() {
            // The group callback opens the group in the hosts fragment and then reloads the
            // known-hosts list (through knownHostListener.onItemsDeleted). Calls with null serve
            // as a general refresh hook for both lists.
            groupListener = groupId -> onGroupSelected(groupId);
        }

        private void initIdentityListener() {
            // onRulesDeleted refreshes the terminal and port-forwarding badges and reloads the
            // rule list. ConnectionRefreshReceiver, updateCurrentConnections and selectFragment
            // call it as a general refresh, not only after a deletion.
            pfListener = new BasePortForwardingPresenter.Callbacks() {
                @Override
                public void onRulesDeleted() {
                    updateSessionCounters();
                    pfRulesFragment.reloadRules();
                }

                @Override
                public void showError(String error) {
                    Toast.makeText(SshNavigationDrawerActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            };
        }

        private void initAuthListener() {
            // This is handed to NetworkBroadcastReceiver. On loss, it posts "offline" to the
            // connectivity LiveData. On reconnect, it starts a profile and bulk sync only when the
            // user is logged in and the activity is at least resumed, and it marks the app online
            // in every case.
            sessionListener = new ConnectivityListener() {
                @Override
                public void onDisconnected() {
                    AppSettings.getInstance().getConnectivityLiveData().postValue("offline");
                }

                @Override
                public void onConnected() {
                    if (AppSettings.getInstance().isLoggedIn()
                            && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        ServiceLocator.getInstance()
                                .getSyncServiceHelper()
                                .startProfileAndBulkSync();
                    }
                    AppSettings.getInstance().setOnline(true);
                }
            };
        }

        private void initHostListener() {
            hostListener = new ConnectionActionListener() {

                @Override
                public void onChangeAndConnect(Connection connection) {
                    fragmentNavigator.showConnectionFragment(connection);
                }

                @Override
                public void onEditConnection(Connection connection) {
                    fragmentNavigator.showConnectionDetails(connection, true);
                }

                @Override
                public void onOpenUsedHost(UsedHost usedHost) {
                    // The receiver's Handler is created on the thread calling onOpenUsedHost. When
                    // the history details screen sends back any result code, the used host's
                    // editor opens without adding a back-stack entry.
                    ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            fragmentNavigator.showConnectionDetails(usedHost, false);
                        }
                    };
                    fragmentNavigator.showUsedHostDetails(usedHost, resultReceiver);
                }
            };
        }

        private void onGroupSelected(Long groupId) {
            hostsFragment.openGroup(groupId);
            knownHostListener.onItemsDeleted();
        }
    }

    /**
     * Supports three URI schemes: the key-confirmation scheme opens the team public-key screen,
     * file URIs are imported by path, and content URIs are copied into the cache directory before
     * import. Any other scheme does nothing. A missing URI only shows the failure toast.
     */
    private void handleOpenFileIntent() {
        Intent intent = getIntent();
        Uri shareUri = intent.getData();

        if (shareUri == null) {
            Toast.makeText(this, R.string.open_file_failed, Toast.LENGTH_LONG).show();
            return;
        }

        if (shareUri.getScheme().equals("termiuskeyconfirmation")) {
            shareUri.getQueryParameter("publicKey");
            // a member's key to confirm: the owner's screen of the team's public keys
            TeamPublicKeyManagementActivity.Companion.startKeyManagement(this);
        } else if (shareUri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            importKeyFile(shareUri.getPath());
        } else if (shareUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            String fileName;
            try {
                // The file name comes from the provider's display-name column. A missing column, a
                // null name, or a name left empty, "." or ".." after new File(name).getName()
                // removes any directories ends the import silently. Example: a display name
                // "keys/id_rsa" becomes "id_rsa" and is copied to the cache directory as id_rsa.
                Cursor cursor = getContentResolver().query(shareUri, null, null, null, null);
                cursor.moveToFirst();
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex < 0) {
                    cursor.close();
                    return;
                }
                fileName = cursor.getString(nameIndex);
                if (fileName == null) {
                    cursor.close();
                    return;
                }
                cursor.close();
                fileName = new File(fileName).getName();
                if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
                    return;
                }
            } catch (Exception e) {
                ErrorReporter.INSTANCE.logException(e);
                return;
            }

            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(shareUri);
                // The copy lands in getCacheDir(). clearCaches deletes plain files there in
                // onDestroy.
                File file = new File(getCacheDir(), fileName);
                OutputStream outputStream = new FileOutputStream(file);
                try {
                    try {
                        // The content is streamed in 1024-byte chunks. A failure while copying is
                        // only printed, and importKeyFile still runs on whatever was written.
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                importKeyFile(file.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The login path passes the sync-enabled flag as updateCreateAccountItem's second argument,
     * while updateAccountMenu passes the premium flag. Which of the two reaches that argument
     * depends on which LiveData fired last.
     */
    private void updateLoginNavigation(Boolean isLoggedIn) {
        updateCreateAccountItem(isLoggedIn, AppSettings.getInstance().isSyncEnabled());
    }

    private boolean isKeyboardInteractiveActivityRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // This checks the top activity of up to 10 running tasks. It matches when the short class
        // name contains the keyboard-interactive activity's simple name.
        List<ActivityManager.RunningTaskInfo> tasksInfo = manager.getRunningTasks(10);
        for (ActivityManager.RunningTaskInfo taskInfo : tasksInfo) {
            if (taskInfo.topActivity.getShortClassName().contains(KeyboardInteractiveRequestActivity.class.getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    private void updateAccountMenu(Boolean isPremium) {
        updateCreateAccountItem(AppSettings.getInstance().isLoggedIn(), isPremium);
    }

    /**
     * The enum constant's name is stored, and getCurrentFragment parses it back with valueOf.
     * IntentHandler writes "Terminals", "PFRules" and "Sftp" directly, so those literals must stay
     * equal to the NavigationSection constant names.
     */
    private void persistSection(NavigationSection section) {
        currentSection = section;
        preferences.edit().putString("LastOpenedFragment", currentSection.toString()).apply();
    }

    /**
     * Both entries are removed from fragmentsById, as well as hiding their menu items.
     * getFragmentMenuId and selectFragmentAt then no longer see SFTP or snippets while the user is
     * logged out or sync is disabled.
     */
    private void hideSftpAndSnippetsMenus() {
        if (sftpFragment != null && fragmentsById.get(R.id.sftp_nav_item) != null) {
            fragmentsById.delete(R.id.sftp_nav_item);
        }
        navView.getMenu().findItem(R.id.sftp_nav_item).setVisible(false);

        if (snippetsFragment != null && fragmentsById.get(R.id.snippets_nav_item) != null) {
            fragmentsById.delete(R.id.snippets_nav_item);
        }
        navView.getMenu().findItem(R.id.snippets_nav_item).setVisible(false);
    }

    private void syncUsername() {
        String currentToken = AnalyticsTracker.getInstance().getToken();
        String projectToken = MixpanelTokenProvider.INSTANCE.getMixpanelToken();

        // The analytics token is replaced only when it differs from the provider's value.
        if (!currentToken.equals(projectToken)) {
            AnalyticsTracker.getInstance().setToken(projectToken);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
    }

    /**
     * The floating action menu starts with its button hidden. Opening it locks the drawer (after a
     * 100 ms delay, in setDrawerLocked) so a swipe cannot pull the drawer over the open menu.
     */
    private void setupFloatingMenu() {
        FloatingActionMenu floatingMenu = findViewById(R.id.floating_action_menu);
        floatingMenu.hideMenuButton(false);
        floatingMenu.setClosedOnTouchOutside(true);
        floatingMenu.setOnMenuToggleListener(this::setDrawerLocked);
    }

    /**
     * The badges show the number of terminal sessions and of port-forwarding sessions, read from
     * SessionManager at call time. They are refreshed when the drawer opens and after connection
     * changes.
     */
    private void updateSessionCounters() {
        setConnectionBadge(R.id.terminals_nav_item, SessionManager.getInstance().getTerminalSessionIds().size());
        setConnectionBadge(R.id.pf_rules_nav_item, SessionManager.getInstance().getPFSessionsIds().size());
    }

    /**
     * Onboarding opens only when the onboarding flag is false or unset and nobody is logged in. It
     * uses request code 4, which onActivityResult handles together with the login flow.
     */
    private void showWelcomeIfNeeded() {
        boolean isNotFirstLaunch = preferences.getBoolean(WelcomeActivity.onboardingKey, false);
        if (!isNotFirstLaunch) {
            if (!AppSettings.getInstance().isLoggedIn()) {
                Intent intent = new Intent(this, WelcomeActivity.class);
                startActivityForResult(intent, 4);
            }
        }
    }

    /**
     * fragmentsById is rebuilt first. SFTP and snippets are added back only when the user is both
     * logged in and has sync enabled; every other combination hides them.
     */
    private void refreshNavigationMenu() {
        populateFragmentsArray();
        if (AppSettings.getInstance().isLoggedIn()) {
            if (AppSettings.getInstance().isSyncEnabled()) {
                showSftpFragment();
                showSnippetsFragment();
            } else {
                hideSftpAndSnippetsMenus();
            }
        } else {
            hideSftpAndSnippetsMenus();
        }
    }

    /**
     * A leftover "sync_in_progress" flag is cleared when sync is disabled, so the UI does not show
     * a sync that can no longer finish. setValue is used because this runs on the main thread in
     * onCreate.
     */
    private void resetSyncFlag() {
        boolean syncFlag = preferences.getBoolean("sync_in_progress", false);
        if (syncFlag && !AppSettings.getInstance().isSyncEnabled()) {
            preferences.edit().putBoolean("sync_in_progress", false).apply();
            syncFlag = false;
        }
        AppSettings.getInstance().getSyncInProgress().setValue(syncFlag);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        int normalColor = ThemeUtils.resolveThemeColor(SshNavigationDrawerActivity.this, R.attr.toolbarElementColor);
        ToolbarUtils.tintToolbar(toolbar, normalColor);
        setSupportActionBar(toolbar);
    }

    private void showSyncPanel() {
        syncPanelViewHolder.observeNotificationState(this);
    }

    /**
     * Runs on the background thread started at the end of onCreate, through initKeyManager. It
     * installs the four completion sources used by the terminal.
     */
    private void initTerminalSettings() {
        app.completion.CompletionFinder completionFinder = app.completion.CompletionFinder.getInstance();
        completionFinder.setPrimarySource(SnippetCompletion.getInstance());
        completionFinder.setModeSource(CompletionStore.getInstance());
        completionFinder.setBaseSource(DefaultDictionary.getInstance());
        completionFinder.setSecondarySource(MikrotikDictionary.getInstance());
    }

    private void initSyncPanel() {
        syncPanelViewHolder = new SyncPanelViewHolder(navView, this, this::onSyncPanelClick);
    }

    /**
     * The NavigationUpdater is created late in onCreate. Attachments reported before that,
     * including the one from restoreLastFragment, are ignored, and so are fragments that do not
     * implement TitleProvider.
     */
    private void notifyFragmentAttached(Fragment fragment) {
        if (fragment instanceof TitleProvider) {
            TitleProvider fragmentTitle = (TitleProvider) fragment;
            if (navigationUpdater != null) {
                navigationUpdater.attachFragment(fragmentTitle);
            }
        }
    }

    /**
     * The toolbar must already be set up and drawerViewModel already obtained, because the drawer
     * toggle binds to the toolbar and the arrow observes the view model. onCreate keeps that
     * order.
     */
    private void initNavigationViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        bottomNavView = findViewById(R.id.nav_view_bottom);
        bottomNavView.setNavigationItemSelectedListener(this);
        navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        LiveData<Boolean> isLoggedInLiveData = AppSettings.getInstance().getLoggedInLiveData();
        LiveData<Boolean> isPremiumLiveData = AppSettings.getInstance().getPremiumLiveData();
        timber.log.Timber.d("register to observe isLogined initializeNavViews");
        isLoggedInLiveData.observe(this, this::updateLoginNavigation);
        isPremiumLiveData.observe(this, this::updateAccountMenu);
        Menu menu = navView.getMenu();
        Menu bottomMenu = bottomNavView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            applyMenuItemFont(item);
        }

        for (int i = 0; i < bottomMenu.size(); i++) {
            MenuItem item = bottomMenu.getItem(i);
            applyMenuItemFont(item);
        }

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close
        ) {

            // Menu picks only set pendingFragment and close the drawer. The swap happens here,
            // after the close, so the drawer animation does not overlap the fragment transaction.
            // Example: with Hosts current, picking History sets pendingFragment to
            // historyFragment, and the close selects it.
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (pendingFragment != null && !currentFragment.equals(pendingFragment)) {
                    fragmentNavigator.selectFragment(pendingFragment);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                updateSessionCounters();
                hideKeyboard();

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        };
        ThemedDrawerArrowDrawable drawerArrow = new ThemedDrawerArrowDrawable(this);
        drawerToggle.setDrawerArrowDrawable(drawerArrow);
        drawerViewModel.getDrawerIconState().observe(this, drawerArrow::applyState);
        drawerLayout.setDrawerListener(drawerToggle);
        initSyncPanel();
        updateThemeMenuLabel(R.id.themes_nav_item);
    }

    /**
     * With the flags combined as in the existing comment below, a visible item also gets 25 dp of
     * bottom padding on the bottom menu. Example: at density 2.75, (int)(25 × 2.75 + 0.5) = 69 px.
     * When the item is hidden, the padding is 0.
     */
    private void updateCreateAccountItem(Boolean isLoggedIn, Boolean isPremium) {
        boolean bLoggined = false;
        boolean bPremium = false;

        if (isLoggedIn != null && isLoggedIn) {
            bLoggined = true;
        }

        if (isPremium != null && isPremium) {
            bPremium = true;
        }

        Menu menu = bottomNavView.getMenu();

        // The item is shown unless the user is both logged in and premium
        bLoggined = !bLoggined;

        if (bLoggined || !bPremium) {
            bLoggined = true;
        }

        float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (25 * scale + 0.5f);

        if (bLoggined) {
            bottomNavView.setPadding(0, 0, 0, dpAsPixels);
        } else {
            bottomNavView.setPadding(0, 0, 0, 0);
        }

        MenuItem itemFreeTrial = menu.findItem(R.id.create_account_item);
        if (itemFreeTrial != null) {
            itemFreeTrial.setVisible(bLoggined);
        }
    }

    /**
     * Created in onCreate (first creation only) and in onNewIntent, then queued in SessionManager.
     * Most actions write a section name into preferences and set needsFragmentRestore, so the next
     * onResume shows that section. Some actions replace the activity's intent with an empty one so
     * later checks in onResume ignore it.
     */
    public class IntentHandler {
        private Intent intent;

        IntentHandler(Intent intent) {
            this.intent = intent;
        }

        public void handleIntent() {
            if (intent == null) {
                return;
            }

            if ("VIEW_CONNECTIONS".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                needsFragmentRestore = true;
                List<ActiveConnection> terminalActiveConnections = SessionManager.getInstance().getActiveTerminalConnection();
                // When exactly one terminal session exists and an active connection is listed,
                // that session opens directly and this activity finishes instead of showing the
                // list.
                if (SessionManager.getInstance().getTerminalSessionIds().size() == 1 && terminalActiveConnections.size() > 0) {
                    ActiveConnection terminalConnection = terminalActiveConnections.get(0);
                    TerminalConnectionManager.openActiveTerminalSession(SshNavigationDrawerActivity.this, (int) terminalConnection.getId());
                    SshNavigationDrawerActivity.this.finish();
                }
            } else if ("VIEW_CHOSEN_CONNECTIONS".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                needsFragmentRestore = true;
            } else if ("VIEW_PORT_FORWARDING".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "PFRules").apply();
                needsFragmentRestore = true;
                setIntent(new Intent());
            } else if ("VIEW_SFTP".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "Sftp").apply();
                needsFragmentRestore = true;
                setIntent(new Intent());
            } else if ("action_connect_to_host".equals(intent.getAction())) {
                setIntent(new Intent());
                preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                needsFragmentRestore = true;
                // A missing "host_item" extra looks up id 0. A null host starts nothing, but the
                // Terminals section is still restored.
                Host host = ServiceLocator.getInstance().getHostsRepository().getHostById(intent.getLongExtra("host_item", 0L));
                if (host != null) {
                    TerminalConnectionManager.startTerminalSession(SshNavigationDrawerActivity.this, host);
                }
            } else if ("action_connect_to_current".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                needsFragmentRestore = true;
                long id = intent.getLongExtra("active_connection_item", 0L);
                TerminalConnectionManager.openActiveTerminalSession(SshNavigationDrawerActivity.this, (int) id);
            } else if ("action_open_pro".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                TermiusPremiumFeaturesListActivity.start(SshNavigationDrawerActivity.this, 115);
            } else if ("VIEW_LOGIN_FRAGMENT".equals(intent.getAction())) {
                pendingFragment = settingsFragment;
                if (fragmentNavigator != null) {
                    fragmentNavigator.selectFragment(pendingFragment);
                }
            } else if ("VIEW_OUTDATE_ALERT".equals(intent.getAction())) {
                new OutdatedVersionDialog(SshNavigationDrawerActivity.this).show();
            } else if ("android.intent.action.QUICK_CONNECT".equals(intent.getAction())) {
                // This quick-connect instance finishes the whole activity once a connection opens.
                // It replaces the frame without a back-stack entry. A new fragment is never in
                // fragmentsById, so the lookup gives 0 and no menu item is checked.
                QuickConnectFragment quickConnectFragment = new QuickConnectFragment();
                quickConnectFragment.setListener(new QuickConnectFragment.ConnectionListener() {
                    @Override
                    public void onConnectionOpened(Connection connection) {
                        finish();
                    }

                    @Override
                    public void onConnectionResult(int i, Connection connection) {
                    }
                });
                fragmentNavigator.replaceFragment(quickConnectFragment, getFragmentMenuId(quickConnectFragment), false);
            } else if ("android.intent.action.CONNECT_HOST".equals(intent.getAction())) {
                // -1 marks a missing shortcut id. Both that case and an unknown host return before
                // the intent is cleared.
                long hostId = intent.getLongExtra("shortcut_connection_id", -1L);

                if (hostId == -1L) {
                    return;
                }

                Host host = ServiceLocator.getInstance().getHostsRepository().getHostById(hostId);

                if (host == null) {
                    return;
                }

                openTerminalSession(host);
                setIntent(new Intent());
            } else if ("android.intent.action.FORCE_LOGOUT".equals(intent.getAction())) {
                // Account data is reset first, then settings are selected behind the login screen.
                // The login screen is started with request code 4, so its result goes through the
                // same handling as onboarding.
                SessionCleaner.resetAccountData(SshNavigationDrawerActivity.this);
                if (fragmentNavigator != null) {
                    fragmentNavigator.selectFragment(settingsFragment);
                }
                Intent authIntent = new Intent(SshNavigationDrawerActivity.this, LoginActivity.class);
                authIntent.setAction("sa_action_login");
                authIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(authIntent, 4);
            } else if (isViewIntent(intent)) {
                // ssh, telnet and mosh links keep the intent, because onResume's
                // handleConnectionUriIntent reads it. Other VIEW intents are cleared after the
                // file import.
                handleOpenFileIntent();
                if (!isSshOrTelnetIntent(getIntent()))
                    setIntent(new Intent());
            }
        }

        @Override
        public String toString() {
            return intent.getAction();
        }
    }

    private boolean isSshOrTelnetIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri data = intent.getData();
        if (data == null) {
            return false;
        }
        String scheme = data.getScheme();
        return "ssh".equals(scheme) || "telnet".equals(scheme) || "mosh".equals(scheme);
    }

    private boolean isViewIntent(Intent intent) {
        return Intent.ACTION_VIEW.equals(intent.getAction());
    }

    /**
     * Locking is delayed 100 ms when the floating menu opens. Unlocking on close is immediate.
     */
    private void setDrawerLocked(boolean menuOpen) {
        if (menuOpen) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }, 100L);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    private void onSyncPanelClick(View v) {
        showUserProfile();
    }

    /**
     * onCreate observes this on the premium LiveData. It rebuilds the menu on every change, and
     * refreshes the sync state only when the value is false.
     */
    private void onLoginStateChanged(Boolean isLoggedIn) {
        refreshNavigationMenu();
        if (isLoggedIn != null && !isLoggedIn) {
            refreshSyncState();
        }
    }

    /**
     * The constant names are what persistSection stores and getCurrentFragment parses. Renaming a
     * constant makes a previously saved section fall back to Hosts.
     */
    private enum NavigationSection {
        Terminals,
        Hosts,
        PFRules,
        Sftp,
        History,
        Identities,
        KnownHosts
    }

    private void initKeyManager() {
        KeyShareHelper.clearCache();
        initTerminalSettings();
    }

    private void initImportService() {
        // App launches are counted for the rating prompt only when the activity was not opened to
        // view a file or link.
        if (!isViewIntent(getIntent())) {
            AppRater.incrementLaunchCount(preferences);
            AppRater.onAppLaunch(this);
        }
    }

    /**
     * The link's scheme, user info, host and port fill a HostConnectionInfo for the hosts screen.
     * An optional password extra is added when present. Uri.getPort gives -1 when the link has no
     * port, and that -1 is passed on unchanged.
     */
    private void handleConnectionUriIntent() {
        if (getIntent() != null) {
            Uri connectionUri = getIntent().getData();
            if (connectionUri == null) return;
            String username = connectionUri.getUserInfo();
            int port = connectionUri.getPort();
            String host = connectionUri.getHost();
            HostConnectionInfo hostConnectionInfo = new HostConnectionInfo();
            String scheme = connectionUri.getScheme();
            String password = getIntent().getStringExtra("com.serverauditor.password");
            hostConnectionInfo.setScheme(scheme);
            hostConnectionInfo.setUsername(username);
            hostConnectionInfo.setHost(host);
            hostConnectionInfo.setPort(port);
            if (password != null) {
                hostConnectionInfo.setPassword(password);
            }
            fragmentNavigator.selectFragment(hostsFragment);
            hostsFragment.setConnectionInfo(hostConnectionInfo);
        }
    }

    /**
     * Nothing happens without a stored API key. Otherwise the entered key is handed to the master
     * password presenter together with the stored username.
     */
    private void storeUserKey(byte[] key) {
        ApiKey apiKey = AppSettings.getInstance().getApiKey();
        if (apiKey != null) {
            String username = apiKey.getUsername();
            authPresenter.login(username, key);
        }
    }

    /**
     * The receiver calls listenerManager.sessionListener, so listenerManager must exist first.
     * onCreate creates it before this call, and onDestroy undoes the registration.
     */
    private void registerConnectivityReceiver() {
        IntentFilter connectivityIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver.setConnectivityListener(listenerManager.sessionListener);
        registerReceiver(networkReceiver, connectivityIntentFilter);
    }

    private void registerRefreshReceivers() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager lbm = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valmenex.gloria.SA_REFRESH_CONNECTIONS");
        intentFilter.addAction("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
        lbm.registerReceiver(connectionRefreshReceiver, intentFilter);
    }

    /**
     * Refresh broadcasts are handled only while the activity is at least resumed. Broadcasts
     * received in other states are dropped, not deferred. The connections action refreshes the
     * hosts and known-hosts lists, the port-forwarding rules and the badges; the keys action posts
     * an identities-changed event.
     */
    private class ConnectionRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                String action = intent.getAction();
                if ("com.valmenex.gloria.SA_REFRESH_CONNECTIONS".equals(action)) {
                    EventBus.getInstance().post(new ConnectionsChangedEvent());
                    listenerManager.groupListener.onGroupSelected(null);
                    listenerManager.pfListener.onRulesDeleted();
                }

                if ("com.valmenex.gloria.SA_REFRESH_SSH_KEYS".equals(action)) {
                    EventBus.getInstance().post(new BaseSelectFragment.IdentitiesChangedEvent());
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void updateBottomNavigationViewVisibility() {
        // Re-applies the create-account item and padding from the current login state, read
        // directly instead of from LiveData.
        boolean isLoggedIn = AppSettings.getInstance().isLoggedIn();
        updateLoginNavigation(isLoggedIn);
    }

    private void applyMenuItemFont(MenuItem item) {
        Typeface font = androidx.core.content.res.ResourcesCompat.getFont(SshNavigationDrawerActivity.this, R.font.circularxx_bold);
        // A span covering the whole title applies the bold font, because MenuItem titles take a
        // CharSequence rather than a typeface.
        SpannableString spannableString = new SpannableString(item.getTitle());
        spannableString.setSpan(new CustomTypefaceSpan("", font), 0, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(spannableString);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The EventBus registration lasts from onStart to onStop, so the @Subscribe handlers below
        // run only while the activity is visible.
        EventBus.getInstance().register(this);
        // This retries the quick-connect pop that failed with IllegalStateException, and only when
        // that fragment is still in the frame.
        if (pendingQuickConnectReopen && getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof QuickConnectFragment) {
            pendingQuickConnectReopen = false;
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ShortcutsHelper.updateShortcuts(this);
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void updateDrawerIndicator(BooleanFlag event) {
        if (event.enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        }
    }

    @Subscribe
    public void updateCurrentConnections(ConnectionsChangedEvent event) {
        updateSessionCounters();
        listenerManager.groupListener.onGroupSelected(null);
        listenerManager.pfListener.onRulesDeleted();
    }

    @Subscribe
    public void onHotkeysToastEvent(HotkeyToastEvent event) {
        // Any previous hotkey toast is cancelled, so rapid hotkeys replace the message instead of
        // queueing toasts.
        if (hotkeysToast != null) {
            hotkeysToast.cancel();
        }
        hotkeysToast = Toast.makeText(this, event.getText(), Toast.LENGTH_SHORT);
        hotkeysToast.show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On the SFTP screen, the delete key (backspace) moves up a directory instead of going to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (sftpFragment != null && sftpFragment.isVisible()) {
                sftpFragment.navigateBack();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The queued handlers read getIntent() (the opened file or link): the new intent first.
        setIntent(intent);
        // The handler keeps its own reference to the new intent, so later setIntent calls do not
        // change which action it handles.
        SessionManager.getInstance().enqueueIntentHandler(new IntentHandler(intent));
    }

    private boolean handleHotkey(KeyEvent keyEvent) {
        return quickConnectEvents.handleHotkey(SshNavigationDrawerActivity.this, keyEvent);
    }

    @Override
    protected boolean handleKeyEvent(KeyEvent keyEvent) {
        // Short-circuits: quickConnectEvents only sees events that HotkeyMatcher reports as hotkey
        // presses.
        return HotkeyMatcher.isHotkeyPressed(keyEvent) && handleHotkey(keyEvent);
    }

    /**
     * This may be called off the main thread, hence runOnUiThread. The existing helper is cleared
     * and shouldRequestPassword is set, so requestPassword is not blocked by an older pending
     * request.
     */
    @Override
    public void onPasswordRequired(String prompt) {
        if (keyRequestHelper != null) {
            keyRequestHelper.clear();
        }
        shouldRequestPassword = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestPassword(prompt);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved; the last opened section is restored from preferences
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending quick connect discards the current intent before any intent-driven step below
        // can act on it.
        if (AppSettings.getInstance().isQuickConnectPending()) {
            setIntent(new Intent());
            AppSettings.getInstance().clearQuickConnectPending();
        }

        // The push-messaging token is compared with the copy in secure storage. Only a changed
        // token is stored, flagged for resending in preferences, and, when logged in, followed by
        // device activation. Failed tasks, exceptions from getResult and null results are logged
        // or ignored.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.iid.InstanceIdResult>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.iid.InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                com.google.firebase.iid.InstanceIdResult cloudProvider;
                try {
                    cloudProvider = task.getResult();
                } catch (Throwable e) {
                    ErrorReporter.INSTANCE.logException(e);
                    return;
                }

                if (cloudProvider == null) {
                    try {
                        ErrorReporter.INSTANCE.logException(task.getException());
                    } catch (Throwable e) {
                        ErrorReporter.INSTANCE.logException(e);
                    }

                    return;
                }

                String newToken = cloudProvider.getToken();
                SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
                String savedToken = new String(secureStorage.getBytes("66636D5F707573685F746F6B656E", new byte[0]));
                if (!newToken.equals(savedToken)) {
                    byte[] newTokenBytes = newToken.getBytes(kotlin.text.Charsets.UTF_8);
                    secureStorage.putBytes("66636D5F707573685F746F6B656E", newTokenBytes);
                    AppSettings.getInstance().getPreferences().edit()
                            .putBoolean("is_need_resend_fcm_push_token", true).apply();
                    if (AppSettings.getInstance().isLoggedIn()) {
                        ServiceLocator
                                .getInstance()
                                .getSyncServiceHelper()
                                .activateDevice();

                    }
                }
            }
        });

        // Rebinds when the previous bind failed or SessionManager reports that its storage service
        // is gone.
        if (!isServiceBound || SessionManager.getInstance().isSessionStorageServiceNull()) {
            isServiceBound = SessionManager.getInstance().bindService(SshNavigationDrawerActivity.this);
        }
        if (preferences.getBoolean("unauthorized_request", false)) {
            requestPassword(null);
        }
        // The top back-stack entry is popped synchronously before the saved section is selected,
        // so the section the intent asked for replaces whatever screen was open.
        if (needsFragmentRestore) {
            getSupportFragmentManager().popBackStackImmediate();
            restoreLastFragment();
            needsFragmentRestore = false;
        }
        handleQuickConnectIntent();
        // Brings the running keyboard-interactive prompt back to the front, throttled through
        // lastKeyboardInteractiveLaunchTime.
        if (isKeyboardInteractiveActivityRunning()) {
            Intent intent = new Intent(this, KeyboardInteractiveRequestActivity.class);
            intent.setAction("action_simply_bring_to_front");
            if (System.currentTimeMillis() - lastKeyboardInteractiveLaunchTime > 5000L) {
                startActivity(intent);
            }
            lastKeyboardInteractiveLaunchTime = System.currentTimeMillis();
        }
        refreshSyncState();
        // Connection links are handled only while the PIN lock is not engaged. Otherwise the
        // intent stays set, so a later resume after unlocking can still handle it.
        if (!isPinCodeLocked() && isSshOrTelnetIntent(getIntent())) {
            handleConnectionUriIntent();
            setIntent(new Intent());
        }
    }

    private boolean isPinCodeLocked() {
        SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
        // The encoded "unlocked" value serves as the default when nothing is stored
        String defaultValue = PinCodeHelper.writeFlag(true, "6170705F6C6F636B6564");
        byte[] defaultBytes = defaultValue.getBytes(kotlin.text.Charsets.UTF_8);
        String storedValue = new String(secureStorage.getBytes("6170705F6C6F636B6564", defaultBytes), kotlin.text.Charsets.UTF_8);
        return PinCodeHelper.readFlag(storedValue, "6170705F6C6F636B6564", true);
    }

    /**
     * Both refresh broadcasts go through LocalBroadcastManager. This activity's
     * ConnectionRefreshReceiver picks them up, but only while it is resumed.
     */
    protected void broadcastConnectionsRefresh() {
        Intent intent = new Intent("com.valmenex.gloria.SA_REFRESH_CONNECTIONS");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void broadcastKeysRefresh() {
        Intent intent = new Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The receiver field is set to null here, so this must run once. It is called from onDestroy.
     */
    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
        networkReceiver.setConnectivityListener(null);
        listenerManager.sessionListener = null;
        networkReceiver = null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
        // The toolbar button pops the back stack when there is one. With an empty stack, it opens
        // or closes the start drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    if (drawerLayout != null) {
                        if (!(drawerLayout.isDrawerOpen(Gravity.START))) {
                            drawerLayout.openDrawer(Gravity.START);
                        } else {
                            drawerLayout.closeDrawer(Gravity.START);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        notifyFragmentAttached(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the inflated layout
        // already uses the chosen color theme.
        syncUsername();
        AppSettings.getInstance().setOnline(false);
        ThemeUtils.applyTheme(this, AppSettings.getInstance().getColorTheme());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer_main);

        // The view models and presenters come from the activity's ViewModelProvider and survive
        // recreation. The main view is re-attached on every onCreate.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        sessionsViewModel = viewModelProvider.get(NotificationStatusViewModel.class);
        drawerViewModel = viewModelProvider.get(DrawerViewModel.class);
        viewModel = viewModelProvider.get(NavigationViewModel.class);
        authPresenter = viewModelProvider.get(MasterPasswordPresenter.class);
        authPresenter.attachMainView(this);
        helpPresenter = viewModelProvider.get(HelpViewModel.class);
        helpPresenter.attachView(this);
        resetSyncFlag();
        terminalSessionHelper = new SubscriptionPresenter(this);
        terminalSessionHelper.setListener(this);

        progressDialog = new ProgressDialogHelper(getResources().getString(R.string.progressdialog_logout));

        AppPaths.init(SshNavigationDrawerActivity.this);

        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        setupToolbar();

        // Pending fragment transactions finish first, so later lookups in the content frame see
        // the restored fragments.
        getSupportFragmentManager().executePendingTransactions();
        listenerManager = new ListenerManager();

        unauthorizedHandled = false;

        initNavigationViews();

        syncErrorHandler = new MergeIssueHandler();

        hostsDBAdapter = serviceLocator.getHostsDb();
        pfRulesDBAdapter = serviceLocator.getPfRulesDb();
        snippetDBAdapter = serviceLocator.getSnippetDb();
        portKnockingDBAdapter = serviceLocator.getPortKnockingDb();
        identityDBAdapter = serviceLocator.getIdentityDb();
        syncServiceHelper = ServiceLocator.getInstance().getSyncServiceHelper();
        syncServiceHelper.addListener(this);
        showWelcomeIfNeeded();

        // dataProvider must exist before hostsListAdapter is built. hostsListAdapter in turn must
        // exist before showSftpFragment runs (from the premium observer or a restored Sftp
        // section), because that call passes it to the SFTP fragment.
        dataProvider = serviceLocator.getSyncProgress(syncServiceHelper);
        hostGroupsHelper = new GroupSyncManager(this, listenerManager.groupListener, syncServiceHelper);
        TerminalItemActions terminalItemActions = new TerminalItemActions(this, listenerManager.hostListener);
        ConnectionHistoryPresenter historyHelper = new ConnectionHistoryPresenter(this, listenerManager.hostListener, listenerManager.sshKeyListener);
        KnownHostsActionHandler knownHostsActionHandler = new KnownHostsActionHandler(listenerManager.knownHostListener);
        // Selecting a host in the list opens its editor with a back-stack entry, not a terminal
        // session.
        hostsListAdapter = new HostGroupsCallbacks(this, listenerManager.groupListener,
                dataProvider, listenerManager.hostListener, hostsDBAdapter, ServiceLocator.getInstance().getHostsRepository()) {
            @Override
            public void onHostSelected(long hostId, Host host) {
                openHostSession(host);
            }
        };
        pfRulesListener = new BasePortForwardingPresenter(this, listenerManager.pfListener, pfRulesDBAdapter) {
            @Override
            public void onRuleLoaded(long id, RuleDBModel rule) {
                openPortForwardingRule(rule);
            }
        };

        identityListAdapter = new IdentityActionsHelper(serviceLocator.getIdentityApi(), identityDBAdapter) {
            @Override
            public void showEditor(long id, Identity identity) {
                editIdentity(id, identity);
            }
        };

        keyManagerListener = new SshKeyCallback() {
            @Override
            public void onKeyAction(KeyGroup group) {
                editSshKey(group);
            }
        };

        HostGroupActions groupActions = new HostGroupActions() {
            @Override
            public void onGroupSelected(GroupDBModel group) {
                if (group == null) {
                    return;
                }
                fragmentNavigator.showGroupHosts(group);
            }

            @Override
            public void deleteGroups(List<GroupDBModel> groups, Long firstLevelVisibleGroupId, boolean shouldAskVausDelete) {
                hostGroupsHelper.deleteGroups(groups, firstLevelVisibleGroupId, shouldAskVausDelete);
            }
        };

        setupFloatingMenu();
        terminalsFragment.setConnectionListener(terminalItemActions);
        terminalsFragment.setContainerListener(this);
        hostsFragment.setHostGroupsCallbacks(hostsListAdapter);
        hostsFragment.setGroupCallbacks(groupActions);
        pfRulesFragment.setPresenter(pfRulesListener);

        SshKeyDeleter sshKeyDeleter = new SshKeyDeleter(new AlertDialog.Builder(this));
        sshKeyDeleter.setDeletedListener(() -> {
            EventBus.getInstance().post(new BaseSelectFragment.IdentitiesChangedEvent());
        });

        keychainsFragment.setIdentityActions(identityListAdapter);
        keychainsFragment.setKeyCallback(keyManagerListener);
        keychainsFragment.setKeyDeleter(sshKeyDeleter);

        historyFragment.setHistoryListener(historyHelper);
        knownHostsFragment.setActionHandler(knownHostsActionHandler);
        listenerManager.knownHostListener.onItemsDeleted();

        // The intent is queued only when there is no saved state, so a recreate (for example after
        // a theme change) does not replay the launch action.
        if (savedInstanceState == null) {
            SessionManager.getInstance().enqueueIntentHandler(new IntentHandler(getIntent()));
        }
        registerRefreshReceivers();
        registerConnectivityReceiver();

        // The observer fires with the current value once the activity is started. That first call
        // builds fragmentsById and the SFTP and snippet menu items.
        AppSettings.getInstance().getPremiumLiveData().observe(this, this::onLoginStateChanged);

        // The back-stack listener is added before restoreLastFragment, so the first selection
        // already updates the drawer lock and the current fragment.
        fragmentNavigator.addBackStackListener();
        restoreLastFragment();
        initImportService();
        navigationUpdater = new NavigationUpdater(getSupportActionBar());
        // Key caches are cleared and completion sources installed on a separate thread, off the
        // main thread.
        new Thread(SshNavigationDrawerActivity.this::initKeyManager).start();

        if (AppSettings.isRecreateRequired()) {
            AppSettings.setRecreateRequired(false);
        }
        drawerLayout.setScrimColor(getResources().getColor(R.color.palette_black_5));
        // The result launcher is registered during onCreate, as AndroidX requires before the
        // activity is started. onServiceCallback launches it for the two-factor requirement
        // screen.
        activateDeviceLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                result -> ServiceLocator.getInstance().getSyncServiceHelper().activateDevice()
        );
    }

    /**
     * Linear search by equals over fragmentsById. 0 means the fragment has no menu item, and
     * replaceFragment then checks no item.
     */
    private int getFragmentMenuId(Fragment fragment) {
        for (int i = 0; i < fragmentsById.size(); i++) {
            int key = fragmentsById.keyAt(i);
            if (fragment.equals(fragmentsById.get(key))) {
                return key;
            }
        }
        return 0;
    }

    private class FragmentNavigator {

        /**
         * Does nothing when quick connect is already in the frame. It uses its own fade
         * transaction with a back-stack entry, plus a shared element only when a source view is
         * given.
         */
        private void showQuickConnect(View fromView) {
            if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof QuickConnectFragment) {
                return;
            }

            QuickConnectFragment quickConnectFragment = new QuickConnectFragment();
            quickConnectFragment.setListener(new QuickConnectFragment.ConnectionListener() {
                @Override
                public void onConnectionOpened(Connection connection) {
                    if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof QuickConnectFragment) {
                        // popBackStack throws IllegalStateException once the state is saved. The
                        // flag defers the pop to onStart.
                        try {
                            getSupportFragmentManager().popBackStack();
                        } catch (IllegalStateException e) {
                            pendingQuickConnectReopen = true;
                        }

                    }
                }

                @Override
                public void onConnectionResult(int result, Connection connection) {
                }
            });

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (fromView != null) {
                transaction.addSharedElement(fromView, "quick_connect_open");
            }

            transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout)
                    .replace(R.id.content_frame, quickConnectFragment)
                    .addToBackStack(null)
                    .commit();

        }

        /**
         * Switch between local and remote connection fragments.
         * @param connection Connection
         */
        private void showConnectionFragment(Connection connection) {
            Fragment fragment = null;

            // Local connections open the local change-and-connect form and remote ones the
            // duplicate-host form, both with a back-stack entry. Other host types do nothing.
            switch (connection.getHostType()) {
                case local:
                    fragment = (ChangeAndConnectLocalFragment) ChangeAndConnectLocalFragment.newInstance(connection);
                    replaceFragment(fragment, getFragmentMenuId(fragment), true);
                    break;
                case remote:
                    fragment = DuplicateHostFragment.newInstance(connection);
                    replaceFragment(fragment, getFragmentMenuId(fragment), true);
                    break;
                default:
                    break;
            }
        }

        private void addBackStackListener() {
            getSupportFragmentManager().addOnBackStackChangedListener(new BackStackChangedListener());
        }

        /**
         * current and pending are updated before the transaction. The old fragment's own manager
         * is used when there is one, so a detached old fragment with no manager ends in a logged
         * error and no commit, while both fields already point at the new fragment.
         */
        private void replaceFragment(Fragment fragment, int id, boolean backStack) {
            Fragment oldFragment = currentFragment;
            currentFragment = fragment;
            pendingFragment = currentFragment;
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (oldFragment != null) {
                fragmentManager = oldFragment.getFragmentManager();
            }

            if (fragmentManager == null) {
                ErrorReporter.INSTANCE.logException(new IllegalStateException("Fragment manager is null!"));
                return;
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            MenuItem item = navView.getMenu().findItem(id);

            if (item != null) {
                item.setChecked(true);
            }

            // The fade is skipped only when leaving a class whose name contains
            // "SettingsBackgroundWrapper". The first replacement, with no old fragment, always
            // fades.
            if (oldFragment != null) {
                if (!oldFragment.getClass().toString().contains("SettingsBackgroundWrapper")) {
                    fragmentTransaction.setCustomAnimations(
                            R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
                }
            } else {
                fragmentTransaction.setCustomAnimations(
                        R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
            }

            if (backStack) {
                fragmentTransaction.replace(R.id.content_frame, fragment).addToBackStack(null);
            } else {
                fragmentTransaction.replace(R.id.content_frame, fragment);
            }

            fragmentTransaction.commit();
        }

        /**
         * The target must implement TitleProvider. It is matched to a section by title resource
         * id, so two sections sharing a title resource would resolve to the first match. One
         * back-stack entry is popped (asynchronously) first. Settings and notifications are pushed
         * with a back-stack entry, and every other fragment replaces the frame without one.
         */
        private void selectFragment(Fragment fragment) {
            if (!isFinishing() && !isDestroyed()) {
                getSupportFragmentManager().popBackStack();
                int id = ((TitleProvider) fragment).getTitleResId();
                if (id == terminalsFragment.getTitleResId()) {
                    navView.setCheckedItem(R.id.terminals_nav_item);
                    currentSection = NavigationSection.Terminals;
                    persistSection(currentSection);
                } else if (id == hostsFragment.getTitleResId()) {
                    navView.setCheckedItem(R.id.hosts_nav_item);
                    currentSection = NavigationSection.Hosts;
                    persistSection(currentSection);
                    // Selecting hosts or port forwarding also reloads its list through the shared
                    // listener hooks.
                    listenerManager.groupListener.onGroupSelected(null);
                } else if (id == pfRulesFragment.getTitleResId()) {
                    navView.setCheckedItem(R.id.pf_rules_nav_item);
                    currentSection = NavigationSection.PFRules;
                    persistSection(currentSection);
                    listenerManager.pfListener.onRulesDeleted();
                } else if (id == historyFragment.getTitleResId()) {
                    navView.setCheckedItem(R.id.histories_nav_item);
                    currentSection = NavigationSection.History;
                    persistSection(currentSection);
                } else if (sftpFragment != null && id == sftpFragment.getTitleResId()) {
                    navView.setCheckedItem(R.id.sftp_nav_item);
                    showSftpFragment();
                    currentSection = NavigationSection.Sftp;
                    persistSection(currentSection);
                } else if (keychainsFragment != null && id == keychainsFragment.getTitleResId()) {
                    navView.setCheckedItem(R.id.keychains_nav_item);
                    currentSection = NavigationSection.Identities;
                    persistSection(currentSection);
                } else if (knownHostsFragment != null && id == knownHostsFragment.getTitleResId()) {
                    navView.setCheckedItem(R.id.known_hosts_nav_item);
                    currentSection = NavigationSection.KnownHosts;
                    persistSection(currentSection);
                }

                if (fragment instanceof SettingsFragment || fragment instanceof NotificationsFragment) {
                    replaceFragment(fragment, getFragmentMenuId(fragment), true);
                } else {
                    replaceFragment(fragment, getFragmentMenuId(fragment), false);
                }
            }
        }

        private void showUsedHostDetails(UsedHost connection, ResultReceiver resultReceiver) {
            Fragment fragment = HistoryDetailsFragment.Companion.newInstance(connection, resultReceiver);
            replaceFragment(fragment, getFragmentMenuId(fragment), true);
        }

        private void showIdentityEditor(long id, Identity identity) {
            CreateIdentityFragment fragment = new CreateIdentityFragment();
            if (identity != null) {
                fragment.setEditedIdentity(id, identity);
            }
            replaceFragment(fragment, getFragmentMenuId(fragment), true);
        }

        /**
         * Shows whatever knownHostFragment the last onKnownHostSelected stored.
         */
        private void showKnownHostDetails() {
            KnownHostInfoFragment fragment = knownHostFragment;
            replaceFragment(fragment, getFragmentMenuId(knownHostFragment), true);
        }

        private void showPfRuleEditor(RuleDBModel rule) {
            RuleEditFragment fragment = RuleEditFragment.newInstance(rule);
            replaceFragment(fragment, getFragmentMenuId(fragment), true);
        }

        private void showPortKnockingEditor(PortKnockingDBModel portKnockingDBModel) {
            PortKnockingEditFragment portKnockingEditFragment = PortKnockingEditFragment.newInstance(portKnockingDBModel);
            replaceFragment(portKnockingEditFragment, getFragmentMenuId(portKnockingEditFragment), true);
        }

        private void showSnippetEditor(SnippetDBModel snippet) {
            SnippetEditFragment fragment = SnippetEditFragment.createInstance(snippet);
            replaceFragment(fragment, getFragmentMenuId(fragment), true);
        }

        private void showConnectionDetails(Connection connection, boolean backStack) {
            Fragment fragment = null;

            // Local connections open the local editor and remote ones the host editor. Other host
            // types do nothing.
            switch (connection.getHostType()) {
                case local:
                    AnalyticsTracker.getInstance().trackLocalOpened();
                    fragment = EditLocalFragment.newInstance(connection);
                    replaceFragment(fragment, getFragmentMenuId(fragment), backStack);
                    break;
                case remote:
                    AnalyticsTracker.getInstance().trackLocalOpened();
                    fragment = EditHostFragment.newInstance(connection);
                    replaceFragment(fragment, getFragmentMenuId(fragment), backStack);
                    break;
                default:
                    break;
            }
        }

        private void showSshKeyEditor(KeyGroup keyGroup) {
            EditSshMultiKey fragment = new EditSshMultiKey();
            if (keyGroup != null) {
                fragment.setMultiKey(keyGroup);
            }
            replaceFragment(fragment, getFragmentMenuId(fragment), true);
        }

        private void showGroupHosts(GroupDBModel group) {
            AnalyticsTracker.getInstance().trackGroupOpened();

            EditGroupFragment fragment = EditGroupFragment.newInstance(group.getIdInDatabase());
            replaceFragment(fragment, getFragmentMenuId(fragment), true);
        }

        /**
         * Reads the saved section and falls back to Hosts when the stored name is not an enum
         * constant; the result is saved back. Example: a stored "Sftp" calls showSftpFragment,
         * which also makes the SFTP menu item visible, while a stored "Foo" throws inside valueOf
         * and yields the hosts fragment.
         */
        public Fragment getCurrentFragment() {
            NavigationSection section;

            try {
                section = NavigationSection.valueOf(preferences.getString("LastOpenedFragment", NavigationSection.Hosts.name()));
            } catch (IllegalArgumentException exception) {
                section = NavigationSection.Hosts;
            }

            currentSection = section;
            persistSection(currentSection);

            Fragment fragment;
            switch (currentSection) {
                case Terminals:
                    fragment = terminalsFragment;
                    break;
                case Hosts:
                    fragment = hostsFragment;
                    break;
                case PFRules:
                    fragment = pfRulesFragment;
                    break;
                case History:
                    fragment = historyFragment;
                    break;
                case Sftp:
                    fragment = showSftpFragment();
                    break;
                case Identities:
                    fragment = keychainsFragment;
                    break;
                case KnownHosts:
                    fragment = knownHostsFragment;
                    break;
                default:
                    fragment = hostsFragment;
                    break;
            }
            return fragment;
        }
    }

    @Override
    public void onDestroy() {
        timber.log.Timber.d("SessionManager: SshNavDrawerActivity onDestroy");
        // SFTP sessions are disconnected and the session service unbound before the receivers are
        // removed. An unbind that throws IllegalArgumentException is only logged, and the bound
        // flag is still cleared.
        SessionManager.getInstance().disconnectAllSftpSessions();
        if (isServiceBound) {
            try {
                timber.log.Timber.d("SessionManager: SshNavDrawerActivity onDestroy unbindService");
                SessionManager.getInstance().unbindService(SshNavigationDrawerActivity.this);
            } catch (IllegalArgumentException e) {
                ErrorReporter.INSTANCE.logException(e);
            }
            isServiceBound = false;
        } else {
            timber.log.Timber.d("SessionManager: SshNavDrawerActivity onDestroy service is not binded");
        }
        unregisterSyncReceiver();
        unregisterNetworkReceiver();
        clearCaches();
        syncServiceHelper.removeListener(this);
        KeyShareHelper.clearCache();
        super.onDestroy();
    }

    // Shared key files are copied into the cache directory to be imported (handleOpenFileIntent); they go with the window.
    private void clearCaches() {
        File[] files = getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        // Only plain files are deleted; subdirectories and the results of delete are ignored.
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    private void unregisterSyncReceiver() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionRefreshReceiver);
    }

    public void openHostSession(Host host) {
        fragmentNavigator.showConnectionDetails(host, true);
    }

    public void editIdentity(long id, Identity identity) {
        fragmentNavigator.showIdentityEditor(id, identity);
    }

    public void editSshKey(KeyGroup keyGroup) {
        fragmentNavigator.showSshKeyEditor(keyGroup);
    }

    /**
     * Only sets the pending fragment and closes the drawer; onDrawerClosed performs the swap.
     */
    public void showWelcomeFragment() {
        pendingFragment = welcomeFragment;
        drawerLayout.closeDrawer(Gravity.START);
    }

    public void showLogoutDialog() {
        if (progressDialog != null) {
            progressDialog.show(SshNavigationDrawerActivity.this);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Status codes are checked before actions. A 401, 487 or 490 result therefore never reaches
     * the sync-action branch, and the "sync_in_progress" flag is not cleared for it. Example:
     * action_full_sync with 401 prompts for the password but leaves the flag set, while the same
     * action with 200 broadcasts refreshes, stamps the sync time and clears the flag.
     */
    @Override
    public void onServiceCallback(int requestCode, Bundle bundle) {
        String action = bundle.getString("bundle_action");
        if (action == null) {
            return;
        }
        if (requestCode == 401) {
            // The app-wide unauthorized notice is recorded once. The password prompt is requested
            // on every 401 anyway, and requestPassword's own checks decide whether it appears.
            if (!unauthorizedHandled && !AppSettings.getInstance().isUnauthorizedNotified()) {
                AppSettings.getInstance().setUnauthorizedNotified();
                unauthorizedHandled = true;
            }
            requestPassword(null);
        } else if (requestCode == 487) {
            String message = bundle.getString("bundle_require_two_factor_auth_for_team_members_message");
            // The two-factor screen opens only for this exact message and when it is not already
            // showing. It is started through activateDeviceLauncher, so closing it triggers device
            // activation.
            if ("Two factor auth should be set up before sync.".equals(message) && !RequireTwoFactorAuthActivity.Companion.isActivityShowing()) {
                Intent intent = new Intent(this, RequireTwoFactorAuthActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activateDeviceLauncher.launch(intent);
            }
        } else if (requestCode == 490) {
            String outdatedMessage = bundle.getString("bundle_outdated_message");
            if (!TextUtils.isEmpty(outdatedMessage)) {
                Intent intent = new Intent(SshNavigationDrawerActivity.this, UpdateInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SshNavigationDrawerActivity.this.startActivity(intent);
            }
        } else if (action.equals("action_first_sync") ||
                action.equals("action_full_sync") ||
                action.equals("action_full_profile_bulk_sync") ||
                action.equals("action_reload_all_data") ||
                action.equals("action_get_bulk_with_last_synced")) {
            if (requestCode == 200 || requestCode == 201) {
                broadcastKeysRefresh();
                broadcastConnectionsRefresh();
                preferences.edit().putString("last_sync_datetime",
                        SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date())).apply();
            } else if (requestCode == 400) {
                timber.log.Timber.e("Bad Request (%s)", action);
                BulkBadRequest syncErrors = (BulkBadRequest) bundle.getParcelable("bad_request_error_model");
                syncErrorHandler.showMergeIssueDialog(this, syncErrors, syncServiceHelper);
            }

            preferences.edit().putBoolean("sync_in_progress", false).apply();
            AppSettings.getInstance().getSyncInProgress().postValue(Boolean.FALSE);

            // The service can ask for another full sync. It starts after the in-progress flag was
            // cleared.
            boolean isRepeatRequired = bundle.getBoolean("is_repeat_require", false);
            if (isRepeatRequired) {
                syncServiceHelper.startFullSync();
            }
        } else if (action.equals("action_cancel_request")) {
            preferences.edit().putBoolean("sync_in_progress", false).apply();
            AppSettings.getInstance().getSyncInProgress().setValue(Boolean.FALSE);
        } else if (action.equals("action_logout")) {
            SessionCleaner.logoutAndOpenSplash(this);
            dismissProgressDialog();
        } else if (action.equals("action_get_user_profile") && requestCode == 200) {
            ServiceLocator.getInstance().getSyncServiceHelper().startFullSync();
        }
    }

    private void setConnectionBadge(int viewId, int connectionsCount) {
        TextView textView = (TextView) navView.getMenu().findItem(viewId).getActionView();
        ThemeUtils.setTextColorForTheme(this, textView);
        String countString = null;
        // A count of 0 sets null text, which leaves the badge empty instead of showing "0".
        if (connectionsCount > 0) {
            countString = String.valueOf(connectionsCount);
        }
        textView.setText(countString);
    }

    private void restoreLastFragment() {
        Fragment restoredFragment = fragmentNavigator.getCurrentFragment();
        fragmentNavigator.selectFragment(restoredFragment);
    }

    /**
     * SparseArray keeps keys in ascending order, so selectFragmentAt's index follows the order of
     * the resource id values, not the order of the menu.
     */
    private void populateFragmentsArray() {
        fragmentsById.clear();

        fragmentsById.put(R.id.hosts_nav_item, hostsFragment);
        fragmentsById.put(R.id.terminals_nav_item, terminalsFragment);
        fragmentsById.put(R.id.pf_rules_nav_item, pfRulesFragment);
        fragmentsById.put(R.id.keychains_nav_item, keychainsFragment);
        fragmentsById.put(R.id.histories_nav_item, historyFragment);
        fragmentsById.put(R.id.known_hosts_nav_item, knownHostsFragment);
        fragmentsById.put(R.id.settings_nav_item, settingsFragment);
        fragmentsById.put(R.id.feedback_nav_item, feedbackFragment);
    }

    /**
     * Recurses into submenus and unchecks only leaf items.
     */
    private void uncheckMenuItems(Menu menu) {
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                uncheckMenuItems(item.getSubMenu());
            } else {
                item.setChecked(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Order of checks: an open drawer closes first. The hosts screen may veto back through
        // isBackAllowed. On SFTP, back goes to hosts only when canNavigateUp is true and otherwise
        // does nothing. Any other screen with an empty back stack returns to hosts instead of
        // leaving the activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (hostsFragment != null && hostsFragment.isVisible()) {
                if (hostsFragment.isBackAllowed()) {
                    super.onBackPressed();
                }
            } else if (sftpFragment != null && currentFragment == sftpFragment) {
                if (sftpFragment.canNavigateUp()) {
                    fragmentNavigator.selectFragment(hostsFragment);
                }
            } else {
                int entriesCount = getSupportFragmentManager().getBackStackEntryCount();
                if (currentFragment instanceof HostGroupsBaseFragment) {
                    super.onBackPressed();
                } else if (entriesCount == 0) {
                    fragmentNavigator.selectFragment(hostsFragment);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The subscription result is forwarded only when data is present and the status
            // LiveData already holds a SubscriptionPresenter, which onSkuDetailsLoaded sets.
            case 32459: {
                if (data != null) {
                    SubscriptionPresenter presenter = (SubscriptionPresenter) sessionsViewModel.getStatusLiveData().getValue();
                    if (presenter != null) {
                        presenter.handleActivityResult(requestCode, resultCode, data);
                    }
                }
            }
            break;

            // 1105 is the request code used by importKeyFile. A successful import opens the
            // keychain section.
            case 1105: {
                if (resultCode == RESULT_OK) {

                    if (fragmentNavigator != null) {
                        fragmentNavigator.selectFragment(keychainsFragment);
                    }
                }
            }
            break;

            // Results from the login and onboarding screens, both started with code 3 or 4. Result
            // code 1 or 3 returns to hosts, and 1 also opens the user profile.
            case 3:
            case 4: {
                getSupportFragmentManager().popBackStack();
                if (resultCode == 1 || resultCode == 3) {
                    fragmentNavigator.selectFragment(hostsFragment);
                    if (resultCode == 1) {
                        showUserProfile();
                    }
                }
            }
            break;

            case 112:
                if (resultCode == 200 || resultCode == 201) {
                    getSupportFragmentManager().popBackStack();
                    fragmentNavigator.selectFragment(hostsFragment);
                    uncheckMenuItems(bottomNavView.getMenu());
                }
                break;
        }
    }

    @Override
    public void onPurchaseCompleted() {
        SubscriptionViewModel subscriptionViewModel = new ViewModelProvider(this).get(SubscriptionViewModel.class);
        subscriptionViewModel.getPurchaseResult().setValue(Boolean.TRUE);
    }

    @Override
    public void onQuickConnect(final View fromView) {
        // An open snippet executor is popped first, so quick connect does not stack on top of it.
        popBackStackIfNeeded();
        fragmentNavigator.showQuickConnect(fromView);
    }

    private void popBackStackIfNeeded() {
        if (pendingFragment != null && pendingFragment.equals(searchFragment) && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onAuthProgressHidden() {
        authyPresenter.setLoading(false);
    }

    @Override
    public void onAuthRequired() {
        authyPresenter.dismiss();
    }

    @Override
    public void onAuthyTokenError(AuthyTokenErrorModel model) {
        // When a 2FA code is required, the prompt sends the entered token to the master password
        // presenter, and the pending key request is cancelled. An invalid code only shows the
        // error in the dialog.
        if (model.isAuthiCodeRequired()) {
            authyPresenter.showAuthyCodePrompt(new UserProfile2faDialog.ResultCallback() {
                @Override
                public void onResult(String token) {
                    authyPresenter.setLoading(true);
                    authPresenter.accept2Fa(token);
                }
            });
            keyRequestHelper.cancel();
        } else if (model.isAuthyCode()) {
            authyPresenter.setError(model.getAuthyError());
        }
    }

    // The master password prompt's answers: its progress is the 2FA dialog's, a failed login asks again with the message.
    @Override
    public void showLoading() {
        if (authyPresenter != null) {
            authyPresenter.setLoading(true);
        }
    }

    @Override
    public void hideLoading() {
        if (authyPresenter != null) {
            authyPresenter.setLoading(false);
        }
    }

    @Override
    public void showErrorDialog(String message) {
        requestPassword(message);
    }

    @Override
    public void showBlockedError(Integer errorCode) {
        requestPassword(getString(R.string.login_registration_unexpected_error));
    }

    @Override
    public void showKeyGenerationError(String message) {
        requestPassword(message);
    }

    @Override
    public void showScheduledDeletion(String message) {
        requestPassword(message);
    }

    @Override
    public void openMainScreen() {
        // A successful login clears both request flags, so the next prompt needs a fresh trigger.
        resetRequestFlags();
    }

    @Override
    public boolean toggleNavigationDrawer() {
        // Returns true when the drawer was open and is now closing, and false when it is opening.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return true;
        } else {
            drawerLayout.openDrawer(Gravity.START);
            return false;
        }
    }

    @Override
    public View getViewById(int id) {
        return findViewById(id);
    }

    @Override
    public String getStringResource(int resId) {
        return getString(resId);
    }

    @Override
    public String selectFragmentAt(int index) {
        // Example: index 0 selects the entry with the smallest menu id. An index past the end
        // returns null, and a missing entry returns an empty string.
        if (fragmentNavigator != null && fragmentsById.size() > index) {
            int key = fragmentsById.keyAt(index);
            TitleProvider provider = fragmentsById.get(key);
            if (provider == null) {
                return "";
            }
            fragmentNavigator.selectFragment((Fragment) provider);
            return getString(provider.getTitleResId());
        }
        return null;
    }

    @Override
    public void openLink(String link) {
        if (fragmentNavigator != null) {
            Bundle args = new Bundle();
            // The web view fragment reads its address from the "productBoardAddress" argument. It
            // is pushed with a back-stack entry.
            args.putString("productBoardAddress", link);
            Fragment webViewFragment = new ProductBoardWebViewFragment();
            webViewFragment.setArguments(args);
            fragmentNavigator.replaceFragment(webViewFragment, getFragmentMenuId(webViewFragment),
                    true);
        }
    }

    @Override
    public void clearPendingQuickConnect() {
        if (fragmentNavigator != null) {
            fragmentNavigator.showQuickConnect(null);
        }
    }

    @Override
    public void openSupport() {
        if (fragmentNavigator != null) {
            LicensesFragment fragment = new LicensesFragment();
            fragmentNavigator.replaceFragment(fragment, getFragmentMenuId(fragment), true);
        }
    }

    @Override
    public String openUserProfile() {
        // Starts the profile activity and returns the title string for the caller to display.
        startActivity(new Intent(this, UserProfileActivity.class));
        return getString(R.string.user_info_title);
    }

    private void showUserProfile() {
        openUserProfile();
    }

    @Subscribe
    public void onSubscriptionUpdated(SubscriptionNotRestoredEvent event) {
        Toast.makeText(this, R.string.error_restore_subscription, Toast.LENGTH_LONG).show();
    }

    /**
     * Forces a new prompt from any thread, the same way onPasswordRequired does.
     */
    @Override
    public void onKeyRequested(String message) {
        if (keyRequestHelper != null) {
            keyRequestHelper.clear();
        }
        shouldRequestPassword = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestPassword(message);
            }
        });
    }

    @Subscribe
    public void handleUnauthorizedApiResponse(UnauthorizedApiResponseEvent event) {
        requestPassword(null);
    }

    @Override
    public void onCryptoMigrationThrottled(Integer retryAfter) {
        String fallbackMessage = getString(R.string.new_crypto_migration_security_token_throttled_later);
        // With a retry delay, the message includes it formatted by TimeFormatter; without one, a
        // generic "try later" text is used.
        String message = retryAfter != null
                ? getString(R.string.new_crypto_migration_security_token_throttled_mm_ss, TimeFormatter.formatDuration(retryAfter.intValue()))
                : fallbackMessage;
        requestPassword(message);
    }

    /**
     * The prompt is skipped while the app is in the background, while a helper exists and
     * shouldRequestPassword is false, or while the 2FA dialog is missing or showing. Otherwise any
     * old helper is cleared and replaced. The request itself is sent only when logged in, and that
     * clears shouldRequestPassword so repeated 401s do not stack prompts.
     */
    private void requestPassword(String message) {
        if (TermiusApplication.isInBackground()) {
            return;
        }
        if (keyRequestHelper != null && !shouldRequestPassword) {
            return;
        }
        UserProfile2faDialog authyPresenter = this.authyPresenter;
        if (authyPresenter == null || authyPresenter.isShowing()) {
            return;
        }
        if (keyRequestHelper != null) {
            keyRequestHelper.clear();
            keyRequestHelper = null;
        }
        keyRequestHelper = createKeyRequestHelper(SshNavigationDrawerActivity.this, message);
        keyRequestHelper.setCallback(new ByteArrayCallback() {
            @Override
            public void onDataReady(byte[] key) {
                // A received key re-enables prompting and goes straight to login with the stored
                // username.
                shouldRequestPassword = true;
                storeUserKey(key);
            }

            @Override
            public void onDataCleared() {
                keyRequestHelper = null;
                unauthorizedHandled = false;
            }
        });
        if (AppSettings.getInstance().isLoggedIn()) {
            shouldRequestPassword = false;
            keyRequestHelper.request(message);
        }
    }

    @Override
    public void resetRequestFlags() {
        shouldRequestPassword = false;
        unauthorizedHandled = false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Settings bypasses the checking logic. The create-account item opens the premium screen
        // and returns early.
        int id = item.getItemId();
        if (id != R.id.settings_nav_item) {
            if (id == R.id.create_account_item) {
                TermiusPremiumFeaturesListActivity.start(SshNavigationDrawerActivity.this, 110);
                return true;
            }
            if (id == R.id.themes_nav_item) {
                // The theme index cycles between 0 and 1: 1 + 1 = 2 exceeds 1 and wraps to 0.
                // recreate() applies it, and the method still goes on to check the item and close
                // the drawer.
                int themeIndex = AppSettings.getInstance().getThemeIndex();
                themeIndex += 1;
                if (themeIndex > 1) themeIndex = 0;
                AppSettings.getInstance().setThemeIndex(themeIndex);
                AppSettings.setRecreateRequired(true);
                recreate();
            }

            // Picking an item in one menu unchecks every item in the other, so only one selection
            // shows across both.
            if (navView.getMenu().findItem(id) != null) {
                uncheckMenuItems(bottomNavView.getMenu());
            }
            if (bottomNavView.getMenu().findItem(id) != null) {
                uncheckMenuItems(navView.getMenu());
            }
            if (!item.getTitle().toString().equals("Settings")) {
                item.setChecked(true);
            }
        }
        // Items without a fragment in fragmentsById leave pendingFragment unchanged. The drawer
        // close then swaps only when pendingFragment differs from the current fragment.
        TitleProvider provider = fragmentsById.get(id);
        if (provider instanceof Fragment) {
            pendingFragment = (Fragment) provider;
        }

        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    private void updateThemeMenuLabel(int viewId) {
        TextView textView = (TextView) navView.getMenu().findItem(viewId).getActionView();
        ThemeUtils.setTextColorForTheme(this, textView);
        textView.setText(ThemeUtils.getThemeName(AppSettings.getInstance().getThemeIndex()));
    }

    /**
     * Created once with an empty connection list. Every call refreshes the hosts listener, the map
     * entry and the menu visibility, so calling it again is harmless.
     */
    private Fragment showSftpFragment() {
        if (sftpFragment == null) {
            sftpFragment = new SftpFragment();
            sftpFragment.setConnections(new ArrayList<>());
        }

        sftpFragment.setHostsListener(hostsListAdapter);
        fragmentsById.put(R.id.sftp_nav_item, sftpFragment);

        navView.getMenu().findItem(R.id.sftp_nav_item).setVisible(true);

        return sftpFragment;
    }

    private Fragment showSnippetsFragment() {
        if (snippetsFragment == null) {
            // The callback named onItemRemoved opens the port-knocking editor for the given local
            // id, and onItemUpdated opens the snippet editor for its id.
            SnippetSyncHelper snippetSyncHelper = new SnippetSyncHelper() {

                @Override
                public void onItemRemoved(long portKnockingLocalId) {
                    PortKnockingDBModel portKnocking = (PortKnockingDBModel) portKnockingDBAdapter.getItemByLocalId(portKnockingLocalId);
                    fragmentNavigator.showPortKnockingEditor(portKnocking);
                }

                @Override
                public void onItemUpdated(long snippetLocalId) {
                    SnippetDBModel snippet = (SnippetDBModel) snippetDBAdapter.getItemByLocalId(snippetLocalId);
                    fragmentNavigator.showSnippetEditor(snippet);
                }
            };

            snippetsFragment = new SnippetListFragment();
            snippetsFragment.setCallback(snippetSyncHelper);
        }

        fragmentsById.put(R.id.snippets_nav_item, snippetsFragment);

        navView.getMenu().findItem(R.id.snippets_nav_item).setVisible(true);

        return snippetsFragment;
    }

    @Override
    protected void onPause() {
        // The drawer closes on pause, so a resume does not show it half open over the content.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        super.onPause();
    }

    public void openTerminalSession(Connection connection) {
        // The session starts first, then the terminals section is selected to show it.
        TerminalConnectionManager.startTerminalSession(this, connection);
        fragmentNavigator.selectFragment(terminalsFragment);
    }

    @Override
    public void startKeyRequest(String message) {
        // Starts a key request only when none is active. The message goes to start(), not to the
        // helper's constructor.
        if (keyRequestHelper == null) {
            keyRequestHelper = createKeyRequestHelper(SshNavigationDrawerActivity.this, null);
            keyRequestHelper.setCallback(new ByteArrayCallback() {
                @Override
                public void onDataReady(byte[] key) {
                    shouldRequestPassword = true;
                    storeUserKey(key);
                }

                @Override
                public void onDataCleared() {
                    keyRequestHelper = null;
                    unauthorizedHandled = false;
                }
            });
            keyRequestHelper.start(message);
        }
    }

    @Override
    public void onSkuDetailsLoaded() {
        // Publishing the presenter lets onActivityResult forward subscription results to it
        // (request code 32459).
        sessionsViewModel.getStatusLiveData().setValue(terminalSessionHelper);
    }

    @Override
    public void cancelKeyRequest() {
        if (keyRequestHelper != null) {
            // The field is set to null even when clear() has already triggered onDataCleared.
            keyRequestHelper.clear();
        }
        keyRequestHelper = null;
    }

    private static KeyRequestHelper createKeyRequestHelper(Context context, String message) {
        return new KeyRequestHelper(context, message);
    }

    /**
     * An empty path is ignored. A parsed key opens the key manager's import screen with request
     * code 1105. Any Throwable from parsing is logged and reported with a toast.
     */
    private void importKeyFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        KeyFileImporter importer = new KeyFileImporter();
        try {
            SshKeyDBModel sshKey = importer.importKey(filePath);
            Intent intent = new Intent(this, SshKeyManagerChangeActivity.class);
            intent.setAction("import");
            Bundle extras = new Bundle();
            extras.putParcelable("ssh_key_extra", sshKey);
            intent.putExtras(extras);
            startActivityForResult(intent, 1105);
        } catch (Throwable e) {
            ErrorReporter.INSTANCE.logException(e);
            Toast.makeText(this, getString(R.string.import_failed), Toast.LENGTH_LONG).show();
        }
    }
}
