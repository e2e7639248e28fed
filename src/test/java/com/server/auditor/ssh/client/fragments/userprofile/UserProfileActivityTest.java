/*
 * Robolectric tests that drive the profile screen as a user would. Before each test the account
 * signs in on the Premium plan. openProfile then opens the main window, taps the drawer header and
 * builds UserProfileActivity from the intent the main window started, checking the plan and the
 * days left on the way. openChangePassword and openImport build on openProfile, dialogWith and
 * press handle the screen's AlertDialogs, and runStartedServices runs the services that actions
 * start, so their requests reach account.server. Each test checks both what the screen shows
 * (toast, field error, dialog, snackbar text) and what changed on the server or in the local
 * database.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import static com.server.auditor.ssh.client.navigation.MainWindowHost.onScreen;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.tap;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.tapOnScreen;
import static com.server.auditor.ssh.client.navigation.MainWindowHost.texts;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.startedActivity;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginScreenTest;
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.subscription.PlayBillingHost;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import stubs.aws.LocalEc2;
import stubs.digitalocean.LocalDigitalOcean;

/**
 * The profile screen (UserProfileActivity), opened from the main window's drawer, shows the signed-in account's
 * plan; its actions reach the account on the REST stand-in and show the answer: reload all data (asked first), change
 * the username (a wrong password refused), change the password (a weak new one and a wrong old one refused; a
 * second change takes the new one as the old; the newest then signs in, the one replaced no more), verify the e-mail; restore purchase asks the billing stand-in, which holds
 * no purchase; the AWS and DigitalOcean import lists the account's servers and saves the chosen ones as hosts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UserProfileActivityTest {
    /**
     * The rule gives the tests the signed-in account and its server, reached as account.server,
     * which holds passwords, usernames and confirmation mails per token.
     */
    @Rule
    public final SignedInAccount account = new SignedInAccount();

    @Before
    public void signIn() throws Exception {
        // Runs before every test, so each one starts signed in on the Premium plan.
        account.signInWithKeysAndSync("Premium", null);
    }

    // The drawer's account header, as the user taps it; the profile the main window opens.
    private static UserProfileActivity openProfile() throws InterruptedException {
        SshNavigationDrawerActivity main = MainWindowHost.open();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Every header that is visible is clicked, as the user would tap it; the loop doesn't stop
        // at the first one.
        for (int i = 0; i < drawer.getHeaderCount(); i++) {
            if (drawer.getHeaderView(i).getVisibility() == View.VISIBLE) {
                drawer.getHeaderView(i).performClick();
            }
        }
        // startedActivity returns the intent the main window started for UserProfileActivity, and
        // building the activity from it gives the profile that intent's extras.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                startedActivity(RuntimeEnvironment.getApplication(), UserProfileActivity.class)).setup().get();
        TextView plan = profile.findViewById(R.id.premium_title);
        // The plan is filled in asynchronously; waitFor polls until the text is not empty and uses
        // the label in its failure message.
        waitFor("the plan", () -> plan.getText().length() > 0);
        assertEquals(profile.getString(R.string.premium_subscription_section_title), plan.getText().toString());
        // the plan's year, from when it was stored, has begun
        TextView left = profile.findViewById(R.id.textViewToday);
        waitFor("the days left", () -> left.getText().length() > 0);
        // Both 364 and 365 pass, so the check holds however the part of a day already elapsed is
        // rounded; the actual text is the message on failure.
        assertTrue(left.getText().toString(), List.of(String.format(profile.getString(R.string.days_before_expiry), 364),
                String.format(profile.getString(R.string.days_before_expiry), 365)).contains(left.getText().toString()));
        return profile;
    }

    // The dialog the screen shows with the view, once it shows it.
    private static AlertDialog dialogWith(int viewId) throws InterruptedException {
        // The latest dialog must be showing and must hold the view, so a dialog left from an
        // earlier step doesn't match.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // A tap on the dialog's button (the dialog hands it on through the main thread).
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The button's click reaches its listener through the main looper, so the looper is idled
        // before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reloadAllDataAsksItsQuestionThenLoadsTheAccountsVaultAgain() throws Exception {
        // The host is added locally before syncProfileAndVault, so the account holds it and the
        // reload has something to bring back.
        Host host = new Host("10.0.0.1", "synced", new SshProperties());
        host.setType(ConnectionType.ssh);
        // before keeps the row id the host was first given, for comparison after the reload.
        long before = ServiceLocator.getInstance().getHostsDb().add(host.toDBModel(null, null, null, null, null, null));
        account.syncProfileAndVault();
        UserProfileActivity profile = openProfile();
        // Services already started by the sign-in and the screens are run and dropped here, so the
        // later call lists only the reload's.
        SignedInAccount.runStartedServices();

        tapOnScreen(profile.findViewById(R.id.reload_button));
        // The checkbox is what identifies the reload question among dialogs.
        AlertDialog question = dialogWith(R.id.checkbox);
        assertTrue(texts(question.getWindow().getDecorView()),
                texts(question.getWindow().getDecorView()).contains(profile.getString(R.string.reload_all_data_question)));
        ((CheckBox) question.findViewById(R.id.checkbox)).setChecked(true);
        press(question, AlertDialog.BUTTON_POSITIVE);

        // the vault dropped and loaded from the account again: the host is back, in a new row
        assertEquals(List.of("action_reload_all_data"), SignedInAccount.runStartedServices());
        // Only rows not marked deleted are counted; a single one means the old row does not show
        // next to the reloaded one.
        List<HostDBModel> hosts = ServiceLocator.getInstance().getHostsDb().getItemListWhichNotDeleted();
        assertEquals(1, hosts.size());
        assertEquals("synced", hosts.get(0).getTitle());
        // A different id shows the host was written again rather than the first row being kept.
        assertNotEquals(before, hosts.get(0).getIdInDatabase());
    }

    @Test
    public void changedUsernameReachesTheAccountAfterAWrongPasswordIsRefused() throws Exception {
        // The server's password for the token is set so that the dialog's password can be judged
        // right or wrong.
        account.server.setPassword(SignedInAccount.TOKEN, "right password");
        UserProfileActivity profile = openProfile();

        tapOnScreen(profile.findViewById(R.id.buttonChangeUsername));
        AlertDialog dialog = dialogWith(R.id.passwordEditTextDialog);
        EditText email = dialog.findViewById(R.id.emailEditTextDialog);
        // The dialog opens filled with the current username.
        assertEquals(SignedInAccount.USERNAME, email.getText().toString());
        onScreen(email).setText("new@example.com");
        onScreen((EditText) dialog.findViewById(R.id.passwordEditTextDialog)).setText("wrong password");
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        // After the refusal the dialog is shown again, with the error set on its password field.
        AlertDialog again = dialogWith(R.id.passwordEditTextDialog);
        assertEquals(profile.getString(R.string.change_email_password_invalid),
                ((EditText) again.findViewById(R.id.passwordEditTextDialog)).getError().toString());
        // No progress dialog is left blocking the screen after the refusal.
        assertFalse(spinnerShown());
        onScreen((EditText) again.findViewById(R.id.passwordEditTextDialog)).setText("right password");
        press(again, AlertDialog.BUTTON_POSITIVE);

        // The success toast ends the wait; the server and the locally stored ApiKey must then both
        // hold the new username.
        waitFor("the change's answer", () -> profile.getString(R.string.username_change_succes).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("new@example.com", account.server.username(SignedInAccount.TOKEN));
        assertEquals("new@example.com", AppSettings.getInstance().getApiKey().getUsername());
        assertFalse(spinnerShown());
    }

    // Whether a progress dialog (which the user cannot dismiss) is left over the profile.
    private static boolean spinnerShown() {
        // getShownDialogs also lists dialogs shown earlier, hence the isShowing filter.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void aStrongNewPasswordReplacesTheOldOneAfterAWeakOneAndAWrongOldOneAreRefused() throws Exception {
        // The sign-in is started with "correct horse", which the first change must give as the old
        // password.
        account.startSignIn("correct horse");

        ChangePasswordActivity screen = openChangePassword();
        View change = screen.findViewById(R.id.change_password_button);
        TextView warning = screen.findViewById(R.id.password_strength_warning);
        // "password" is judged weak: the strength warning shows and Change stays disabled.
        onScreen((EditText) screen.findViewById(R.id.new_password)).setText("password");
        waitFor("the strength feedback", warning::isShown);
        assertFalse(change.isEnabled());
        // This longer mixed password is strong enough for Change to become enabled.
        String strong = "Tr0ub4dor&3 correct horse battery staple";
        onScreen((EditText) screen.findViewById(R.id.new_password)).setText(strong);
        waitFor("Change enabled", change::isEnabled);
        // A wrong old password is refused by the server; the failure toast shows and the screen
        // stays open.
        changeWith(screen, "wrong horse");
        waitFor("the refusal", () -> screen.getString(R.string.password_change_failed).equals(ShadowToast.getTextOfLatestToast()));
        changeWith(screen, "correct horse");
        // The screen finishing is the sign that the change succeeded.
        waitFor("the change", screen::isFinishing);
        assertEquals(screen.getString(R.string.password_changed_successfully), ShadowToast.getTextOfLatestToast());

        // a second change takes the new password as the old one
        String stronger = "Correct horse battery staple, Tr0ub4dor&3 again";
        // A new profile and change screen are opened, as a user would do for a second change.
        ChangePasswordActivity again = openChangePassword();
        onScreen((EditText) again.findViewById(R.id.new_password)).setText(stronger);
        waitFor("Change enabled", again.findViewById(R.id.change_password_button)::isEnabled);
        // The old password is now the first new one, since the server holds that.
        changeWith(again, strong);
        waitFor("the second change", again::isFinishing);

        // the sign-in reads what the server holds: the replaced password is refused, the newest one signs in
        LoginActivity refused = LoginScreenTest.openLoginScreen();
        // Signing in with the replaced password must fail with an error on the login field and
        // leave the screen open.
        LoginScreenTest.submit(refused, strong);
        waitFor("the refusal", () -> ((TextView) refused.findViewById(ViewIds.editTextLogin)).getError() != null);
        assertFalse(refused.isFinishing());
        LoginActivity login = LoginScreenTest.openLoginScreen();
        LoginScreenTest.submit(login, stronger);
        waitFor("the sign-in", login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
    }

    // The profile's Change password, as the user taps it: the screen it opens.
    private static ChangePasswordActivity openChangePassword() throws InterruptedException {
        // Each call opens a new profile through openProfile, so its plan checks run again.
        tapOnScreen(openProfile().findViewById(R.id.buttonChangePassword));
        return Robolectric.buildActivity(ChangePasswordActivity.class,
                startedActivity(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)).setup().get();
    }

    // The old password typed and Change tapped; the change's request runs as Android would run the service.
    private static void changeWith(ChangePasswordActivity screen, String oldPassword) throws InterruptedException {
        onScreen((EditText) screen.findViewById(R.id.old_password)).setText(oldPassword);
        tapOnScreen(screen.findViewById(R.id.change_password_button));
        // Each poll runs the started services and returns their actions; the wait ends once the
        // change-password request has run.
        waitFor("the change sent", () -> SignedInAccount.runStartedServices().contains("action_change_password_v4.1"));
    }

    @Test
    public void emailVerificationIsSentAndRestoreFindsNoPurchase() throws Exception {
        // Billing is installed before the profile opens, so the restore action reaches it.
        PlayBillingHost.install();
        UserProfileActivity profile = openProfile();

        tapOnScreen(profile.findViewById(R.id.verifyEmailLayout));
        AlertDialog verify = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the verify dialog starts the service whose action is checked below.
        press(verify, AlertDialog.BUTTON_POSITIVE);
        assertTrue(SignedInAccount.runStartedServices().contains("action_verify_email"));
        // The server counts exactly one confirmation mail for the token.
        assertEquals(1, account.server.confirmationMails(SignedInAccount.TOKEN));

        // the billing service holds no purchase of the account
        tapOnScreen(profile.findViewById(R.id.restore_subscription));
        String noPurchase = profile.getString(R.string.no_subscription_found_snackbar);
        waitFor("the billing's answer", () -> {
            // Each poll moves the main looper's clock on by 500 ms, so delayed billing callbacks
            // and the snackbar get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return texts(profile.getWindow().getDecorView()).contains(noPurchase);
        });
    }

    // The cloud import the profile's item opens.
    private static CloudServersActivity openImport(UserProfileActivity profile, int item) throws InterruptedException {
        tapOnScreen(profile.findViewById(item));
        return Robolectric.buildActivity(CloudServersActivity.class,
                startedActivity(RuntimeEnvironment.getApplication(), CloudServersActivity.class)).setup().get();
    }

    // The listed servers picked and imported: the screen closes, their hosts saved.
    private static List<String> importListed(CloudServersActivity screen, String... titles) throws InterruptedException {
        // The list view exists only once the servers have loaded.
        waitFor("the servers listed", () -> screen.findViewById(R.id.recycler_view) != null);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        for (String title : titles) {
            // Each title is tapped in the list to select that server.
            tap(list, title);
        }
        tapOnScreen(screen.findViewById(R.id.import_button));
        // The screen finishes as soon as the import is tapped.
        assertTrue(screen.isFinishing());
        // Every host not deleted is returned as "title address", including hosts from earlier
        // imports.
        return ServiceLocator.getInstance().getHostsDb().getItemListWhichNotDeleted().stream()
                .map(host -> host.getTitle() + " " + host.getAddress()).collect(Collectors.toList());
    }

    @Test
    public void ec2InstancesAndDropletsAreImportedAsHostsAfterAWrongKeyAndTokenAreRefused() throws Exception {
        LocalEc2 ec2 = new LocalEc2();
        // Both instances sit under the same access key and secret in eu-west-1; only that pair
        // lists them.
        ec2.addInstance("AKIDTEST", "secret", "eu-west-1", "web", "web.example", "t2.micro");
        ec2.addInstance("AKIDTEST", "secret", "eu-west-1", "db", "db.example", "t3.small");
        LocalDigitalOcean ocean = new LocalDigitalOcean();
        // Both droplets belong to "do-token"; any other token is refused.
        ocean.addDroplet("do-token", "droplet-a", "203.0.113.10", "ubuntu-22-04-x64", "nyc1");
        ocean.addDroplet("do-token", "droplet-b", "203.0.113.11", "debian-12-x64", "ams3");
        // The local services start before the screens open and are stopped in finally, so a
        // failing assert doesn't leave them running.
        ec2.start();
        ocean.start();
        try {
            UserProfileActivity profile = openProfile();
            CloudServersActivity aws = openImport(profile, R.id.importAWSLinLay);
            EditText access = onScreen(aws.findViewById(R.id.editForAccessKey));
            EditText secret = onScreen(aws.findViewById(R.id.editForSecretKey));
            access.setText("AKIDTEST");
            // The right access key with a wrong secret must be refused with an error on the secret
            // field.
            secret.setText("wrong secret");
            tapOnScreen(aws.findViewById(R.id.import_button));
            waitFor("the keys refused", () -> aws.getString(R.string.error_wrong_access_secret).equals(String.valueOf(secret.getError())));
            // The region is picked by name from the dialog's list, clicking only the item whose
            // text is "eu-west-1".
            tapOnScreen(aws.findViewById(R.id.regionLayout));
            AlertDialog regions = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView names = regions.getListView();
            for (int i = 0; i < names.getCount(); i++) {
                if ("eu-west-1".equals(names.getItemAtPosition(i).toString())) {
                    shadowOf(regions).clickOnItem(i);
                }
            }
            // the refused keys are cleared: typed again
            access.setText("AKIDTEST");
            // The right pair is entered, and import then lists the instances.
            secret.setText("secret");
            tapOnScreen(aws.findViewById(R.id.import_button));
            assertEquals(List.of("web web.example", "db db.example"), importListed(aws, "web", "db"));

            // The same profile opens the second import, so both imports write to one host
            // database.
            CloudServersActivity digitalOcean = openImport(profile, R.id.importDigitalOceanLinLay);
            EditText token = onScreen(digitalOcean.findViewById(R.id.editForAccessToken));
            token.setText("wrong token");
            tapOnScreen(digitalOcean.findViewById(R.id.import_button));
            waitFor("the token refused", () -> digitalOcean.getString(R.string.error_wrong_access_token).equals(String.valueOf(token.getError())));
            token.setText("do-token");
            tapOnScreen(digitalOcean.findViewById(R.id.import_button));
            // The EC2 hosts come first because importListed reads every saved host, not only the
            // droplets just imported.
            assertEquals(List.of("web web.example", "db db.example", "droplet-a 203.0.113.10", "droplet-b 203.0.113.11"),
                    importListed(digitalOcean, "droplet-a", "droplet-b"));
        } finally {
            ec2.stop();
            ocean.stop();
        }
    }
}
