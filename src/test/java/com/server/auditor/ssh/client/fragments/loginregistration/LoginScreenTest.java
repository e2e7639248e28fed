/*
 * Runs the sign-in screen end to end against two local servers that a class-level setup starts
 * once and shares with every test: a REST sync server and a gRPC sign-in server. The account's SRP
 * verifier is made up front from the password in the form the screen sends it in, so only "correct
 * horse" typed on the form matches. Each test opens LoginActivity from the welcome screen, fills
 * the form with submit, and then calls waitFor, which runs the main looper while the answers
 * arrive from other threads. Dialogs are found by scanning Robolectric's list of shown dialogs
 * from newest to oldest. The tests cover a wrong and a right password, two-factor codes,
 * forgotten-password mail, and a team member's sign-in.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.repo.SrpClientSession;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.valmenex.termius.libtermius.wrappers.ConnectionSteps;

import stubs.api.LocalSyncServer;
import stubs.auth.AuthGrpcStandIn;

/**
 * The sign-in screen: the welcome screen's "Log in" opens LoginActivity to sign in (action sa_action_login),
 * which shows LoginFragment, whose fields and button drive LoginRegistrationPresenter; it signs in over gRPC
 * against the sign-in stand-in on 127.0.0.1 (the account's verifier made by the app's SRP client from the
 * password as the screen hands it over), and refuses a wrong password. Two-factor authentication turned on
 * in the profile (UserProfile2faDialog: the password's security token, then the authenticator's code) is
 * asked for at the next sign-in; a wrong code is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LoginScreenTest {

    /**
     * The account every test signs in to unless it names another.
     */
    private static final String EMAIL = "user@example.com";
    private static final String API_KEY = "api-key-of-user-42";
    /**
     * The same salt goes to the client session that makes the verifier and, in Base64, to the
     * server.
     */
    private static final byte[] SRP_SALT = "sixteen byte srp".getBytes(StandardCharsets.UTF_8);

    private static AuthGrpcStandIn signIn;
    /**
     * Both servers are started in startServices and shared by all tests in the class.
     */
    private static LocalSyncServer api;

    @BeforeClass
    public static void startServices() throws Exception {
        api = new LocalSyncServer();
        api.start();
        // The server holds the account under this e-mail and API key.
        api.addAccount(EMAIL, API_KEY);
        signIn = new AuthGrpcStandIn(api);
        // Port 0 lets the server take a free port; the address it returns is put under the system
        // property named by AppSettings.
        System.setProperty(AppSettings.GRPC_AUTH_ADDRESS_PROPERTY, signIn.start("127.0.0.1:0"));
        signIn.trustItsCertificate();
        SrpClientSession registration = new SrpClientSession();
        // The verifier is made from the password converted as the screen converts it; configure
        // must succeed, or the class stops here.
        assertTrue(registration.configure("user-42", asTheScreenHandsItOver("correct horse"), SRP_SALT));
        api.setSrp(API_KEY, "user-42", Base64.getEncoder().encodeToString(SRP_SALT), registration.generateVerifier());
        // The session is disposed once the verifier has been handed to the server.
        registration.dispose();
    }

    @AfterClass
    public static void stopServices() throws Exception {
        signIn.stop();
        api.stop();
        // The address property is cleared so it does not outlive this class's servers.
        System.clearProperty(AppSettings.GRPC_AUTH_ADDRESS_PROPERTY);
    }

    @Test
    public void theRightPasswordSignsInAndAWrongOneIsRefused() {
        LoginActivity refused = openLoginScreen();
        // the form opens clear: Google's sign-out leaves no Play services dialog over it
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        MaterialEditText email = refused.findViewById(ViewIds.editTextLogin);
        // The wait ends on either a field error or the activity finishing, so a wrong answer does
        // not hang the test.
        submit(refused, "wrong horse");
        waitFor(() -> email.getError() != null || refused.isFinishing());
        assertFalse(refused.isFinishing());
        assertNotNull(email.getError());
        assertFalse(AppSettings.getInstance().isLoggedIn());

        LoginActivity accepted = openLoginScreen();
        submit(accepted, "correct horse");
        waitFor(accepted::isFinishing);
        // A signed-in screen finishes with result code 1, the value of Activity.RESULT_FIRST_USER.
        assertEquals(1, shadowOf(accepted).getResultCode());
        assertTrue(AppSettings.getInstance().isLoggedIn());
    }

    @Test
    public void twoFactorTurnedOnInTheProfileIsAskedForAtTheNextSignIn() {
        // Signs in first, since two-factor authentication is turned on from the signed-in profile.
        LoginActivity first = openLoginScreen();
        submit(first, "correct horse");
        waitFor(first::isFinishing);

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)).setup().get();
        // The tap opens a dialog asking for the password; its positive button sends it, and the
        // code dialog follows.
        MainWindowHost.tapOnScreen(profile.findViewById(R.id.user_2fa_layout_item));
        waitFor(() -> shownDialogWith(R.id.editTextRequestPasswordDialog) != null);
        AlertDialog passwordDialog = shownDialogWith(R.id.editTextRequestPasswordDialog);
        MainWindowHost.onScreen((EditText) passwordDialog.findViewById(R.id.editTextRequestPasswordDialog)).setText("correct horse");
        passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shownDialogWith(R.id.edittext_prompt) != null);
        AlertDialog codeDialog = shownDialogWith(R.id.edittext_prompt);
        MaterialEditText codeField = codeDialog.findViewById(R.id.edittext_prompt);
        // A wrong seven-digit code sets an error on the code field and leaves the dialog open for
        // another try.
        enterCode(codeDialog, "0000000");
        waitFor(() -> codeField.getError() != null);
        assertNotNull(codeField.getError());
        // The server gives the currently valid code for the account.
        enterCode(codeDialog, api.oneTimeCode(API_KEY));
        TextView status = profile.findViewById(R.id.user_2fa_status);
        String enabled = profile.getString(R.string.two_factor_auth_enabled);
        // Waits until the profile's status label reads the enabled text; by then the code dialog
        // is gone.
        waitFor(() -> enabled.equals(status.getText().toString()));
        assertFalse(codeDialog.isShowing());
        assertEquals(enabled, status.getText().toString());

        LoginActivity second = openLoginScreen();
        submit(second, "correct horse");
        waitFor(() -> shownDialogWith(R.id.edittext_prompt) != null);
        AlertDialog asked = shownDialogWith(R.id.edittext_prompt);
        enterCode(asked, "0000000");
        // A wrong code closes that prompt, so this waits until the newest prompt is no longer the
        // same dialog.
        waitFor(() -> shownDialogWith(R.id.edittext_prompt) != asked);
        assertFalse(second.isFinishing());
        AlertDialog askedAgain = shownDialogWith(R.id.edittext_prompt);
        // A new prompt replaces the old one, and the activity has not finished.
        assertNotSame(asked, askedAgain);
        enterCode(askedAgain, api.oneTimeCode(API_KEY));
        waitFor(second::isFinishing);
        assertEquals(1, shadowOf(second).getResultCode());
    }

    @Test
    public void forgotPasswordMailsTheInstructionsToAKnownEMail() {
        LoginActivity activity = openLoginScreen();
        AlertDialog malformed = askForInstructions(activity, "not an e-mail");
        // A malformed address keeps the dialog open with an error on its field; the negative
        // button closes it before the next try.
        assertTrue(malformed.isShowing());
        assertNotNull(((MaterialEditText) malformed.findViewById(R.id.editTextDialog)).getError());
        malformed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        askForInstructions(activity, "nobody@example.com");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // An unknown e-mail is answered with a toast.
        assertEquals("There is no account with this e-mail.", ShadowToast.getTextOfLatestToast());

        askForInstructions(activity, EMAIL);
        String sent = activity.getString(R.string.toast_password_reset_instructions);
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent, ShadowToast.getTextOfLatestToast());
        // Only the known e-mail gets a mail, counted once by the server.
        assertEquals(1, api.passwordResetMails(API_KEY));
    }

    @Test
    public void aTeamMemberWithHostsOnTheDeviceGetsTheTeamScreenAndAddsThem() {
        api.addAccount("owner@example.com", "owner-key");
        api.setTeam("owner-key", "Ops");
        api.addAccount("member@example.com", "member-key");
        api.addTeamMember("owner-key", "member-key");
        api.setPlanType("member-key", "Team");
        api.setPassword("member-key", "member password");
        // Two hosts are saved on the device before the sign-in, so they are local data that can go
        // to the team.
        ConnectionSteps.saveHost(new Host("10.0.0.1", "first", new SshProperties()));
        ConnectionSteps.saveHost(new Host("10.0.0.2", "second", new SshProperties()));

        LoginActivity activity = openLoginScreen();
        submit(activity, "member@example.com", "wrong password");
        MaterialEditText email = activity.findViewById(ViewIds.editTextLogin);
        // A wrong password sets an error on the e-mail field first.
        waitFor(() -> email.getError() != null);
        assertNotNull(email.getError());
        submit(activity, "member@example.com", "member password");
        // After the right password the team screen shows; it exists once its add button can be
        // found.
        waitFor(() -> activity.findViewById(ViewIds.add_data_to_team_account) != null);
        assertTrue(activity.findViewById(ViewIds.dismiss_team_login).isShown());
        activity.findViewById(ViewIds.add_data_to_team_account).performClick();
        waitFor(activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
        // the main window's sync once signed in
        new SyncServiceHelper(RuntimeEnvironment.getApplication()).startProfileAndBulkSync();
        SignedInAccount.runStartedSyncs();
        assertTrue(AppSettings.getInstance().isTeamMember());
        // After the sync the server holds both device hosts in the member's host set.
        assertEquals(2, api.itemCount("member-key", "host_set"));
    }

    // The Forgot password dialog with the e-mail typed in, after its OK tap.
    private static AlertDialog askForInstructions(LoginActivity activity, String email) {
        // Returns the dialog after the positive tap; callers check whether it is still showing.
        MainWindowHost.tapOnScreen(activity.findViewById(ViewIds.buttonForgotPassword));
        AlertDialog dialog = shownDialogWith(R.id.editTextDialog);
        ((TextView) dialog.findViewById(R.id.editTextDialog)).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** The welcome screen, as the main window opens it for a first launch, and its "Log in" button. */
    public static LoginActivity openLoginScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.login_button).performClick();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        // Asserts that the welcome screen's "Log in" started LoginActivity.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the started intent keeps whatever it carries; idling then runs the posted
        // work that sets up the form.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The newest dialog on the screen that holds the view. */
    private static AlertDialog shownDialogWith(int viewId) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the end of the list, so the newest showing dialog that holds the view wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        // Null when no showing dialog holds the view; waitFor conditions poll on this.
        return null;
    }

    private static void enterCode(AlertDialog dialog, String code) {
        ((TextView) dialog.findViewById(R.id.edittext_prompt)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Uses the class's account e-mail.
     */
    public static void submit(LoginActivity activity, String password) {
        submit(activity, EMAIL, password);
    }

    private static void submit(LoginActivity activity, String email, String password) {
        MainWindowHost.onScreen((TextView) activity.findViewById(ViewIds.editTextLogin)).setText(email);
        MainWindowHost.onScreen((TextView) activity.findViewById(ViewIds.editTextPassword)).setText(password);
        MainWindowHost.tapOnScreen(activity.findViewById(ViewIds.login_button));
    }

    /** Runs the main looper until the condition holds (the sign-in answers on other threads). */
    private static void waitFor(BooleanSupplier condition) {
        // Gives up after 30 seconds without failing; the caller's assertions report a missed
        // condition.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round runs posted main-thread work, then sleeps 20 ms so background threads can
            // post their answers.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and stops waiting at once.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // A last idle runs anything posted as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** LoginFragment hands the password to the presenter as the hex of its bytes. */
    private static byte[] asTheScreenHandsItOver(String password) {
        // Turns the password's characters into bytes, those bytes into hex characters, and the hex
        // characters into bytes again.
        return CharBytesConverter.toBytes(CharBytesConverter.toHexChars(CharBytesConverter.toBytes(password.toCharArray())));
    }
}
