/*
 * Shows the block screen for a team whose subscription has expired, with a message and two buttons
 * chosen by whether the stored user is the team owner. onResume reads the owner flag from
 * preferences and three values from secure storage, each decoded as UTF-8, then hands them to
 * setupMessage and setupButtons. Because this runs on every resume, values changed while the
 * screen was hidden are picked up on return. The logout button opens a confirm dialog whose OK
 * clears the session through SessionCleaner. The action button either opens a billing URL or
 * starts a mail intent to the owner.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valmenex.terminal.utils.TerminalLog;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.changepassword.SessionCleaner;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

import java.nio.charset.Charset;

public final class TeamSubscriptionExpiredActivity extends TransparentStatusBarActivity {
    /**
     * The listeners capture the owner string from this call, and each onResume rebinds them with
     * freshly read values. The early return for owners keeps the member label and mail action from
     * overwriting the billing setup.
     */
    private final void setupButtons(boolean isTeamOwner, String teamOwner, String accountInfo, String teamInfo) {
        TeamSubscriptionExpiredActivity teamSubscriptionExpiredActivity = this;
        ((MaterialButton) findViewById(ViewIds.logout_button))
                .setOnClickListener(view -> showLogoutDialog(teamSubscriptionExpiredActivity, view));
        // Owners are sent to the billing page, members get a mail to the team owner
        if (isTeamOwner) {
            ((MaterialButton) findViewById(ViewIds.action_button)).setText(R.string.team_subscription_expired_admin_button);
            ((MaterialButton) findViewById(ViewIds.action_button))
                    .setOnClickListener(view -> openBillingPage(teamSubscriptionExpiredActivity, teamOwner, view));
            return;
        }
        ((MaterialButton) findViewById(ViewIds.action_button)).setText(R.string.team_subscription_expired_member_button);
        ((MaterialButton) findViewById(ViewIds.action_button))
                .setOnClickListener(view -> sendMailToOwner(teamOwner, teamSubscriptionExpiredActivity, view));
    }

    /**
     * Both dialog buttons share one listener, which tells them apart by the which code.
     */
    private static final void showLogoutDialog(TeamSubscriptionExpiredActivity teamSubscriptionExpiredActivity, View view) {
        DialogInterface.OnClickListener listener = (dialogInterface, which) -> onLogoutDialogClick(teamSubscriptionExpiredActivity, dialogInterface, which);
        new AlertDialogFactory(new AlertDialog.Builder(teamSubscriptionExpiredActivity)).logoutPrompt()
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener).create().show();
    }

    /**
     * Every press dismisses the dialog; only the positive button also logs out first.
     */
    private static final void onLogoutDialogClick(TeamSubscriptionExpiredActivity teamSubscriptionExpiredActivity, DialogInterface dialogInterface, int which) {
        // -1 is the positive button
        if (which == -1) {
            SessionCleaner.logoutAndOpenSplash(teamSubscriptionExpiredActivity);
        }
        dialogInterface.dismiss();
    }

    /**
     * If no installed activity resolves the VIEW intent, nothing is started and the URL is shown
     * as the dialog message instead, so the user can still read it.
     */
    private static final void openBillingPage(TeamSubscriptionExpiredActivity teamSubscriptionExpiredActivity, String teamOwner, View view) {
        String string = teamSubscriptionExpiredActivity.getString(R.string.billing_address_with_email, "https://account.service.example/", teamOwner);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(string));
        if (intent.resolveActivity(teamSubscriptionExpiredActivity.getPackageManager()) != null) {
            teamSubscriptionExpiredActivity.startActivity(intent);
        } else {
            new AlertDialog.Builder(teamSubscriptionExpiredActivity).setTitle(R.string.message_could_not_open_browser).setMessage(string).setPositiveButton(17039370, (DialogInterface.OnClickListener) null).show();
        }
    }

    /**
     * No resolve check is made here: with no mail app the ActivityNotFoundException is caught and
     * reported, and the user gets no feedback. An empty stored owner gives the bare URI mailto:.
     */
    private static final void sendMailToOwner(String teamOwner, TeamSubscriptionExpiredActivity teamSubscriptionExpiredActivity, View view) {
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:" + teamOwner));
        try {
            teamSubscriptionExpiredActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TerminalLog.ErrorReporter.logException(e);
        }
    }

    private final void setupMessage(boolean isTeamOwner, String teamInfo) {
        if (isTeamOwner) {
            ((TextView) findViewById(ViewIds.team_subscription_expired_message)).setText(getString(R.string.team_subscription_expired_admin_message));
            return;
        }
        ((TextView) findViewById(ViewIds.team_subscription_expired_message)).setText(getString(R.string.team_subscription_expired_member_message, teamInfo));
    }

    /**
     * Relies on the isTablet boolean resource; phones request orientation 1, portrait, while
     * tablets keep their default orientation.
     */
    private final void lockPortraitOnPhones() {
        if (getResources().getBoolean(R.bool.isTablet)) {
            return;
        }
        setRequestedOrientation(1);
    }

    @Override
    protected int getStatusBarMode() {
        return 1;
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so back does not reveal earlier screens.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        lockPortraitOnPhones();
        super.onCreate(bundle);
        setContentView(R.layout.team_subscription_expired_activity_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Missing keys fall back to false and to empty byte arrays, so a user with nothing stored
        // is treated as a member and sees empty owner and team strings.
        boolean isTeamOwner = AppSettings.getInstance().getPreferences().getBoolean("key_is_team_owner", false);
        byte[] ownerBytes = AppSettings.getInstance().getSecureStorage().getBytes("7465616D5F696E666F5F6F776E6572", new byte[0]);
        Charset charset = kotlin.text.Charsets.UTF_8;
        String teamOwner = new String(ownerBytes, charset);
        byte[] accountBytes = AppSettings.getInstance().getSecureStorage().getBytes("6170695F757365726E616D65", new byte[0]);
        String accountInfo = new String(accountBytes, charset);
        byte[] teamBytes = AppSettings.getInstance().getSecureStorage().getBytes("7465616D5F696E666F5F6E616D65", new byte[0]);
        String teamInfo = new String(teamBytes, charset);
        setupMessage(isTeamOwner, teamInfo);
        setupButtons(isTeamOwner, teamOwner, accountInfo, teamInfo);
    }
}
