/*
 * Shows the block screen for a team whose trial has expired, naming the team in bold and offering
 * billing and logout. All setup happens once in onCreate: it reads the team and owner strings from
 * secure storage as UTF-8, wires the billing button to a VIEW intent for the billing URL, builds
 * the message, and observes the access LiveData. Unlike the subscription screen, stored values are
 * not re-read on resume. Back closes the task affinity rather than returning to earlier screens.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.changepassword.SessionCleaner;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

import java.nio.charset.Charset;

public final class TeamTrialExpiredActivity extends TransparentStatusBarActivity {
    /**
     * As on the subscription screen, OK and Cancel share one listener, and only the positive
     * button logs out before the dialog is dismissed.
     */
    private static final void showLogoutDialog(TeamTrialExpiredActivity teamTrialExpiredActivity, View view) {
        DialogInterface.OnClickListener listener = (dialogInterface, which) -> onLogoutDialogClick(teamTrialExpiredActivity, dialogInterface, which);
        new AlertDialogFactory(new AlertDialog.Builder(teamTrialExpiredActivity)).logoutPrompt()
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener).create().show();
    }

    private static final void onLogoutDialogClick(TeamTrialExpiredActivity teamTrialExpiredActivity, DialogInterface dialogInterface, int which) {
        // -1 is the positive button
        if (which == -1) {
            SessionCleaner.logoutAndOpenSplash(teamTrialExpiredActivity);
        }
        dialogInterface.dismiss();
    }

    /**
     * When no activity resolves the VIEW intent, the URL is shown in a dialog instead of being
     * opened.
     */
    private static final void openBillingPage(TeamTrialExpiredActivity teamTrialExpiredActivity, String teamOwner, View view) {
        String string = teamTrialExpiredActivity.getString(R.string.billing_address_with_email, "https://account.service.example/", teamOwner);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(string));
        if (intent.resolveActivity(teamTrialExpiredActivity.getPackageManager()) != null) {
            teamTrialExpiredActivity.startActivity(intent);
        } else {
            new AlertDialog.Builder(teamTrialExpiredActivity).setTitle(R.string.message_could_not_open_browser).setMessage(string).setPositiveButton(17039370, (DialogInterface.OnClickListener) null).show();
        }
    }

    /**
     * Null or false values are ignored. On true, CLEAR_TOP drops activities above an existing
     * splash instance in the task and finish removes this screen, so regaining access leaves it
     * without any user action.
     */
    private static final void onAccessChanged(TeamTrialExpiredActivity teamTrialExpiredActivity, Boolean bool) {
        if (Boolean.TRUE.equals(bool)) {
            Intent intent = new Intent(teamTrialExpiredActivity, SplashScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            teamTrialExpiredActivity.startActivity(intent);
            teamTrialExpiredActivity.finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.team_trial_expired_activity_layout);
        TeamTrialExpiredActivity teamTrialExpiredActivity = this;
        ((MaterialButton) findViewById(ViewIds.logout_button))
                .setOnClickListener(view -> showLogoutDialog(teamTrialExpiredActivity, view));
        byte[] teamBytes = AppSettings.getInstance().getSecureStorage().getBytes("7465616D5F696E666F5F6E616D65", new byte[0]);
        Charset charset = kotlin.text.Charsets.UTF_8;
        String teamInfo = new String(teamBytes, charset);
        byte[] ownerBytes = AppSettings.getInstance().getSecureStorage().getBytes("7465616D5F696E666F5F6F776E6572", new byte[0]);
        String teamOwner = new String(ownerBytes, charset);
        ((MaterialButton) findViewById(ViewIds.open_billing_button))
                .setOnClickListener(view -> openBillingPage(teamTrialExpiredActivity, teamOwner, view));
        // Worked example: a part1 of 15 characters plus a space gives length 16, and appending a
        // team value of 3 characters gives 19, so the bold StyleSpan covers 19 minus 3 up to 19,
        // exactly the team name. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so the space and part2 text
        // appended afterwards are not bolded. An empty team value gives a zero-length span.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getString(R.string.team_trial_expired_message_part1));
        spannableStringBuilder.append(" ").append(teamInfo);
        spannableStringBuilder.setSpan(new StyleSpan(1), spannableStringBuilder.length() - teamInfo.length(), spannableStringBuilder.length(), 33);
        spannableStringBuilder.append(" ").append(getString(R.string.team_trial_expired_message_part2));
        ((AppCompatTextView) findViewById(ViewIds.message)).setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        AppSettings.getInstance().getAccessLiveData().observe(this, bool -> onAccessChanged(teamTrialExpiredActivity, bool));
    }
}
