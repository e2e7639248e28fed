/*
 * Builds a signed-in state from the API user name and token, pro mode and a team key. It then
 * calls the same setter chain as sign-out and clears the team key, and checks that login, sync,
 * pro mode and the team-key flag all end up false.
 */
package com.server.auditor.ssh.client.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-out chain of SessionCleaner: it ends the login, the sync and drops the team vault key. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsSignOutTest {

    @Test
    public void signOutChainEndsLoginSyncAndTeamKey() {
        AppSettings settings = AppSettings.getInstance();
        // The setters return the settings so calls can chain. With both parts of the key set,
        // login and sync are expected to be on without setSyncEnabled(true).
        settings.setApiUsername("user@example.com").setApiToken("user@example.com:token");
        settings.setProMode(true);
        settings.getEncryptionSettings().setTeamEncryptionKey("key".getBytes(StandardCharsets.UTF_8));
        assertTrue(settings.isLoggedIn());
        assertTrue(settings.isSyncEnabled());
        assertTrue(settings.getTeamKey());

        settings.setAuthorized(false)
                .setSyncEnabled(false)
                .setUserEmail(null)
                .setApiUsername(null)
                .setApiToken(null)
                .setDeviceId(null);
        settings.getEncryptionSettings().setTeamEncryptionKey(null);

        assertFalse(settings.isLoggedIn());
        assertFalse(settings.isSyncEnabled());
        // Pro mode is expected to be off although the chain never clears it directly.
        assertFalse(settings.isProMode());
        assertFalse(settings.getTeamKey());
    }
}
