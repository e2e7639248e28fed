package com.valmenex.termius.libtermius.wrappers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.pincode.PinCodeHelper;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.terminal.core.session.TerminalSession;

/** Steps the connection tests share: waiting while the main looper runs, and answering the connection dialog. */
public final class ConnectionSteps {
    private static final long WAIT_MS = 30_000;

    private ConnectionSteps() {
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            // the main looper's clock goes on with the wait, for the app's delayed tasks
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Waits for the connection dialog to be started with this action and opens it. */
    public static KeyboardInteractiveRequestActivity openDialog(Application app, String action) throws InterruptedException {
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor("the connection dialog (" + action + ")", () -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && action.equals(intent.getAction())) {
                started.set(intent);
            }
            return started.get() != null;
        });
        return Robolectric.buildActivity(KeyboardInteractiveRequestActivity.class, started.get()).setup().get();
    }

    /** The user's "yes" to the server's new host key. */
    public static void acceptHostKey(Application app) throws InterruptedException {
        openDialog(app, "action_prompt_yes_no");
        KeyboardInteractiveRequestActivity.sDialogInfo.resultReceiver.send(SshOptions.RESULT_CODE_ACCEPT_CONNECTION, null);
    }

    /** Saves a host of the tests' SSH server with its password, as the host editor saves one; returns its local id. */
    public static long saveSshHost(LocalSshServer server) {
        return saveSshHost(server, "test server");
    }

    /** Saves a host of the tests' SSH server under this alias; returns its local id. */
    public static long saveSshHost(LocalSshServer server, String alias) {
        SshProperties properties = new SshProperties();
        properties.setPort(server.getPort());
        properties.setIdentity(new Identity(LocalSshServer.USER, LocalSshServer.PASSWORD, null, false));
        Host host = new Host("127.0.0.1", alias, properties);
        host.setType(ConnectionType.ssh);
        return ServiceLocator.getInstance().getSyncProgress(ServiceLocator.getInstance().getSyncServiceHelper()).addHost(host, null, new ArrayList<>());
    }

    /**
     * Robolectric runs no service by itself: the session storage is the real one, bound to SessionManager and
     * handed to the screens that bind it.
     */
    public static SessionStorageService bindSessionStorage(Application app) {
        SessionStorageService sessions = Robolectric.setupService(SessionStorageService.class);
        ComponentName name = new ComponentName(app, SessionStorageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, sessions.onBind(new Intent()));
        SessionManager.getInstance().onServiceConnected(name, sessions.onBind(new Intent()));
        return sessions;
    }

    /** The app as the user left it after passing its lock screen: the lock flag PinLockManager clears on unlock. */
    public static void unlocked() {
        String flag = "6170705F6C6F636B6564";
        AppSettings.getInstance().getKeyValueStorage().putBytes(flag,
                PinCodeHelper.writeFlag(false, flag).getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for a connected terminal session in the app's session storage and returns it. */
    public static TerminalSession connectedTerminalSession() throws InterruptedException {
        AtomicReference<TerminalSession> session = new AtomicReference<>();
        waitFor("the terminal session", () -> {
            for (int id : SessionManager.getInstance().getTerminalSessionIds()) {
                TerminalSession s = SessionManager.getInstance().getTerminalSession(id);
                if (s != null && s.isConnected()) {
                    session.set(s);
                }
            }
            return session.get() != null;
        });
        return session.get();
    }
}
