package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.AppSharedPreferences;
import com.server.auditor.ssh.client.app.repo.BellSettings;
import com.server.auditor.ssh.client.app.repo.HostStore;
import com.server.auditor.ssh.client.app.repo.IdentityStore;
import com.server.auditor.ssh.client.app.repo.KeyValueGsonStore;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The in-app notifications state behind the drawer's bell (NavigationController). */
@RunWith(RobolectricTestRunner.class)
public class NotificationsBellTest {

    private NavigationController controller(boolean rooted, AppSharedPreferences prefs) {
        return new NavigationController(new KeyValueGsonStore(prefs, new Gson()), null,
                new IdentityStore(() -> rooted, () -> 0L), new BellSettings(prefs), null, null,
                AppSettings.getInstance());
    }

    // The controller posts the state it builds: it is there once the main looper ran.
    private static InAppMessageContainer current(NavigationController controller) {
        androidx.lifecycle.LiveData<InAppMessageContainer> state = controller.getTrialStateLiveData();
        shadowOf(Looper.getMainLooper()).idle();
        return state.getValue();
    }

    @Test
    public void serverBellShowsAMediumDotUntilLogoutAndARootedDeviceACriticalOne() {
        AppSharedPreferences prefs = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        NavigationController plain = controller(false, prefs);
        plain.getTrialStateLiveData();
        shadowOf(Looper.getMainLooper()).idle();
        boolean bellByDefault = BellSettings.companion.getBellDefault();

        plain.showBell();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("medium", plain.getTrialStateLiveData().getValue().getDotType());

        plain.clearBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        InAppMessageContainer cleared = plain.getTrialStateLiveData().getValue();
        assertTrue(cleared.getInAppMessages().isEmpty());
        if (!bellByDefault) {
            assertEquals("", current(plain).getDotType());
        }

        InAppMessageContainer rooted = current(controller(true, prefs));
        assertEquals("critical", rooted.getDotType());
        assertEquals(1, rooted.getInAppMessages().size());
        assertTrue(NotificationItem.fromMessage(rooted.getInAppMessages().get(0)).isRooted());
    }
}
