package com.server.auditor.ssh.client.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.keystore.storage.SecureStorage;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The login state is the API key in the secure storage: both its user name and its authorization. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsLoginTest {

    private static final String API_USERNAME = "6170695F757365726E616D65";
    private static final String API_AUTHORIZATION = "6170695F617574686F72697A6174696F6E";

    @Test
    public void loggedInOnlyWhileTheWholeApiKeyIsStored() {
        AppSettings settings = AppSettings.getInstance();
        SecureStorage storage = settings.getSecureStorage();
        assertFalse(settings.isLoggedIn());

        storage.putBytes(API_USERNAME, "user@example.com".getBytes(StandardCharsets.UTF_8));
        assertFalse(settings.isLoggedIn());

        storage.putBytes(API_AUTHORIZATION, "user@example.com:token".getBytes(StandardCharsets.UTF_8));
        settings.onApiKeyUpdated();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.isLoggedIn());
        assertTrue(settings.getLoggedInLiveData().getValue());

        // Clearing the encryption keys keeps the sign-in; removing the API key, as sign-out does, ends it.
        settings.clearPersonalKeys();
        settings.clearTeamKeys();
        assertTrue(settings.isLoggedIn());
        storage.remove(API_AUTHORIZATION);
        settings.onApiKeyUpdated();
        ShadowLooper.idleMainLooper();
        assertFalse(settings.isLoggedIn());
        assertFalse(settings.getLoggedInLiveData().getValue());
    }
}
