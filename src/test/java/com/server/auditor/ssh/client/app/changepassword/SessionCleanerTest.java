/*
 * Signs an account in through AppSettings, adds a group row through the ServiceLocator's database,
 * then calls SessionCleaner.logout. The test then checks that the user is logged out, sync is off
 * and no undeleted groups remain. It runs the main looper first, so any work logout queued there
 * has run before the checks.
 */
package com.server.auditor.ssh.client.app.changepassword;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Sign-out: the account's API key and the vault's rows are gone, the app keeps running without them. */
@RunWith(RobolectricTestRunner.class)
public class SessionCleanerTest {

    @Test
    public void logoutDropsTheSignInAndTheVault() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance();
        settings.setApiUsername("user@example.com").setApiToken("user@example.com:token");
        ServiceLocator.getInstance().getGroupDb().add(new GroupDBModel("Production"));
        // Checked before logout, so the later false comes from logout and not from an account that
        // was never set.
        assertTrue(settings.isLoggedIn());

        SessionCleaner.logout(context);
        ShadowLooper.idleMainLooper();

        assertFalse(settings.isLoggedIn());
        assertFalse(settings.isSyncEnabled());
        // The list leaves out rows marked deleted, so an empty list means the Production group was
        // removed or marked deleted.
        assertTrue(ServiceLocator.getInstance().getGroupDb().getItemListWhichNotDeleted().isEmpty());
    }
}
