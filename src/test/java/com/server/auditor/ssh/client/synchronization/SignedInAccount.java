package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption2.ApiKeyStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.api.LocalSyncServer;

/**
 * For the tests: an account on the REST stand-in (stubs/stubs/api/LocalSyncServer) with the state the
 * sign-in leaves on the device (its API key in the secure storage, and its personal key set when
 * asked), and the app's sync services run as Android would run the intent the app started.
 */
public final class SignedInAccount {
    public static final String USERNAME = "user@example.com";
    public static final String TOKEN = "token-one";

    public final LocalSyncServer server = new LocalSyncServer();
    public final ApiKey apiKey = new ApiKey(USERNAME, TOKEN, "c2FsdA==", "aG1hYy1zYWx0");

    /** Starts the server with the account on the plan stored for it, and stores the API key as the login does. */
    public void signIn(String planType) throws IOException {
        server.start();
        server.addAccount(USERNAME, TOKEN);
        server.setPlanType(TOKEN, planType);
        ApiKeyStorage.INSTANCE.writeApiKey(AppSettings.getInstance().getSecureStorage(), apiKey);
    }

    /** The account's personal key set, made and sent as the sign-in's key generation does it. */
    public void generateKeys() throws InterruptedException {
        AtomicBoolean stored = new AtomicBoolean();
        new EncryptionHelper().generateEncryption(apiKey, "70617373776f7264".getBytes(StandardCharsets.US_ASCII),
                () -> stored.set(true), Assert::fail);
        for (int i = 0; i < 1000 && !stored.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(stored.get());
    }

    /** Runs the next intent the app started, which must be for SyncIntentService or HistorySyncService. */
    public static void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        String service = intent.getComponent().getClassName();
        if (service.equals(HistorySyncService.class.getName())) {
            Robolectric.buildIntentService(HistorySyncService.class, intent).create().get().onHandleIntent(intent);
        } else {
            assertEquals(SyncIntentService.class.getName(), service);
            Robolectric.buildIntentService(SyncIntentService.class, intent).create().get().onHandleIntent(intent);
        }
    }

    public void stop() {
        server.stop();
    }
}
