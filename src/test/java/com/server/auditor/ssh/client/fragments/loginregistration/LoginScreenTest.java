package com.server.auditor.ssh.client.fragments.loginregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.repo.SrpClientSession;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.api.LocalSyncServer;
import stubs.auth.AuthGrpcStandIn;

/**
 * The sign-in screen: LoginActivity opened to sign in (action sa_action_login) shows LoginFragment, whose
 * fields and button drive LoginRegistrationPresenter; it signs in over gRPC against the sign-in stand-in on
 * 127.0.0.1 (the account's verifier made by the app's SRP client from the password as the screen hands it
 * over), and refuses a wrong password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    private static final String EMAIL = "user@example.com";
    private static final String API_KEY = "api-key-of-user-42";
    private static final byte[] SRP_SALT = "sixteen byte srp".getBytes(StandardCharsets.UTF_8);

    private static AuthGrpcStandIn signIn;
    private static LocalSyncServer api;

    @BeforeClass
    public static void startServices() throws Exception {
        api = new LocalSyncServer();
        api.start();
        api.addAccount(EMAIL, API_KEY);
        signIn = new AuthGrpcStandIn();
        System.setProperty(AppSettings.GRPC_AUTH_ADDRESS_PROPERTY, signIn.start("127.0.0.1:0"));
        signIn.trustItsCertificate();
        SrpClientSession registration = new SrpClientSession();
        assertTrue(registration.configure("user-42", asTheScreenHandsItOver("correct horse"), SRP_SALT));
        signIn.addAccount(EMAIL, "user-42", SRP_SALT, registration.generateVerifier(), API_KEY, "key-salt", "hmac-salt");
        registration.dispose();
    }

    @AfterClass
    public static void stopServices() throws Exception {
        signIn.stop();
        api.stop();
        System.clearProperty(AppSettings.GRPC_AUTH_ADDRESS_PROPERTY);
    }

    @Test
    public void theRightPasswordSignsInAndAWrongOneIsRefused() {
        LoginActivity refused = openLoginScreen();
        MaterialEditText email = refused.findViewById(ViewIds.editTextLogin);
        submit(refused, "wrong horse");
        waitFor(() -> email.getError() != null || refused.isFinishing());
        assertFalse(refused.isFinishing());
        assertNotNull(email.getError());
        assertFalse(AppSettings.getInstance().isLoggedIn());

        LoginActivity accepted = openLoginScreen();
        submit(accepted, "correct horse");
        waitFor(accepted::isFinishing);
        assertEquals(1, shadowOf(accepted).getResultCode());
        assertTrue(AppSettings.getInstance().isLoggedIn());
    }

    private static LoginActivity openLoginScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).setAction("sa_action_login");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void submit(LoginActivity activity, String password) {
        ((TextView) activity.findViewById(ViewIds.editTextLogin)).setText(EMAIL);
        ((TextView) activity.findViewById(ViewIds.editTextPassword)).setText(password);
        activity.findViewById(ViewIds.login_button).performClick();
    }

    /** Runs the main looper until the condition holds (the sign-in answers on other threads). */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** LoginFragment hands the password to the presenter as the hex of its bytes. */
    private static byte[] asTheScreenHandsItOver(String password) {
        return CharBytesConverter.toBytes(CharBytesConverter.toHexChars(CharBytesConverter.toBytes(password.toCharArray())));
    }
}
