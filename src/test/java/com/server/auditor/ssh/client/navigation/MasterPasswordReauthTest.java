package com.server.auditor.ssh.client.navigation;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.repo.SrpClientSession;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.encryption2.ApiKeyStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.valmenex.termius.libtermius.wrappers.SessionStorageService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

import stubs.api.LocalSyncServer;
import stubs.auth.AuthGrpcStandIn;

/**
 * The main window of a signed-in account whose server session was refused ("unauthorized_request") asks for the
 * account password again; a wrong one is refused and the prompt stays, the right one signs in anew over gRPC
 * (MasterPasswordPresenter, LoginInteractor, the sign-in stand-in) and clears the request.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterPasswordReauthTest {
    private static final String EMAIL = "user@example.com";
    private static final String API_KEY = "api-key-of-user-42";
    /**
     * These 16 UTF-8 bytes serve as the salt on both sides: raw in the client session and
     * Base64-encoded on the server, so the verifier and a later sign-in derive from one salt.
     */
    private static final byte[] SRP_SALT = "sixteen byte srp".getBytes(StandardCharsets.UTF_8);

    private final Application app = RuntimeEnvironment.getApplication();
    private AuthGrpcStandIn signIn;
    private LocalSyncServer api;

    @Before
    public void signedInAccountWhoseSessionWasRefused() throws Exception {
        api = new LocalSyncServer();
        api.start();
        api.addAccount(EMAIL, API_KEY);
        signIn = new AuthGrpcStandIn(api);
        // Port 0 lets the system pick a free port. Whatever address start returns becomes the
        // property the app reads, so it must be set before any activity is built.
        System.setProperty(AppSettings.GRPC_AUTH_ADDRESS_PROPERTY, signIn.start("127.0.0.1:0"));
        signIn.trustItsCertificate();
        SrpClientSession registration = new SrpClientSession();
        // The verifier is derived from the password's hex form, the shape the prompt sends, so
        // that typing "correct horse" later matches it.
        assertTrue(registration.configure("user-42", encoded("correct horse"), SRP_SALT));
        api.setSrp(API_KEY, "user-42", Base64.getEncoder().encodeToString(SRP_SALT), registration.generateVerifier());
        registration.dispose();

        ApiKeyStorage.INSTANCE.writeApiKey(AppSettings.getInstance().getSecureStorage(),
                new ApiKey(EMAIL, API_KEY, "c2FsdA==", "aG1hYy1zYWx0"));
        // A stored API key makes the app treat the account as signed in, and this flag set to true
        // is what the main window answers with the prompt.
        AppSettings.getInstance().getPreferences().edit().putBoolean("unauthorized_request", true).apply();
    }

    @After
    public void stopServices() throws Exception {
        signIn.stop();
        api.stop();
        System.clearProperty(AppSettings.GRPC_AUTH_ADDRESS_PROPERTY);
    }

    @Test
    public void theMainWindowAsksForThePasswordAgainAndTheRightOneSignsIn() throws InterruptedException {
        // Without this binding, the activity's bindService would reach no service under
        // Robolectric; here it gets this service's binder.
        SessionStorageService sessions = Robolectric.setupService(SessionStorageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SessionStorageService.class), sessions.onBind(new Intent()));
        Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent(app, SshNavigationDrawerActivity.class)).setup();
        SharedPreferences preferences = AppSettings.getInstance().getPreferences();

        answer("wrong horse");
        // refused: the prompt comes back with the server's answer
        waitFor("the prompt again", () -> ShadowDialog.getLatestDialog() != null);
        // A refused password must leave the flag set, so the prompt can be asked again.
        assertTrue(preferences.getBoolean("unauthorized_request", false));

        answer("correct horse");
        // waitFor polls until the new sign-in clears the flag.
        waitFor("the new sign-in", () -> !preferences.getBoolean("unauthorized_request", false));
        assertFalse(preferences.getBoolean("unauthorized_request", false));
    }

    /** Types the password into the main window's prompt and presses OK. */
    private static void answer(String password) {
        // Runs pending main-thread work so that the prompt is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        EditText field = findField(prompt.getWindow().getDecorView());
        assertNotNull(field);
        field.setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing the recorded dialogs makes getLatestDialog return null until a new prompt
        // appears, which is what the wait after a refusal detects.
        ShadowDialog.reset();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none.
     */
    private static EditText findField(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText field = findField(((ViewGroup) view).getChildAt(i));
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }


    /** The password as the prompt hands it over: the hex of its bytes. */
    private static byte[] encoded(String password) {
        // For "ab", the bytes 61 62 become the hex chars "6162", and the bytes of those chars are
        // returned.
        return CharBytesConverter.toBytes(CharBytesConverter.toHexChars(CharBytesConverter.toBytes(password.toCharArray())));
    }
}
