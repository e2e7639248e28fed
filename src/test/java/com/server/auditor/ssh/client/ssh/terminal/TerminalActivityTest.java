package com.server.auditor.ssh.client.ssh.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.server.auditor.ssh.client.R;
import com.valmenex.terminal.view.TerminalView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.terminal.core.session.TerminalSession;
import app.terminal.session3.SessionLogger;
import app.terminal.session3.TerminalSessionBase;
import app.terminal.type.OsType;
import app.terminal.type.TerminalType;
import app.terminal.type.TransportType;

/**
 * The terminal screen started as TerminalConnectionManager starts it, showing a session: the keys
 * of its extra-keys row reach the session's transport as the bytes a terminal expects.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalActivityTest {

    /** A connected transport that keeps what the session writes and lets the test play the host. */
    private static final class HostTransport extends TerminalSessionBase {
        final ByteArrayOutputStream written = new ByteArrayOutputStream();
        OutputStream toSession;
        boolean connected;

        HostTransport() {
            super(TransportType.SSH);
        }

        @Override
        public void connect() {
            connected = true;
            notifyOnConnected();
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public SessionLogger getLogger() {
            return new SessionLogger();
        }

        @Override
        public void dispose() {
        }

        @Override
        protected boolean resizeImpl(int cols, int rows, int widthInPixels, int heightInPixels) {
            return true;
        }

        @Override
        public void write(byte[] data) {
            written.write(data, 0, data.length);
        }

        @Override
        public void setOutputStream(OutputStream outputStream) {
            toSession = outputStream;
        }

        @Override
        public OsType getOSType() {
            return OsType.Android;
        }

        @Override
        public List<String> getHistoryCommands() {
            return new ArrayList<>();
        }

        @Override
        protected void onTerminalSessionTypeUpdate(TerminalType type) {
        }

        String takeWritten() {
            String text = new String(written.toByteArray(), StandardCharsets.UTF_8);
            written.reset();
            return text;
        }
    }

    private ActivityController<TerminalActivity> controller;
    private TerminalActivity activity;
    private HostTransport transport;
    private TerminalSession session;

    @Before
    public void startScreenWithSession() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TerminalActivity.class)
                .putExtra("parameter_history", 7);
        controller = Robolectric.buildActivity(TerminalActivity.class, intent).setup();
        activity = controller.get();

        transport = new HostTransport();
        session = new TerminalSession(24, 80, 0, 0, transport, "UTF-8");
        session.connect();
        ShadowLooper.idleMainLooper();
        ((TerminalView) activity.findViewById(R.id.terminalView)).setTerminalSession(session);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private void pressRowKey(String label) {
        ViewGroup row = activity.findViewById(R.id.additional_keyboard_container);
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView key = (TextView) row.getChildAt(i);
            if (label.contentEquals(key.getText())) {
                key.performClick();
                return;
            }
        }
        throw new AssertionError("no key " + label + " on the extra-keys row");
    }

    private void hostSends(String text) throws IOException, InterruptedException {
        transport.toSession.write(text.getBytes(StandardCharsets.UTF_8));
        transport.toSession.flush();
        long end = System.currentTimeMillis() + 5000;
        while (!session.getEmulator().isApplicationCursorKeys() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void rowKeysReachTheSessionAsTerminalBytes() {
        assertEquals(7, activity.getSessionId());

        pressRowKey("↑");
        pressRowKey("←");
        pressRowKey("Home");
        pressRowKey("Esc");
        pressRowKey("Tab");
        pressRowKey("^C");
        pressRowKey("/");

        assertEquals("\u001b[A\u001b[D\u001b[H\u001b\t\u0003/", transport.takeWritten());
    }

    @Test
    public void cursorKeysFollowTheModeTheHostSets() throws Exception {
        hostSends("\u001b[?1h");
        assertTrue(session.getEmulator().isApplicationCursorKeys());

        pressRowKey("↑");
        pressRowKey("→");

        assertEquals("\u001bOA\u001bOC", transport.takeWritten());
    }

    @Test
    public void ctrlOnTheRowActsOnTheNextTypedKey() {
        TerminalView view = activity.findViewById(R.id.terminalView);

        pressRowKey("Ctrl");
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));

        assertEquals("\u0003c", transport.takeWritten());
    }
}
