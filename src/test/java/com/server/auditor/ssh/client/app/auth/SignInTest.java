/*
 * Runs sign-in over gRPC against a LocalSyncServer with an AuthGrpcStandIn in front of it on a
 * free local port, and points the app's gRPC auth address property at it. The account's SRP
 * verifier is made by the app's own SrpClientSession. The Login callback drives GrpcLoginClient
 * through the two-step SRP exchange and records each callback's name, so tests compare the exact
 * sequence. Other tests cover the security-token interactor, a client that rejects a zero server
 * value or a proof made without the verifier, and a password change whose new verifier the server
 * then checks. The servers and the property are class-wide state: they are set once before all
 * tests and cleared after.
 */
package com.server.auditor.ssh.client.app.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory;
import com.server.auditor.ssh.client.app.auth.response.BulkAccountResponse2;
import com.server.auditor.ssh.client.app.auth.response.GrpcLoginClient;
import com.server.auditor.ssh.client.app.auth.response.SrpAuthClient;
import com.server.auditor.ssh.client.app.repo.AccountSettings;
import com.server.auditor.ssh.client.app.repo.AuthRequestFactory;
import com.server.auditor.ssh.client.app.repo.SrpClientSession;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.interactors.auth.ChangePasswordInteractor;
import com.server.auditor.ssh.client.interactors.auth.ObtainSecurityTokenInteractor;
import com.server.auditor.ssh.client.sync.encryption.AuthDevicePasswordApiRepo;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlinx.coroutines.Dispatchers;

import stubs.api.LocalSyncServer;
import stubs.auth.AuthGrpcStandIn;

/**
 * Sign-in over gRPC against the stand-in on 127.0.0.1: the app's SRP client (SrpClientSession) runs
 * the exchange through GrpcLoginClient (login) and SrpAuthClient (security token) with an account
 * whose verifier the app made, as registration does.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String EMAIL = "user@example.com";
    private static final String IDENTIFIER = "user-42";
    /**
     * This is the key the server sends back encrypted under the session key; after decryption the
     * first test compares it byte for byte.
     */
    private static final String API_KEY = "api-key-of-user-42";
    /**
     * The salt goes to the server as Base64 with NO_WRAP, so it comes back as a single line, and
     * Login decodes it again in onInitialResponse.
     */
    private static final byte[] SRP_SALT = "sixteen byte srp".getBytes(StandardCharsets.UTF_8);

    /**
     * Created once for the whole class, and no test resets them, so the account added in
     * startSignInService stays available to every test.
     */
    private static LocalSyncServer api;
    private static AuthGrpcStandIn standIn;

    @BeforeClass
    public static void startSignInService() throws Exception {
        api = new LocalSyncServer();
        api.start();
        standIn = new AuthGrpcStandIn(api);
        // Port 0 lets the server take any free port. start returns the address it bound, and
        // AppSettings.getGrpcAuthAddress reads it from this property, so the property must be set
        // before any client connects.
        System.setProperty(AppSettings.GRPC_AUTH_ADDRESS_PROPERTY, standIn.start("127.0.0.1:0"));
        standIn.trustItsCertificate();
        // The two salts come back unchanged at login, where the first test checks them as keySalt
        // and hmacSalt.
        api.addAccount(EMAIL, API_KEY, "key-salt", "hmac-salt");
        // The verifier is computed on the client from the identifier, the password and the salt.
        // Only the verifier and the Base64 salt reach the server. dispose then releases the
        // session once the verifier has been taken.
        SrpClientSession registration = new SrpClientSession();
        assertTrue(registration.configure(IDENTIFIER, password("correct horse"), SRP_SALT));
        api.setSrp(API_KEY, IDENTIFIER, Base64.encodeToString(SRP_SALT, Base64.NO_WRAP), registration.generateVerifier());
        registration.dispose();
    }

    @AfterClass
    public static void stopSignInService() throws Exception {
        standIn.stop();
        api.stop();
        // Clearing the property keeps this address from carrying over into other test classes that
        // run in the same JVM.
        System.clearProperty(AppSettings.GRPC_AUTH_ADDRESS_PROPERTY);
    }

    @Test
    public void anAccountLogsInAndAWrongPasswordIsRefused() throws Exception {
        Login good = new Login(password("correct horse"));
        good.run();
        // With the correct password, exactly two callbacks arrive. Any other callback would
        // release the latch under its own name and make this list differ.
        assertEquals(List.of("onInitialResponse", "onLoginSuccess"), good.calls);
        assertTrue(good.serverProofValid);
        // The API key arrives encrypted under the SRP session key, so matching bytes show that
        // both sides derived the same key.
        assertArrayEquals(API_KEY.getBytes(StandardCharsets.UTF_8), good.apiKey);
        assertEquals("key-salt", good.keySalt);
        assertEquals("hmac-salt", good.hmacSalt);

        Login wrong = new Login(password("wrong horse"));
        wrong.run();
        // With a wrong password the client proof fails. onErrorCode only records its name;
        // onInvalidProof is the callback that releases the latch and ends the run.
        assertEquals(List.of("onInitialResponse", "onErrorCode", "onInvalidProof"), wrong.calls);
    }

    @Test
    public void theSecurityTokenNeedsThePassword() {
        // The interactor runs its own SRP exchange through SrpAuthClient for the given API key and
        // blocks until it has a result. String.valueOf puts the actual result into the failure
        // message.
        ObtainSecurityTokenInteractor.ObtainSecurityTokenResult result = new ObtainSecurityTokenInteractor(
                new SrpAuthClient(), new SrpClientSession()).obtainSecurityTokenBlocking(password("correct horse"), API_KEY);
        assertTrue(String.valueOf(result), result instanceof ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Success);
        assertNotEquals("", ((ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.Success) result).getToken());

        // A wrong password gives the InvalidProof singleton as the result, not an exception.
        assertEquals(ObtainSecurityTokenInteractor.ObtainSecurityTokenResult.InvalidProof.INSTANCE,
                new ObtainSecurityTokenInteractor(new SrpAuthClient(), new SrpClientSession())
                        .obtainSecurityTokenBlocking(password("wrong horse"), API_KEY));
    }

    @Test
    public void theClientRefusesAForgedServer() {
        SrpClientSession session = new SrpClientSession();
        assertTrue(session.configure(IDENTIFIER, password("correct horse"), SRP_SALT));
        // a public value of zero (mod N) would fix the shared secret: LoginInteractor shows its public-data error
        assertFalse(session.acceptServerPublicValue(Base64.encodeToString(new byte[]{0}, Base64.NO_WRAP)));
        // The refusal leaves a non-zero error code on the session; that code is what the caller
        // reads to report the failure.
        assertNotEquals(0, session.getLastErrorCode());

        // Another session's public value is non-zero, so it passes the check, but whoever made it
        // holds no verifier for this account.
        SrpClientSession other = new SrpClientSession();
        assertTrue(other.configure(IDENTIFIER, password("correct horse"), SRP_SALT));
        assertTrue(session.acceptServerPublicValue(other.getPublicValue()));
        assertNotEquals("", session.generateClientProof());
        // a server that does not hold the verifier cannot give the proof: no session key is taken from it
        assertFalse(session.validateServerProof(session.generateClientProof()));
    }

    @Test
    public void aPasswordChangeSendsTheNewVerifierWithWhichTheNewPasswordSignsIn() throws Exception {
        // A separate account with its own key and identifier, so changing its password leaves the
        // account the other tests sign into untouched.
        String email = "seven@example.com";
        String key = "api-key-of-user-7";
        api.addAccount(email, key);
        SrpClientSession registration = new SrpClientSession();
        assertTrue(registration.configure("user-7", password("old horse"), SRP_SALT));
        api.setSrp(key, "user-7", Base64.encodeToString(SRP_SALT, Base64.NO_WRAP), registration.generateVerifier());
        registration.dispose();

        // The arguments after the new password are the encrypted private key, the old salts, the
        // security token and a null. The last part of this test shows that an empty token makes
        // the server refuse the change.
        ChangePasswordInteractor.ChangePasswordResult result = changePassword(key)
                .changePasswordBlocking(password("new horse"), "encrypted-private-key", "old-salt", "old-hmac-salt", "security-token", null);
        assertTrue(String.valueOf(result), result instanceof ChangePasswordInteractor.ChangePasswordResult.Success);
        ChangePasswordInteractor.ChangePasswordResult.Success success = (ChangePasswordInteractor.ChangePasswordResult.Success) result;
        // On success the result carries the account's key as its token and returns the old salts
        // it was given.
        assertEquals(key, success.getToken());
        assertEquals("old-salt", success.getOldSalt());
        assertEquals("old-hmac-salt", success.getOldHmacSalt());

        // the sign-in service reads the verifier the app sent: the new password signs in, the old one no more
        Login withNew = new Login(email, password("new horse"));
        withNew.run();
        assertEquals(List.of("onInitialResponse", "onLoginSuccess"), withNew.calls);
        assertArrayEquals(key.getBytes(StandardCharsets.UTF_8), withNew.apiKey);
        Login withOld = new Login(email, password("old horse"));
        withOld.run();
        // The old password now fails like any wrong one, because the server checks only the
        // verifier it stored last.
        assertEquals(List.of("onInitialResponse", "onErrorCode", "onInvalidProof"), withOld.calls);

        // without the old password's security token the server refuses; a key it does not know is not let in
        assertEquals(ChangePasswordInteractor.ChangePasswordResult.InvalidCredentials.INSTANCE, changePassword(key)
                .changePasswordBlocking(password("third horse"), "encrypted-private-key", "old-salt", "old-hmac-salt", "", null));
        // A key the server does not know gives Unauthorized, which is a different result from the
        // InvalidCredentials that the empty token gave.
        assertEquals(ChangePasswordInteractor.ChangePasswordResult.Unauthorized.INSTANCE, changePassword("unknown-key")
                .changePasswordBlocking(password("third horse"), "encrypted-private-key", "old-salt", "old-hmac-salt", "security-token", null));
    }

    /**
     * Wires the interactor the way the app does, with a REST factory whose supplier always returns
     * the given key, so its requests act as that account. The username and salts are fixed and do
     * not follow the key.
     */
    private static ChangePasswordInteractor changePassword(String apiKey) {
        SyncRestInterfaceFactory api = new SyncRestInterfaceFactory(() -> new ApiKey("seven@example.com", apiKey, "key-salt", "hmac-salt"));
        return new ChangePasswordInteractor(new SrpClientSession(),
                new AccountSettings(api, Dispatchers.getIO(), new Gson()),
                new AuthDevicePasswordApiRepo(api, Dispatchers.getIO()));
    }

    /**
     * Passwords travel as bytes, the form the SRP session and the interactors take.
     */
    private static byte[] password(String text) {
        return CharBytesConverter.toBytes(text.toCharArray());
    }

    /** The login screen's steps (LoginInteractor): the SRP exchange, then the API key under the session key. */
    private static final class Login implements GrpcLoginClient.LoginCallback {
        /**
         * Callback names in the order they arrived; the tests compare whole lists, so one extra or
         * missing callback fails the comparison.
         */
        final List<String> calls = new ArrayList<>();
        final GrpcLoginClient client = new GrpcLoginClient();
        final SrpClientSession session = new SrpClientSession();
        /**
         * Counted down once, by end. run waits on it, so every terminal callback goes through end,
         * while onInitialResponse and onErrorCode only record their names.
         */
        final CountDownLatch finished = new CountDownLatch(1);
        final String email;
        final byte[] password;
        /**
         * Written by onLoginSuccess and read by the tests after run returns. The countDown before
         * await makes these writes visible to the reading thread.
         */
        boolean serverProofValid;
        byte[] apiKey;
        String keySalt;
        String hmacSalt;

        Login(byte[] password) {
            this(EMAIL, password);
        }

        Login(String email, byte[] password) {
            this.email = email;
            this.password = password;
        }

        /**
         * connect registers this object as the callback, so it must come before
         * sendInitialRequest. If the 30-second wait runs out, the assertion fails instead of
         * hanging. cancel then ends the call before the next Login is made.
         */
        void run() throws InterruptedException {
            client.connect(AppSettings.getGrpcAuthAddress(), this);
            client.sendInitialRequest(email, "", "phone", "test", "device-token", "15", "1.0", "");
            assertTrue("no answer from the sign-in service", finished.await(30, TimeUnit.SECONDS));
            client.cancel();
        }

        /**
         * Records the final outcome and releases run. The latch only counts down once, so a later
         * terminal call would only add a name to the list.
         */
        private void end(String call) {
            calls.add(call);
            finished.countDown();
        }

        @Override
        public void onInitialResponse(String publicData, String salt, String identifier) {
            calls.add("onInitialResponse");
            // Decode flag 0 is Base64.DEFAULT. The server's identifier and salt configure the
            // session, and its public value must pass the zero check. Only then are the client's
            // public value and proof sent; otherwise the run ends as srpError with no final
            // request.
            if (session.configure(identifier, password, Base64.decode(salt, 0))
                    && session.acceptServerPublicValue(publicData)) {
                client.sendFinalRequest(session.getPublicValue(), session.generateClientProof());
            } else {
                end("srpError");
            }
        }

        @Override
        public void onLoginSuccess(String serverProof, String encryptedApiKey, String salt, String hmacSalt,
                                   String sessionSalt, BulkAccountResponse2 bulkAccountResponse) {
            // The result is stored for the test to assert and does not stop the decryption that
            // follows.
            serverProofValid = session.validateServerProof(serverProof);
            // The decryption key comes from the SRP shared secret combined with the server's
            // sessionSalt, and both sides must derive the same bytes for the API key to decrypt.
            byte[] sessionKey = session.getSaltedSecretKey(Base64.decode(sessionSalt, 0));
            AuthRequestFactory factory = new AuthRequestFactory();
            byte[] decrypted = factory.decrypt(sessionKey, Base64.decode(encryptedApiKey, 0));
            // A non-zero last error marks a failed decryption. apiKey is then null, so
            // assertArrayEquals fails instead of comparing the failed output.
            apiKey = factory.getLastError() == 0 ? decrypted : null;
            keySalt = salt;
            this.hmacSalt = hmacSalt;
            // Disposed before end, so the session is released before run can return.
            session.dispose();
            end("onLoginSuccess");
        }

        @Override
        public void onErrorCode(String code, String message) {
            // Not terminal: a refused proof reports an error code first and then onInvalidProof,
            // which ends the run.
            calls.add("onErrorCode");
        }

        @Override
        public void onInvalidProof() {
            end("onInvalidProof");
        }

        /**
         * Each of the remaining callbacks is terminal and records its own name, so an unexpected
         * outcome shows up by name in the list comparison.
         */
        @Override
        public void onAppOutdated(String message) {
            end("onAppOutdated");
        }

        @Override
        public void onConnectError(Exception exception) {
            // The exception's text is added to the name, so a failed comparison shows why the
            // connection failed.
            end("onConnectError " + exception);
        }

        @Override
        public void onDeletionScheduled(String message) {
            end("onDeletionScheduled");
        }

        @Override
        public void onErrorDetails(String message) {
            end("onErrorDetails " + message);
        }

        @Override
        public void onFailure() {
            end("onFailure");
        }

        @Override
        public void onInactiveTrial(String message) {
            end("onInactiveTrial");
        }

        @Override
        public void onInvalidArgument() {
            end("onInvalidArgument");
        }

        @Override
        public void onInvalidPublicData() {
            end("onInvalidPublicData");
        }

        @Override
        public void onNotMigrated() {
            end("onNotMigrated");
        }

        @Override
        public void onOtpRequired(String message) {
            end("onOtpRequired");
        }

        @Override
        public void onUnauthenticated(String message) {
            end("onUnauthenticated");
        }

        @Override
        public void onUnavailable() {
            end("onUnavailable");
        }

        @Override
        public void onUnknownResponse() {
            end("onUnknownResponse");
        }

        @Override
        public void onUnrecognized() {
            end("onUnrecognized");
        }
    }
}
