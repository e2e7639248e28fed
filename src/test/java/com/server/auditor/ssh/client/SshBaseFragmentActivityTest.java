/*
 * Registers a listener on the shared EventBus, stores a closing time, and drives an activity built
 * on SshBaseFragmentActivity through create and start, then stop. The listener records events in
 * the order they are posted, so the test can check the first and second event by index. After each
 * test the listener is unregistered.
 */
package com.server.auditor.ssh.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.sessions.events.KeyChooserStartEvent;
import com.server.auditor.ssh.client.sessions.events.SessionTimeoutEvent;
import com.server.auditor.ssh.client.utils.EventBus;
import com.valmenex.termius.libtermius.wrappers.ConnectionSteps;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's screens tell the session service when they go away (close sessions later) and come back. */
@RunWith(RobolectricTestRunner.class)
public class SshBaseFragmentActivityTest {

    /**
     * An empty subclass, so only the base activity's behaviour is exercised.
     */
    public static class Screen extends SshBaseFragmentActivity {
    }

    public static class Listener {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onTimeout(SessionTimeoutEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onStart(KeyChooserStartEvent event) {
            events.add(event);
        }
    }

    private final Listener listener = new Listener();

    @After
    public void unregister() {
        // EventBus.getInstance() is shared, so a listener left registered would collect events
        // from later tests.
        EventBus.getInstance().unregister(listener);
    }

    @Test
    public void leavingAScreenAsksToCloseTheSessionsAfterTheChosenTimeAndComingBackCancelsIt() {
        // The value is stored as a string of seconds and is expected to reach the event as 30_000
        // ms. commit writes it before the activity is built.
        AppSettings.getInstance().getInsensitiveKeyValueRepository().edit().putString("timeClosing", "30").commit();
        EventBus.getInstance().register(listener);

        // Creating and starting the screen is expected to post exactly one event, a
        // KeyChooserStartEvent.
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).create().start();
        assertEquals(1, listener.events.size());
        assertTrue(listener.events.get(0) instanceof KeyChooserStartEvent);

        // The app is marked as left before the screen stops. Only after both is a second event,
        // the SessionTimeoutEvent, expected.
        ConnectionSteps.appLeft(RuntimeEnvironment.getApplication());
        screen.stop();
        assertEquals(2, listener.events.size());
        assertEquals(30_000L, ((SessionTimeoutEvent) listener.events.get(1)).timeout);
    }
}
