/*
 * Drives the account entries of the settings screen: a login entry, a create-account entry kept
 * only while signed out, and a logout entry that restores a subscription when signed out.
 * setupPreferences finds the entries, sets their titles from the current AppSettings login state
 * and registers this object as click listener. onPreferenceClick then routes each click to the
 * profile screen, a LoginActivity flow, the unsynced-data screen or a logout confirmation. The
 * hosting context must be a SshNavigationDrawerActivity, since the constructor and the click
 * handlers cast it.
 */
package com.server.auditor.ssh.client.settings.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.navigation.NotificationStatusViewModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.BaseSettingsPreferences;
import com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity;
import com.server.auditor.ssh.client.subscription.SubscriptionPresenter;
import com.server.auditor.ssh.client.utils.SnackbarFactory;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

public class AccountPreferences extends BaseSettingsPreferences implements Preference.OnPreferenceClickListener {
    private Preference createAccountPreference;
    private Preference loginPreference;
    private Preference logoutPreference;
    private FragmentManager fragmentManager;
    private SubscriptionPresenter subscriptionPresenter;

    public AccountPreferences(Context context, FragmentManager fragmentManager, PreferenceCategory category) {
        super(context, category);
        this.fragmentManager = fragmentManager;
        // The cast throws ClassCastException when the settings are hosted by any other context;
        // the activity also scopes the NotificationStatusViewModel read below.
        SshNavigationDrawerActivity activity = (SshNavigationDrawerActivity) this.context;
        NotificationStatusViewModel notificationStatusViewModel =
                new ViewModelProvider(activity).get(NotificationStatusViewModel.class);
        // The presenter is read once as the LiveData's current value, so later values posted to
        // that LiveData are not seen here, and it is null if nothing has been posted yet.
        subscriptionPresenter = notificationStatusViewModel.getStatusLiveData().getValue();
    }

    private void setupLoginPreference() {
        loginPreference = findPreference(R.string.settings_key_login);

        // A logged-in state with no stored account info shows a placeholder title instead of a
        // username.
        if (AppSettings.getInstance().isLoggedIn()) {
            if(AppSettings.getInstance().getAccountInfo() != null) {
                loginPreference.setTitle(AppSettings.getInstance().getAccountInfo().getUsername());
            } else {
                loginPreference.setTitle(R.string.settings_null_apikey_title);
            }
        } else {
            loginPreference.setTitle(context.getString(R.string.settings_login_title));
        }

        loginPreference.setOnPreferenceClickListener(this);
    }

    /**
     * Must run after setupLogoutPreference, because the rebuild branch removes the logout entry
     * held in logoutPreference.
     */
    private void setupCreateAccountPreference() {
        createAccountPreference = findPreference(R.string.settings_key_create_account);

        // When logged in the entry is dropped from the category; when signed out, an entry that
        // findPreference still returns is re-added, and a null result leads to rebuilding the
        // entry from its key and title.
        if (AppSettings.getInstance().isLoggedIn()) {
            if (createAccountPreference != null) {
                category.removePreference(createAccountPreference);
            }
        } else {
            if(createAccountPreference != null) {
                category.addPreference(createAccountPreference);
                createAccountPreference.setOnPreferenceClickListener(this);
            } else {
                // Recreate both entries so the logout entry stays below the create account one.
                category.removePreference(logoutPreference);

                createAccountPreference = new Preference(this.context);
                createAccountPreference.setKey(context.getString(R.string.settings_key_create_account));
                createAccountPreference.setTitle(context.getString(R.string.settings_create_account_title));
                createAccountPreference.setOnPreferenceClickListener(this);
                category.addPreference(createAccountPreference);

                // The field is reassigned, so the identity check in onPreferenceClick matches this
                // new entry rather than the removed one.
                logoutPreference = new Preference(this.context);
                logoutPreference.setKey(context.getString(R.string.settings_key_logout));
                if (AppSettings.getInstance().isLoggedIn()) {
                    logoutPreference.setTitle(context.getString(R.string.settings_logout_title));
                } else {
                    logoutPreference.setTitle(context.getString(R.string.restore_subscription));
                }
                logoutPreference.setOnPreferenceClickListener(this);
                category.addPreference(logoutPreference);
            }
        }
    }

    private void setupLogoutPreference() {
        logoutPreference = findPreference(R.string.settings_key_logout);

        if (AppSettings.getInstance().isLoggedIn()) {
            logoutPreference.setTitle(context.getString(R.string.settings_logout_title));
        } else {
            logoutPreference.setTitle(context.getString(R.string.restore_subscription));
        }

        logoutPreference.setOnPreferenceClickListener(this);
    }

    /**
     * Both dialog buttons route here; only the positive button starts the logout, pops the
     * settings fragment off the back stack and asks the activity for its logout dialog, while
     * either button closes the dialog.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ServiceLocator.getInstance().getSyncServiceHelper().startExperimentalLogout();
            fragmentManager.popBackStackImmediate();
            ((SshNavigationDrawerActivity) context).showLogoutDialog();
        }
        dialog.cancel();
        dialog.dismiss();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Clicks are matched by object identity with the fields, so the fields must refer to the
        // entries currently shown in the category.
        if (preference == loginPreference) {
            if (AppSettings.getInstance().isLoggedIn()) {
                Intent intent = new Intent(preference.getContext(), UserProfileActivity.class);
                preference.getContext().startActivity(intent);
            } else {
                ((SshNavigationDrawerActivity) this.context).getSupportFragmentManager().popBackStack();
                // The settings fragment is popped before LoginActivity starts, and the result
                // returns to the drawer activity under request code 4, the same code used by
                // re-registration below.
                Intent intent = new Intent(this.context, LoginActivity.class);
                intent.setAction("sa_action_login");
                ((SshNavigationDrawerActivity) this.context).startActivityForResult(intent, 4);
            }
        }

        // The login-state check repeats the setup guard, so a stale create-account entry does
        // nothing once the user is signed in.
        if (preference == createAccountPreference && !AppSettings.getInstance().isLoggedIn()) {

            ((SshNavigationDrawerActivity) this.context).getSupportFragmentManager().popBackStack();
            Intent intent = new Intent(this.context, LoginActivity.class);
            intent.setAction("sa_action_registration_for_trial");
            intent.putExtra("future_type", 113);
            ((SshNavigationDrawerActivity) this.context).startActivityForResult(intent, 3);

        }

        if (preference == logoutPreference) {
            if (AppSettings.getInstance().isLoggedIn()) {
                // Unsynced changes send the user to UnsyncedLogoutActivity, tagged with the
                // settings source, instead of the plain confirmation dialog.
                if (AppSettings.getInstance().hasUnsyncedData()) {
                    Intent intent = new Intent(this.context, UnsyncedLogoutActivity.class);
                    intent.putExtra(UnsyncedLogoutActivity.logoutSourceKey, UnsyncedLogoutActivity.logoutFromSettingsValue);
                    this.context.startActivity(intent);
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    AlertDialogFactory alertDialogFactory = new AlertDialogFactory(dialogBuilder);
                    DialogInterface.OnClickListener buttonsClickListener =
                            this::onLogoutConfirmed;
                    alertDialogFactory.logoutPrompt()
                            .setPositiveButton(R.string.ok, buttonsClickListener)
                            .setNegativeButton(R.string.cancel, buttonsClickListener)
                            .create()
                            .show();
                }

            } else {
                // Not logged in: the entry restores an existing subscription.
                SshNavigationDrawerActivity activity = ((SshNavigationDrawerActivity) this.context);
                // TextUtils.isEmpty treats both null and an empty token as no subscription, which
                // leads to the snackbar branch.
                String proToken = subscriptionPresenter.getToken();
                if (!TextUtils.isEmpty(proToken)) {
                    // Token and selected SKU are stored in the app-wide preferences, through two
                    // separate edits, before the re-registration flow starts.
                    SharedPreferences mSharedPreferences = AppSettings.getInstance().getPreferences();
                    mSharedPreferences.edit().putString("sa_pro_purchase_tooken", proToken).apply();
                    mSharedPreferences.edit().putString("sa_pro_subscription_sku", subscriptionPresenter.getSelectedSku()).apply();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setAction("sa_action_re-registration");
                    activity.startActivityForResult(intent, 4);
                } else {
                    // The snackbar is attached to the activity's content frame and is skipped when
                    // that view is absent.
                    View view = activity.findViewById(R.id.content_frame);
                    if (view != null) {
                        SnackbarFactory.makeSnackbar(this.context, view, R.string.no_subscription_found_snackbar, 0).show();
                    }
                }
            }
        }

        // Returning false tells the preference framework the click was not consumed, so any
        // default handling for the entry still runs.
        return false;
    }

    @Override
    protected void setupPreferences() {
        // Order matters: setupCreateAccountPreference may remove and rebuild the logout entry, so
        // it must run after setupLogoutPreference.
        setupLoginPreference();
        setupLogoutPreference();
        setupCreateAccountPreference();
    }
}
