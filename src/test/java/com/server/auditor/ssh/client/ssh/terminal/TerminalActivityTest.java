package com.server.auditor.ssh.client.ssh.terminal;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectFromMainWindow;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.enter;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.row;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.rowOf;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.runs;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.startedActivity;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.type;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.unlocked;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitForSized;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpScreen;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.valmenex.terminal.view.TerminalView;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

/**
 * The terminal screen as the app opens it: a saved host of the tests' SSH server connected from the main window
 * (its launcher shortcut, CONNECT_HOST), the screen built from the intent TerminalConnectionManager starts, keys
 * typed through the terminal view, the side panel, the completion popup and the selection's actions used as a
 * user touches them.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public SignedInAccount account = new SignedInAccount();

    private Application application;
    private Path home;
    private LocalSshServer server;

    @Before
    public void startServer() throws Exception {
        application = RuntimeEnvironment.getApplication();
        home = folder.newFolder("home").toPath();
        server = new LocalSshServer(home);
        bindSessionStorage(application);
        unlocked();
    }

    @After
    public void stopServer() throws Exception {
        SessionManager.getInstance().disconnectAllSessions();
        server.close();
    }

    /** The part of the completion popup's first candidate that it shows as typed (in bold). */
    private static String typedPart(PopupWindow popup) {
        if (popup == null || !popup.isShowing()) {
            return "";
        }
        CharSequence text = ((TextView) popup.getContentView().findViewById(R.id.row1_text1)).getText();
        StyleSpan[] bold = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), StyleSpan.class) : new StyleSpan[0];
        return bold.length == 0 ? "" : text.subSequence(0, ((Spanned) text).getSpanEnd(bold[0])).toString();
    }

    private static void pressRowKey(TerminalActivity activity, String label) {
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

    @Test
    public void twoHostsOpenOnTheScreenAndTheMenuEndsOne() throws Exception {
        long first = saveSshHost(server, "first");
        saveSshHost(server, "second");
        Intent firstIntent = connectFromMainWindow(application, first, true);
        ActivityController<TerminalActivity> screen = Robolectric.buildActivity(TerminalActivity.class, firstIntent).setup();
        TerminalActivity terminal = screen.get();
        TerminalView view = terminal.findViewById(R.id.terminalView);
        runs(view, "echo one-$((1+1))", "one-2");

        // the side panel's quick connect (its toolbar's menu) opens the other saved host, typed in part
        ((DrawerLayout) terminal.findViewById(R.id.terminal_drawer_layout)).openDrawer(GravityCompat.END);
        shadowOf(terminal).clickMenuItem(R.id.terminal_quick_connect);
        waitFor("the used host offered", () -> row(terminal.findViewById(R.id.suggestion_recycler_view), "first") != null);
        ((EditText) terminal.findViewById(R.id.quick_connect_edit_text)).setText("sec");
        RecyclerView suggestions = terminal.findViewById(R.id.suggestion_recycler_view);
        waitFor("the saved host found", () -> row(suggestions, "second") != null);
        row(suggestions, "second").performClick();
        screen.newIntent(startedActivity(application, TerminalActivity.class));
        runs(view, "echo two-$((2+2))", "two-4");
        assertEquals(2, SessionManager.getInstance().getTerminalSessionIds().size());

        // the menu's Close ends the shown session and closes the screen; the other stays
        shadowOf(terminal).clickMenuItem(R.id.close_connection);
        waitFor("the screen to close", terminal::isFinishing);
        assertEquals(1, SessionManager.getInstance().getTerminalSessionIds().size());
        // opened again for the first session (TerminalConnectionManager's intent), it shows it; for a closed one it closes
        assertFalse(Robolectric.buildActivity(TerminalActivity.class, firstIntent).setup().get().isFinishing());
        SessionManager.getInstance().disconnectAllTerminalSessions();
        waitFor("the sessions to end", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
        assertTrue(Robolectric.buildActivity(TerminalActivity.class, firstIntent).setup().get().isFinishing());
    }

    @Test
    public void exitTypedEndsThatSessionAndClosesItsScreen() throws Exception {
        Intent firstIntent = connectFromMainWindow(application, saveSshHost(server, "first"), true);
        Intent secondIntent = connectFromMainWindow(application, saveSshHost(server, "second"), false);
        ActivityController<TerminalActivity> screen = Robolectric.buildActivity(TerminalActivity.class, firstIntent).setup();
        TerminalView view = screen.get().findViewById(R.id.terminalView);
        runs(view, "echo one-$((1+1))", "one-2");
        screen.newIntent(secondIntent);
        // an exit of a shell started in the session's shell ends only that one: the session stays
        runs(view, "sh -c exit; echo two-$((2+2))", "two-4");
        assertEquals(2, SessionManager.getInstance().getTerminalSessionIds().size());

        type(view, "exit");
        enter(view);
        waitFor("the screen to close", screen.get()::isFinishing);
        assertEquals(List.of(firstIntent.getIntExtra("parameter_history", -1)), SessionManager.getInstance().getTerminalSessionIds());
    }

    @Test
    public void theHostsBellVibrates() throws Exception {
        TerminalView view = Robolectric.buildActivity(TerminalActivity.class,
                connectFromMainWindow(application, saveSshHost(server, "first"), true)).setup().get().findViewById(R.id.terminalView);
        runs(view, "printf '\\a'; echo bell-$((1+1))", "bell-2");
        // the bell settings as a new install has them: on, with vibration and sound
        waitFor("the bell's vibration", () -> shadowOf(application.getSystemService(Vibrator.class)).getMilliseconds() == 100);
    }

    @Test
    public void completionOffersTheHistorySelectionCopiesAndTheRowSendsKeys() throws Exception {
        account.signInWithKeysAndSync("Premium", null);
        for (String history : new String[]{".bash_history", ".sh_history"}) {
            Files.write(home.resolve(history), "whoami\n".getBytes(StandardCharsets.UTF_8));
        }
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class,
                connectFromMainWindow(application, saveSshHost(server, "first"), true)).setup().get();
        TerminalView view = terminal.findViewById(R.id.terminalView);
        waitForSized(view);
        waitFor("the shell's history", () -> !SessionManager.getInstance()
                .getActiveConnection(terminal.getSessionId()).getHistoryCommands().isEmpty());

        // the completion popup offers the history's command for what is typed, key by key; a tap completes it
        for (String typed : new String[]{"w", "wh", "who"}) {
            type(view, typed.substring(typed.length() - 1));
            waitFor(typed + " echoed", () -> rowOf(view, typed) >= 0);
        }
        waitFor("the completion popup for who", () -> typedPart(shadowOf(application).getLatestPopupWindow()).equals("who"));
        TextView candidate = shadowOf(application).getLatestPopupWindow().getContentView().findViewById(R.id.row1_text1);
        assertEquals("whoami", candidate.getText().toString());
        ((View) candidate.getParent()).performClick();
        enter(view);
        String user = System.getProperty("user.name");
        waitFor("whoami's output", () -> rowOf(view, user) >= 0);

        // a long press on the output selects it; Copy puts it on the clipboard
        float x = view.getPaddingLeft() + view.getTerminalSettings().getAverageWidth() * 1.5f;
        float y = view.getPaddingTop() + view.getTerminalSettings().getCellHeight() * (rowOf(view, user) + 0.5f);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        terminal.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) terminal.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, !copied.isEmpty() && user.startsWith(copied));
        assertEquals(View.GONE, terminal.findViewById(R.id.terminal_action_layout).getVisibility());

        // the row's keys and Ctrl with a typed key reach the host as a terminal sends them
        Path keys = home.resolve("keys");
        type(view, "stty raw -echo; cat > ~/keys");
        enter(view);
        waitFor("cat to read the keys", () -> Files.exists(keys));
        pressRowKey(terminal, "^C");
        pressRowKey(terminal, "↑");
        pressRowKey(terminal, "←");
        pressRowKey(terminal, "Ctrl");
        type(view, "c");
        waitFor("the keys on the host", () -> read(keys).replace("\n", "").equals("\u0003\u001b[A\u001b[D\u0003"));
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theSidePanelsPutPathTypesEachFilesPathIntoTheCommandLine() throws Exception {
        Files.write(home.resolve("one.txt"), "1".getBytes(StandardCharsets.UTF_8));
        Files.write(home.resolve("two.txt"), "22".getBytes(StandardCharsets.UTF_8));
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class,
                connectFromMainWindow(application, saveSshHost(server, "first"), true)).setup().get();
        TerminalView view = terminal.findViewById(R.id.terminalView);
        waitForSized(view);

        // the side panel's SFTP (its toolbar's menu) lists the session's host; each Put path types the file's path
        // into the command line, and the command run reads both files (1 and 2 bytes)
        ((DrawerLayout) terminal.findViewById(R.id.terminal_drawer_layout)).openDrawer(GravityCompat.END);
        shadowOf(terminal).clickMenuItem(R.id.terminal_sftp);
        SftpFileSystemFragment pane = SftpScreen.shownPanes(terminal)[0];
        SftpScreen.waitForName(pane, "two.txt");
        type(view, "wc -c ");
        SftpScreen.tapItem(SftpScreen.selection(terminal, pane, "one.txt"), R.id.put_path);
        type(view, " ");
        SftpScreen.tapItem(SftpScreen.selection(terminal, pane, "two.txt"), R.id.put_path);
        enter(view);
        waitFor("wc's total of both files", () -> rowOf(view, "3 total") >= 0);

        // Put path is for one file: two selected do not offer it
        assertFalse(SftpScreen.selection(terminal, pane, "one.txt", "two.txt").findItem(R.id.put_path).isVisible());
    }
}
