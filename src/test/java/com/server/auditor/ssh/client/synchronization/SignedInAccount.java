package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.app.repo.SrpClientSession;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption2.ApiKeyStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Assert;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.api.LocalSyncServer;
import stubs.auth.AuthGrpcStandIn;

/**
 * For the tests: an account on the REST stand-in (stubs/stubs/api/LocalSyncServer) with the state the
 * sign-in leaves on the device (its API key in the secure storage, and its personal key set when
 * asked), and the app's sync services run as Android would run the intent the app started. A test's
 * rule: the server stops after the test.
 */
public final class SignedInAccount extends ExternalResource {
    public static final String USERNAME = "user@example.com";
    public static final String TOKEN = "token-one";

    public final LocalSyncServer server = new LocalSyncServer();
    public final ApiKey apiKey = new ApiKey(USERNAME, TOKEN, "c2FsdA==", "aG1hYy1zYWx0");
    private AuthGrpcStandIn signInService;

    /** Starts the server with the account on the plan stored for it, and stores the API key as the login does. */
    public void signIn(String planType) throws IOException {
        server.start();
        server.addAccount(USERNAME, TOKEN, apiKey.getBase64Salt(), apiKey.getBase64HMacSalt());
        server.setPlanType(TOKEN, planType);
        ApiKeyStorage.INSTANCE.writeApiKey(AppSettings.getInstance().getSecureStorage(), apiKey);
    }

    /**
     * The account signed in on this device as the sign-in leaves it (its team, when named, stored on the
     * server first), with its keys made, and the main window's first sync done.
     */
    public void signInWithKeysAndSync(String planType, String teamName) throws IOException {
        signIn(planType);
        if (teamName != null) {
            server.setTeam(TOKEN, teamName);
        }
        generateKeys();
        syncProfileAndVault();
    }

    /** The account's personal key set, made and sent as the sign-in's key generation does it. */
    public void generateKeys() {
        generateKeys(apiKey);
    }

    /** The personal key set of the account of the API key given, made and sent as the sign-in's key generation does it. */
    public static void generateKeys(ApiKey apiKey) {
        AtomicBoolean stored = new AtomicBoolean();
        new EncryptionHelper().generateEncryption(apiKey, "70617373776f7264".getBytes(StandardCharsets.US_ASCII),
                () -> stored.set(true), Assert::fail);
        assertTrue(idleMainLooperUntil(stored::get));
    }

    /** The main window's sync after the sign-in: the account's profile, then its vault. */
    public void syncProfileAndVault() {
        ServiceLocator.resetInstance();
        ServiceLocator.getInstance().getSyncServiceHelper().startProfileAndBulkSync();
        runStartedService();
    }

    /** Runs the main thread's tasks until the condition holds (work the app does off it posts them), at most 10 s. */
    public static boolean idleMainLooperUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Runs the next intent the app started, which must be for SyncIntentService or HistorySyncService,
     * and answers its action.
     */
    public static String runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        String service = intent.getComponent().getClassName();
        if (service.equals(HistorySyncService.class.getName())) {
            Robolectric.buildIntentService(HistorySyncService.class, intent).create().get().onHandleIntent(intent);
        } else {
            assertEquals(SyncIntentService.class.getName(), service);
            Robolectric.buildIntentService(SyncIntentService.class, intent).create().get().onHandleIntent(intent);
        }
        return intent.getAction();
    }

    /**
     * Runs the intents the app started for the sync services, in order, until none is left; returns their actions
     * (the other services started, such as the session storage, are bound as well, and left as they are).
     */
    public static List<String> runStartedServices() {
        List<String> actions = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()) != null; ) {
            String service = next.getComponent() == null ? "" : next.getComponent().getClassName();
            if (service.equals(SyncIntentService.class.getName()) || service.equals(HistorySyncService.class.getName())) {
                actions.add(runStartedService());
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
        }
        return actions;
    }

    /** Runs the sync services the app started, then the main thread's tasks, where their results reach the screens. */
    public static void runStartedSyncs() {
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the started SyncIntentService intent of the action given; the services started before it stay unrun. */
    public static void runStartedService(String action) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!action.equals(intent.getAction()));
        Robolectric.buildIntentService(SyncIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    /**
     * Starts the sign-in stand-in of the account's server (the app's setting names it), with the account's SRP verifier
     * of the password, as its registration made it from the password as the app encodes it (the hex of its bytes).
     */
    public void startSignIn(String password) throws Exception {
        signInService = new AuthGrpcStandIn(server);
        System.setProperty(AppSettings.GRPC_AUTH_ADDRESS_PROPERTY, signInService.start("127.0.0.1:0"));
        signInService.trustItsCertificate();
        byte[] salt = "sixteen byte srp".getBytes(StandardCharsets.UTF_8);
        SrpClientSession registration = new SrpClientSession();
        assertTrue(registration.configure("user-1", CharBytesConverter.toBytes(CharBytesConverter.toHexChars(
                CharBytesConverter.toBytes(password.toCharArray()))), salt));
        server.setSrp(TOKEN, "user-1", Base64.getEncoder().encodeToString(salt), registration.generateVerifier());
    }

    /** After the test: the servers stop. */
    @Override
    protected void after() {
        server.stop();
        if (signInService != null) {
            try {
                signInService.stop();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            System.clearProperty(AppSettings.GRPC_AUTH_ADDRESS_PROPERTY);
        }
    }
}
