/*
 * Four hosts with use counters 1, 9, 5 and 3 are added through the service locator's hosts
 * adapter, a hashed PIN is stored under the PIN code's storage key, and the device is marked
 * secure through Robolectric's keyguard shadow. The main window is then started, paused and
 * stopped, and each dynamic shortcut is checked for its action, target activity and host id extra.
 * The labels and ids are compared as sets, so the order in which the shortcuts are stored does not
 * matter.
 */
package com.server.auditor.ssh.client.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.encryption.CharBytesConverter;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.pincode.FourDigitPinCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Launcher shortcuts: when the main window goes to the background, the three most used
 * hosts are published as launcher shortcuts that open the main window with CONNECT_HOST, provided
 * the app has a PIN lock and the device a secure screen lock.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherShortcutsTest {

    /**
     * The counter is set before the row is added, so it is stored with the host; the returned
     * local id is what a shortcut's extra must hold.
     */
    private static long addHost(String title, int useCounter) {
        HostDBModel host = new HostDBModel(title, null, title + ".example", null, null, null, null, false, null);
        host.setUseCounter(useCounter);
        return ServiceLocator.getInstance().getHostsDb().add(host);
    }

    @Test
    public void mainWindowPublishesTheThreeMostUsedHostsWhenLocked() {
        // With counters 9, 5, 3 and 1, this host is the only one outside the top three.
        addHost("rarely", 1);
        long db = addHost("db", 9);
        long web = addHost("web", 5);
        long ci = addHost("ci", 3);
        // With the PIN stored and the device marked secure just below, both required locks are in
        // place.
        AppSettings.getInstance().getKeyValueStorage().putBytes(new FourDigitPinCode(null).storageKey(),
                CharBytesConverter.hash("2580").getBytes(StandardCharsets.UTF_8));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);

        // Stopping the window is the step that publishes the shortcuts.
        MainWindowHost.start().pause().stop();

        List<String> labels = new ArrayList<>();
        List<Long> hostIds = new ArrayList<>();
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            labels.add(shortcut.getShortLabel().toString());
            assertEquals("android.intent.action.CONNECT_HOST", shortcut.getIntent().getAction());
            assertEquals(SshNavigationDrawerActivity.class.getName(),
                    shortcut.getIntent().getComponent().getClassName());
            // The default of -1 matches no host id, so a shortcut without the extra fails the set
            // comparison.
            hostIds.add(shortcut.getIntent().getLongExtra("shortcut_connection_id", -1L));
        }
        // Robolectric's ShortcutManager keeps the shortcuts by id, not in the order they were given.
        assertEquals(Set.of("db", "web", "ci"), new HashSet<>(labels));
        assertEquals(Set.of(db, web, ci), new HashSet<>(hostIds));
    }
}
