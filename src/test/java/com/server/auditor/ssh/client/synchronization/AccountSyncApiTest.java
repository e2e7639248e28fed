/*
 * Runs the profile and settings endpoints against a LocalSyncServer that is started before each
 * test and stopped after it, with one account holding the token "token-one". requestProfile builds
 * the REST factory around a fixed API key and blocks on the repository's coroutine until it
 * returns a Result. The settings test pushes this device's preferences, clears them, then pulls
 * and applies them as a second device would.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.SyncRestInterfaceFactory;
import com.server.auditor.ssh.client.app.repo.UserProfileApiRepository;
import com.server.auditor.ssh.client.encryption2.ApiKeyStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import retrofit2.Response;
import stubs.api.LocalSyncServer;

/** The account's profile and settings over the REST API, against the local server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncApiTest {

    /**
     * JUnit makes a new instance for every test method, so each test gets its own server.
     */
    private final LocalSyncServer server = new LocalSyncServer();

    @Before
    public void startServer() throws Exception {
        server.start();
        // Only this username and token pair is registered, and the profile test relies on that to
        // have a different token refused.
        server.addAccount("user@example.com", "token-one");
    }

    @After
    public void stopServer() {
        // Running this in @After frees the server even when an assertion has failed.
        server.stop();
    }

    private UserProfileApiRepository.Result requestProfile(ApiKey apiKey) throws Exception {
        // The lambda hands the same key to every request the factory builds; Dispatchers.getIO is
        // Kotlin's Dispatchers.IO as Java sees it.
        UserProfileApiRepository repository = new UserProfileApiRepository(
                new SyncRestInterfaceFactory(() -> apiKey), Dispatchers.getIO(), new Gson());
        // runBlocking takes the suspending block as a (scope, continuation) lambda and returns
        // only when the coroutine finishes, so the Result comes back directly.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> repository.requestUserProfile(continuation));
    }

    @Test
    public void theProfileCarriesTheStoredPlanAndAnUnknownKeyIsUnauthorized() throws Exception {
        UserProfileApiRepository.Result result = requestProfile(new ApiKey("user@example.com", "token-one", null, null));
        assertTrue(result instanceof UserProfileApiRepository.Result.Success);
        AccountResponse account = ((UserProfileApiRepository.Result.Success) result).getBulkAccountResponse().getAccount();
        // No plan is set for this account, so the test expects the Free plan with pro mode off.
        assertEquals("Free", account.getPlanType());
        assertFalse(account.getProMode());

        // The username matches but the token does not, so the request must map to Unauthorized
        // rather than fail in some other way.
        UserProfileApiRepository.Result refused = requestProfile(new ApiKey("user@example.com", "token-two", null, null));
        assertTrue(refused instanceof UserProfileApiRepository.Result.Unauthorized);
    }

    @Test
    public void settingsSentByOneDeviceAreAppliedOnAnother() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = AppSettings.getInstance().getPreferences();
        // The pushed settings must carry these values, because the preferences are cleared before
        // the pull and the asserts expect the values back.
        preferences.edit()
                .putString("color_scheme_settings", "solarized dark")
                .putBoolean("use_ssh_agent_forwarding", true)
                .apply();
        // The key is written and then read back through the secure storage, so the request uses
        // the key as stored rather than the object built here.
        ApiKeyStorage.INSTANCE.writeApiKey(AppSettings.getInstance().getSecureStorage(),
                new ApiKey("user@example.com", "token-one", null, null));
        ApiKey apiKey = ApiKeyStorage.INSTANCE.readApiKey(AppSettings.getInstance().getSecureStorage());
        assertTrue(RetrofitHelper.getAuthSyncRestInterface(apiKey)
                .putSettings(new SASettings()).execute().isSuccessful());

        // The other device still has the defaults.
        preferences.edit().clear().apply();
        // The server answers with what it kept from the PUT, and apply(context) writes it into the
        // cleared preferences.
        Response<SASettings> received = RetrofitHelper.getAuthSyncRestInterface(apiKey).getMobileSettings().execute();
        received.body().apply(context);

        assertEquals("solarized dark", preferences.getString("color_scheme_settings", null));
        assertTrue(preferences.getBoolean("use_ssh_agent_forwarding", false));
        // Applying the received settings must also leave the identity-sync flag set.
        assertTrue(SyncServiceHelper.isIdentitySynced());
    }
}
