/*
 * Screen shown before a logout while data is unsynced. It counts local entities changed since the
 * last bulk sync, lists the nonzero ones, and swaps the title when the observed account is on the
 * free plan. Its buttons either close the screen, close it and open the plan screen, or ask for
 * confirmation and start logout through the sync service. After confirmation the activity listens
 * to the sync service and closes itself when the logout action reports back. The logout source
 * extra picks which set of button handlers is wired.
 */
package com.server.auditor.ssh.client.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.valmenex.terminal.utils.TerminalLog;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.interactor.AccountSession;
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl;
import com.server.auditor.ssh.client.models.Account;
import com.server.auditor.ssh.client.models.FreePlanState;
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.synchronization.BulkModelCreator;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.utils.analytics.AvoTracker;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

import java.util.ArrayList;

public class UnsyncedLogoutActivity extends TransparentStatusBarActivity implements SyncCallbackResultReceiver {
    /**
     * Intent extra key; onCreate compares its value with logoutFromSettingsValue.
     */
    public static String logoutSourceKey = "logout_source";
    public static String logoutFromSettingsValue = "logout_from_settings";
    public static String logoutFromAccountValue = "logout_from_account_screen";

    private TextView unsyncedDataInfo;
    private Button enableSyncButton;
    private Button stayLoggedInButton;
    private Button logoutButton;
    private TextView titleView;

    @Override
    protected int getStatusBarMode() {
        return 1;
    }

    /**
     * Reads the last bulk sync time, empty if never stored, and asks BulkModelCreator for the bulk
     * model with that time. On IllegalAccessException it logs the error and returns the generic
     * error text instead.
     */
    private String buildUnsyncedDataSummary() {
        SharedPreferences preferences = AppSettings.getInstance().getPreferences();
        String lastSyncedTime = preferences.getString("Last Synced Time for bulk", "");
        String unsyncedSummary = ("");

        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        BulkModelCreator creator = new BulkModelCreator();
        BulkModel bulkModel;
        try {
            bulkModel = creator.getBulkModel(false, serviceLocator, lastSyncedTime);
        } catch (IllegalAccessException e) {
            TerminalLog.ErrorReporter.logException(e);
            return TermiusApplication.getTermiusAppContext().getString(R.string.unexpected_error);
        }

        // Names and counts are parallel lists matched by index, so both must keep the same order
        // and length. Each name carries its leading space and trailing newline.
        ArrayList<String> unsyncedDataEntityNames = new ArrayList<>();
        unsyncedDataEntityNames.add(" groups\n");
        unsyncedDataEntityNames.add(" hosts\n");
        unsyncedDataEntityNames.add(" known hosts\n");
        unsyncedDataEntityNames.add(" port knocking rules\n");
        unsyncedDataEntityNames.add(" snippets\n");
        unsyncedDataEntityNames.add(" rules\n");
        unsyncedDataEntityNames.add(" proxies\n");
        unsyncedDataEntityNames.add(" ssh configs\n");
        unsyncedDataEntityNames.add(" identities\n");
        unsyncedDataEntityNames.add(" keys\n");
        unsyncedDataEntityNames.add(" tags\n");
        unsyncedDataEntityNames.add(" telnet configs\n");

        ArrayList<Integer> unsyncedDataEntityCount = new ArrayList<>();
        unsyncedDataEntityCount.add(bulkModel.groups.size());
        unsyncedDataEntityCount.add(bulkModel.hosts.size());
        unsyncedDataEntityCount.add(bulkModel.knownHosts.size());
        unsyncedDataEntityCount.add(bulkModel.portKnockings.size());
        unsyncedDataEntityCount.add(bulkModel.snippets.size());
        unsyncedDataEntityCount.add(bulkModel.pfRules.size());
        unsyncedDataEntityCount.add(bulkModel.proxies.size());
        unsyncedDataEntityCount.add(bulkModel.sshConfigs.size());
        unsyncedDataEntityCount.add(bulkModel.identities.size());
        unsyncedDataEntityCount.add(bulkModel.sshKeys.size());
        unsyncedDataEntityCount.add(bulkModel.tags.size());
        unsyncedDataEntityCount.add(bulkModel.telnetConfigs.size());


        // Only nonzero counts are added. For example, 3 hosts and 1 key give "3 hosts\n1
        // keys\nAutocomplete suggestions". The final line is always appended, even when no count
        // is nonzero.
        for(int i=0; i<unsyncedDataEntityCount.size(); i++) {
            if(unsyncedDataEntityCount.get(i)!=0)
                unsyncedSummary = unsyncedSummary
                        .concat(unsyncedDataEntityCount.get(i)+
                                unsyncedDataEntityNames.get(i));
        }
        unsyncedSummary=unsyncedSummary.concat("Autocomplete suggestions");
        return unsyncedSummary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsynced_logout);
        titleView = findViewById(R.id.unsynced_title);
        enableSyncButton = findViewById(R.id.enable_sync_button);
        stayLoggedInButton = findViewById(R.id.stay_logged_in_button);
        logoutButton = findViewById(R.id.logout_button);
        unsyncedDataInfo = findViewById(R.id.count_unsynced_data_info);
        unsyncedDataInfo.setText(buildUnsyncedDataSummary());

        String logoutSource = getIntent().getStringExtra(logoutSourceKey);
        // A retry needs no action on this screen.
        AccountSession.SessionListener sessionListener = new AccountSession.SessionListener() {
            @Override
            public void onRetry() {

            }
        };
        // The observation is bound to this activity's lifecycle. Only a FreePlanState account
        // changes the title; any other account leaves it as the layout set it.
        new UserAccountInteractorImpl(
                AppSettings.getInstance().getPreferences(),
                AppSettings.getInstance().getKeyValueStorage(),
                AppSettings.getInstance(),
                sessionListener
        ).observeAccount().observe(this, new Observer<Account>() {
            @Override
            public void onChanged(Account account) {
                if (account instanceof FreePlanState){
                    titleView.setText(getString(R.string.title_free_logged_subtitle_subscription_expired_screen));
                }
            }
        });

        // Any source other than settings, including a missing extra, wires the account-screen
        // handlers.
        if(TextUtils.equals(logoutSource, logoutFromSettingsValue)){
            enableSyncButton.setOnClickListener(view -> openTrialFromSettings(view));
            stayLoggedInButton.setOnClickListener(view -> stayFromSettings(view));
            logoutButton.setOnClickListener(view -> logoutFromSettings(view));
        } else {
            enableSyncButton.setOnClickListener(view -> openTrialFromAccount(view));
            stayLoggedInButton.setOnClickListener(view -> stayFromAccount(view));
            logoutButton.setOnClickListener(view -> logoutFromAccount(view));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener that onLogoutConfirmed adds. This runs even when logout was
        // never confirmed.
        ServiceLocator.getInstance().getSyncServiceHelper().removeListener(this);
    }

    /**
     * finish() only schedules the close, so the view's context can still start the plan screen.
     */
    private void openTrialFromSettings(View view) {
        finish();
        TermiusTrialExpiredActivity.Companion.start(view.getContext(), AvoTracker.ChoosePlanSource.LOGOUT_SCREEN);
    }

    private void stayFromSettings(View view) {
        finish();
    }

    private void logoutFromSettings(View view) {
        showLogoutConfirmDialog();
    }

    private void openTrialFromAccount(View view) {
        finish();
        TermiusTrialExpiredActivity.Companion.start(view.getContext(), AvoTracker.ChoosePlanSource.LOGOUT_SCREEN);
    }

    private void stayFromAccount(View view) {
        finish();
    }

    private void logoutFromAccount(View view) {
        showLogoutConfirmDialog();
    }


    /**
     * Results with no bundle action, or any action other than logout, are ignored. A logout report
     * closes the screen.
     */
    @Override
    public void onServiceCallback(int resultCode, Bundle resultData) {
        String action = resultData.getString("bundle_action");
        if (action == null) {
            return;
        }
        if (action.equals("action_logout")) {
            finish();
        }

    }

    /**
     * The listener is registered before logout starts, so the completion result reaches
     * onServiceCallback. Either button closes the dialog.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int button) {
        if (button == AlertDialog.BUTTON_POSITIVE) {
            ServiceLocator.getInstance().getSyncServiceHelper().addListener(this);
            ServiceLocator.getInstance().getSyncServiceHelper().startExperimentalLogout();
        }
        dialog.cancel();
        dialog.dismiss();
    }

    /**
     * Both buttons share one listener, and onLogoutConfirmed tells them apart by the button code.
     */
    private void showLogoutConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialogFactory alertDialogFactory = new AlertDialogFactory(builder);
        DialogInterface.OnClickListener listener = (dialog, button) -> {
            onLogoutConfirmed(dialog, button);
        };
        alertDialogFactory.logoutPrompt()
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener)
                .create()
                .show();
    }
}
