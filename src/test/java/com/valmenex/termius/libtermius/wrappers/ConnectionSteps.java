package com.valmenex.termius.libtermius.wrappers;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.connections.ConnectionsFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.pincode.PinCodeHelper;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.valmenex.terminal.view.TerminalView;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.terminal.core.session.TerminalSession;

/** Steps the connection tests share: waiting while the main looper runs, answering the connection dialog, finding a row of a list. */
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

    /** Waits for the app to start an activity of this class and returns its intent (others started meanwhile are passed). */
    public static Intent startedActivity(Application app, Class<?> activity) throws InterruptedException {
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(activity.getSimpleName() + " to be started", () -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && activity.getName().equals(intent.getComponent().getClassName())) {
                started.set(intent);
            }
            return started.get() != null;
        });
        return started.get();
    }

    /**
     * A saved host connected from the main window opened by the host's launcher shortcut (CONNECT_HOST); a new
     * host key is accepted and the connection dialog shows the success. Returns the terminal screen's intent
     * that the app starts.
     */
    public static Intent connectFromMainWindow(Application app, long hostId, boolean newHostKey) throws InterruptedException {
        Robolectric.buildActivity(SshNavigationDrawerActivity.class, new Intent("android.intent.action.CONNECT_HOST")
                .putExtra("shortcut_connection_id", hostId)).setup();
        if (newHostKey) {
            acceptHostKey(app);
            openDialog(app, "action_success");
        }
        return startedActivity(app, TerminalActivity.class);
    }

    /** Taps the connection dialog's button that answers (connect, OK), after what was typed into the dialog. */
    public static void answerDialog() {
        ShadowDialog.getLatestDialog().findViewById(663940970).performClick();
    }

    /** A server met for the first time: its host key accepted with the dialog's connect button, then the dialog's connected step. */
    public static void connectThroughDialog() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        openDialog(app, "action_prompt_yes_no");
        answerDialog();
        openDialog(app, "action_success");
    }

    /** The user's "yes" to the server's new host key. */
    public static void acceptHostKey(Application app) throws InterruptedException {
        openDialog(app, "action_prompt_yes_no");
        KeyboardInteractiveRequestActivity.sDialogInfo.resultReceiver.send(SshOptions.RESULT_CODE_ACCEPT_CONNECTION, null);
    }

    /**
     * Connects to the tests' SSH server from quick connect, in the main window the hosts widget opens for it:
     * `user@127.0.0.1:port` typed; SSH picked and the password typed in the connection dialogs, and the first time
     * the server's key accepted.
     */
    public static void quickConnect(Application app, LocalSshServer server, boolean firstTime) throws InterruptedException {
        quickConnect(app, openQuickConnect(), server, firstTime);
    }

    /** The quick connect screen of the main window the hosts widget's quick connect button opens. */
    public static Fragment openQuickConnect() {
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent("action_open_quick_connect")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The same, on the quick connect screen shown. */
    public static void quickConnect(Application app, Fragment quickConnect, LocalSshServer server, boolean firstTime)
            throws InterruptedException {
        MainWindowHost.onScreen((EditText) quickConnect.requireView().findViewById(R.id.quick_connect_edit_text))
                .setText(LocalSshServer.USER + "@127.0.0.1:" + server.getPort());
        MainWindowHost.tapOnScreen(quickConnect.requireView().findViewById(R.id.buttonConnect));
        openDialog(app, "action_prompt_connection_type");
        MainWindowHost.tapOnScreen(ShadowDialog.getLatestDialog().findViewById(R.id.ssh_layout));
        if (firstTime) {
            acceptHostKey(app);
        }
        typePassword(app, LocalSshServer.PASSWORD);
    }

    /** The password typed into the connection dialog's password prompt, and its OK. */
    public static void typePassword(Application app, String password) throws InterruptedException {
        openDialog(app, "action_prompt_password");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.authPromptEditText)).setText(password);
        answerDialog();
    }

    /** Saves a host of the tests' SSH server with its password, as the host editor saves one; returns its local id. */
    public static long saveSshHost(LocalSshServer server) {
        return saveSshHost(server, "test server");
    }

    /** The same, under this title. */
    public static long saveSshHost(LocalSshServer server, String title) {
        return saveSshHost(server, title, new Identity(LocalSshServer.USER, LocalSshServer.PASSWORD, null, false));
    }

    /** The same, with this identity. */
    public static long saveSshHost(LocalSshServer server, String title, Identity identity) {
        return saveHost(sshHost(server, title, identity, false, null));
    }

    /** The same, connecting by Mosh when asked, with the host's mosh-server command (null: the app's default). */
    public static long saveSshHost(LocalSshServer server, String title, boolean useMosh, String moshServerCommand) {
        return saveHost(sshHost(server, title, new Identity(LocalSshServer.USER, LocalSshServer.PASSWORD, null, false),
                useMosh, moshServerCommand));
    }

    private static Host sshHost(LocalSshServer server, String title, Identity identity, boolean useMosh, String moshServerCommand) {
        SshProperties properties = new SshProperties();
        properties.setPort(server.getPort());
        properties.setIdentity(identity);
        properties.setUseMosh(useMosh);
        properties.setMoshServerCommand(moshServerCommand);
        Host host = new Host("127.0.0.1", title, properties);
        host.setType(ConnectionType.ssh);
        return host;
    }

    public static long saveHost(Host host) {
        return ServiceLocator.getInstance().getSyncProgress(ServiceLocator.getInstance().getSyncServiceHelper()).addHost(host, null, new ArrayList<>());
    }

    /** Opens the main window as the host's launcher shortcut does (CONNECT_HOST), which connects the saved host. */
    public static void connectFromMainWindow(long hostId) {
        MainWindowHost.start(new Intent("android.intent.action.CONNECT_HOST").putExtra("shortcut_connection_id", hostId));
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

    /** The user left the app for another (the home screen): Android no longer counts its process in the foreground. */
    public static void appLeft(Application app) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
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

    /** Text typed on the keyboard into the terminal view. */
    public static void type(TerminalView view, String text) {
        view.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
    }

    public static void enter(TerminalView view) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The screen's rows, from the top. */
    private static String[] rows(TerminalView view) {
        String screen = view.getTerminalSession().getEmulator().getScreen().toString().replace("\u0000", "");
        return screen.substring(screen.indexOf("--------") + 10).split("\r?\n");
    }

    /** The row showing this text alone or after the prompt; -1 for none. */
    public static int rowOf(TerminalView view, String text) {
        String[] rows = rows(view);
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].trim().equals(text) || rows[i].trim().endsWith(" " + text)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the screen to lay the terminal out (the session sized to the view). */
    public static void waitForSized(TerminalView view) throws InterruptedException {
        waitFor("the terminal sized to the screen", () -> view.getColumns() > 1
                && view.getTerminalSession().getEmulator().getWidth() == view.getColumns());
    }

    /** Types the command into the laid-out terminal, then Enter, and waits for its output on a row. */
    public static void runs(TerminalView view, String command, String output) throws InterruptedException {
        waitForSized(view);
        type(view, command);
        enter(view);
        waitFor(output + " on the screen", () -> rowOf(view, output) >= 0);
    }

    /** The terminal screen the app starts (TerminalConnectionManager's intent), opened; its terminal view. */
    public static TerminalView terminalScreen(Application app) throws InterruptedException {
        return Robolectric.buildActivity(TerminalActivity.class, startedActivity(app, TerminalActivity.class))
                .setup().get().findViewById(R.id.terminalView);
    }

    /** The row of the list showing this title, after laying the list out. */
    public static View row(RecyclerView list, String title) {
        if (list == null) {
            return null;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.header_text);
            if (header != null && title.contentEquals(header.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The main window opened on its sessions section (its VIEW_CHOSEN_CONNECTIONS action). */
    public static SshNavigationDrawerActivity openSessionsSection() {
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent("VIEW_CHOSEN_CONNECTIONS")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The list of the main window's sessions section (ConnectionsFragment). */
    public static RecyclerView sessionsList(SshNavigationDrawerActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConnectionsFragment && fragment.getView() != null) {
                return fragment.requireView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }
}
