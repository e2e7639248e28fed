package com.server.auditor.ssh.client.ssh.terminal;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.appLeft;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectFromMainWindow;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.enter;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openSessionsSection;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.row;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.rowOf;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.runs;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.sessionsList;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.startedActivity;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.type;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.unlocked;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitForSized;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.FingerprintGestureController;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.ComponentName;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.os.Vibrator;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.ManageShortcutsActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsBaseFragmentTest;
import com.server.auditor.ssh.client.host.HostEditorSaveTest;
import com.server.auditor.ssh.client.navigation.MainWindowHost;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.FingerprintHelper;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpScreen;
import com.server.auditor.ssh.client.synchronization.SignedInAccount;
import com.server.auditor.ssh.client.utils.FingerprintGesturesService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.terminal.screen.ElementUtils;
import app.terminal.screen.ScreenBuffer;
import app.terminal.screen.ScreenElement;
import app.terminal.settings.ColorScheme;
import app.terminal.settings.ColorSchemes;

/**
 * The terminal screen as the app opens it: a saved host of the tests' SSH server connected from the main window
 * (its launcher shortcut, CONNECT_HOST), the screen built from the intent TerminalConnectionManager starts, keys
 * typed through the terminal view, the side panel, the completion popup, the selection's actions, the keys row (the
 * shortcut sets) and the title's tab menu used as a user touches them; the terminal settings changed on the main
 * window's settings screen, then seen in a new session.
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

    /** A tap on the key of the row's sets that shows the label (the keys take touches). */
    private static void pressRowKey(TerminalActivity activity, String label) {
        ViewGroup row = activity.findViewById(R.id.additional_keyboard_container);
        for (int i = 0; i < row.getChildCount(); i++) {
            ViewGroup set = (ViewGroup) row.getChildAt(i);
            for (int k = 0; k < set.getChildCount(); k++) {
                TextView key = (TextView) set.getChildAt(k);
                if (label.contentEquals(key.getText())) {
                    long now = SystemClock.uptimeMillis();
                    key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
                    key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
                    return;
                }
            }
        }
        throw new AssertionError("no key " + label + " on the extra-keys row");
    }

    /** The list laid out as on a screen. */
    private static <T extends ViewGroup> T laidOut(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    /** The item of the laid-out list that shows the text. */
    private static View shownItem(ViewGroup list, String text) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (MainWindowHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + text + " in " + MainWindowHost.texts(list));
    }

    /** A tap on the screen's title, then on the item of the tab menu it opens. */
    private static void tabMenu(TerminalActivity terminal, String item) {
        terminal.findViewById(R.id.page_title).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shownItem(menu instanceof ListView ? menu : (ViewGroup) menu.getChildAt(0), item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        // shown in place of the first, it has the view's rows: a long output ends on the screen's last lines
        runs(view, "seq 1 80; echo end-$((1+1))", "end-2");
        assertEquals(view.getRows(), view.getTerminalSession().getEmulator().getHeight());
        assertEquals(view.getRows() - 2, rowOf(view, "end-2"));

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

        // the other session ends while its screen is in the background: back, the screen closes
        ActivityController<TerminalActivity> back = Robolectric.buildActivity(TerminalActivity.class, firstIntent).setup();
        type(back.get().findViewById(R.id.terminalView), "sleep 1; exit");
        enter(back.get().findViewById(R.id.terminalView));
        back.pause().stop();
        waitFor("the session to end", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
        back.restart().resume();
        assertTrue(back.get().isFinishing());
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
        Path keys = catKeys(view);
        pressRowKey(terminal, "^C");
        pressRowKey(terminal, "↑");
        pressRowKey(terminal, "←");
        pressRowKey(terminal, "Ctrl");
        type(view, "c");
        waitFor("the keys on the host", () -> read(keys).replace("\n", "").equals("\u0003\u001b[A\u001b[D\u0003"));
    }

    @Test
    public void theRowShowsTheSetsOfTheShortcutsScreenAndMoreSendsAKeyPickedThere() throws Exception {
        // the shortcuts screen, from the settings: a new set (More, Del, :, Space; Del twice is refused), the last one deleted
        SshNavigationDrawerActivity main = MainWindowHost.open();
        MainWindowHost.openSettings(main).findPreference(main.getString(R.string.shortcuts_title)).performClick();
        ManageShortcutsActivity shortcuts = Robolectric.buildActivity(ManageShortcutsActivity.class,
                startedActivity(application, ManageShortcutsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shortcuts.findViewById(R.id.add_shortcut_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View editor = shortcuts.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
        for (String key : new String[]{"More", "Del", "Del", ":", "Space"}) {
            MainWindowHost.tap(editor.findViewById(R.id.grid_view_keys), key);
        }
        assertEquals(shortcuts.getString(R.string.shortcut_already_in_group), ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shownItem(shortcuts.findViewById(R.id.shortcuts_list), "^C|^Z|Home|End|").findViewById(R.id.delete_group).performClick();

        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class,
                connectFromMainWindow(application, saveSshHost(server, "first"), true)).setup().get();
        assertEquals("More|Del|:|Space|Esc|Tab|Ctrl|Alt|Arrows|Fn|-|/|↑|↓|←|→|",
                MainWindowHost.texts(terminal.findViewById(R.id.additional_keyboard_container)));

        // the new set's keys, Tab, and from More's popup ^C, which no set holds now, reach the host
        TerminalView view = terminal.findViewById(R.id.terminalView);
        waitForSized(view);
        Path keys = catKeys(view);
        pressRowKey(terminal, ":");
        pressRowKey(terminal, "Del");
        pressRowKey(terminal, "Tab");
        pressRowKey(terminal, "More");
        ViewGroup more = shadowOf(application).getLatestPopupWindow().getContentView().findViewById(R.id.grid_view_keys);
        shownItem(more, "^C").findViewById(R.id.more_key).performClick();
        waitFor("the keys on the host", () -> read(keys).equals(":\u001b[3~\t\u0003"));
    }

    @Test
    public void theTitlesTabMenuClonesRecoloursRetitlesAndCloses() throws Exception {
        Intent firstIntent = connectFromMainWindow(application, saveSshHost(server, "first"), true);
        ActivityController<TerminalActivity> screen = Robolectric.buildActivity(TerminalActivity.class, firstIntent).setup();
        TerminalActivity terminal = screen.get();
        TerminalView view = terminal.findViewById(R.id.terminalView);
        TextView title = terminal.findViewById(R.id.page_title);
        runs(view, "echo one-$((1+1))", "one-2");
        assertEquals("first", title.getText().toString());

        // Clone tab: a second session to the same host, shown on the screen
        tabMenu(terminal, terminal.getString(R.string.clone_tab));
        screen.newIntent(startedActivity(application, TerminalActivity.class));
        runs(view, "echo two-$((2+2))", "two-4");
        assertEquals(2, SessionManager.getInstance().getTerminalSessionIds().size());
        int first = firstIntent.getIntExtra(TerminalActivity.EXTRA_SESSION_ID, -1);
        assertEquals(SessionManager.getInstance().getActiveConnection(first).getHostId(),
                SessionManager.getInstance().getActiveConnection(terminal.getSessionId()).getHostId());

        // Choose colour scheme: the session's scheme is marked; another picked draws the terminal in its colours
        tabMenu(terminal, terminal.getString(R.string.chooseColorScheme));
        AlertDialog schemes = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = laidOut(schemes.getListView());
        int current = ColorSchemes.schemeNames.indexOf(view.getTerminalSession().getEmulator().getStyle().getSchemeName());
        assertEquals(View.VISIBLE, list.getChildAt(current).findViewById(R.id.selected_layout).getVisibility());
        assertEquals(View.GONE, list.getChildAt((current + 1) % list.getChildCount()).findViewById(R.id.selected_layout).getVisibility());
        int picked = (current + 1) % list.getChildCount();
        list.performItemClick(list.getChildAt(picked), picked, picked);
        assertEquals(ColorSchemes.getScheme(ColorSchemes.schemeNames.get(picked)).getColor(ColorScheme.BACKGROUND),
                background(view));

        // Change title: cancelled it stays; given, the screen and the sessions list show it
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            tabMenu(terminal, terminal.getString(R.string.change_page_title_menu_item));
            AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText text = (EditText) ((ViewGroup) rename.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
            assertEquals("first", text.getText().toString());
            text.setText("build box");
            rename.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("build box", title.getText().toString());
        RecyclerView sessions = sessionsList(openSessionsSection());
        assertTrue(row(sessions, "build box") != null && row(sessions, "first") != null);

        // Close ends the shown session; the first stays
        tabMenu(terminal, terminal.getString(R.string.close));
        waitFor("the screen to close", terminal::isFinishing);
        assertEquals(List.of(first), SessionManager.getInstance().getTerminalSessionIds());
    }

    /** cat started on the host in raw mode, keeping what it reads in ~/keys; that file. */
    private Path catKeys(TerminalView view) throws InterruptedException {
        Path keys = home.resolve("keys");
        type(view, "stty raw -echo; cat > ~/keys");
        enter(view);
        waitFor("cat to read the keys", () -> Files.exists(keys));
        return keys;
    }

    /** The terminal as drawn: the colour of its bottom right corner, where no text is. */
    private static int background(TerminalView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() - 1, view.getHeight() - 1);
    }

    @Test
    public void theSettingsColourSchemeShowsInANewSessionAndAHostsOwnSchemeInItsSession() throws Exception {
        SshNavigationDrawerActivity main = MainWindowHost.open();
        String fontKey = main.getString(R.string.settings_key_font_settings);
        MainWindowHost.openSettings(main).findPreference(fontKey).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = MainWindowHost.shown(main).requireView();
        ((Spinner) picker.findViewById(R.id.color_scheme_spinner)).setSelection(ColorSchemes.schemeNames.indexOf("solarized light"));
        picker.findViewById(R.id.font_settings_apply_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the pick reads back on reopening the settings
        assertEquals("solarized light/8/Source Code Pro",
                MainWindowHost.openSettings(MainWindowHost.open()).findPreference(fontKey).getSummary().toString());

        // a host's own scheme, picked in the host editor
        main = MainWindowHost.open();
        HostEditorSaveTest.newSshHost(main, "own scheme", server);
        MainWindowHost.shown(main).requireView().findViewById(R.id.ssh_font_editor_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker = MainWindowHost.shown(main).requireView();
        ((Spinner) picker.findViewById(R.id.color_scheme_spinner)).setSelection(ColorSchemes.schemeNames.indexOf("xterm"));
        picker.findViewById(R.id.font_settings_apply_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HostGroupsBaseFragmentTest.saveAndWaitForRow(main, "own scheme");
        long ownId = ServiceLocator.getInstance().getHostsDb().getItemListWhichNotDeleted().get(0).getIdInDatabase();
        Intent plainIntent = connectFromMainWindow(application, saveSshHost(server, "plain"), true);
        Intent ownIntent = connectFromMainWindow(application, ownId, false);
        ActivityController<TerminalActivity> screen = Robolectric.buildActivity(TerminalActivity.class, plainIntent).setup();
        TerminalView view = screen.get().findViewById(R.id.terminalView);
        waitForSized(view);
        assertEquals(0xFFFDF6E3, background(view));
        screen.newIntent(ownIntent);
        assertEquals(Color.BLACK, background(view));
    }

    /** The back buffer size typed into its settings dialog, and OK. */
    private static EditText typeBackBuffer(Preference backBuffer, String lines) {
        backBuffer.performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.editTextPreference);
        field.setText(lines);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return field;
    }

    /** The lines the terminal keeps (its back buffer, then the screen), from the oldest. */
    private static List<String> keptLines(TerminalView view) {
        ScreenBuffer buffer = view.getTerminalSession().getEmulator().getScreen();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < buffer.getRowCount(); i++) {
            StringBuilder line = new StringBuilder();
            for (ScreenElement cell : buffer.getRow(i)) {
                line.append(ElementUtils.getChar(cell));
            }
            lines.add(line.toString().replace("\u0000", "").trim());
        }
        return lines;
    }

    @Test
    public void theSettingsBackBufferKeepsThatManyLinesInANewSession() throws Exception {
        SshNavigationDrawerActivity main = MainWindowHost.open();
        Preference backBuffer = MainWindowHost.openSettings(main).findPreference(main.getString(R.string.settings_key_back_buffer_size));
        // out of the range the dialog allows: refused, the size stays
        assertEquals("Enter a value from 50 to 10000", typeBackBuffer(backBuffer, "20000").getError().toString());
        assertEquals("1000 lines", backBuffer.getSummary().toString());
        typeBackBuffer(backBuffer, "2500");
        assertEquals("2500 lines", backBuffer.getSummary().toString());

        ActivityController<TerminalActivity> screen = Robolectric.buildActivity(TerminalActivity.class,
                connectFromMainWindow(application, saveSshHost(server, "first"), true)).setup();
        TerminalView view = screen.get().findViewById(R.id.terminalView);
        runs(view, "seq 2000; echo done-$((1+1))", "done-2");
        List<String> kept = keptLines(view);
        assertEquals(1999, kept.indexOf("2000") - kept.indexOf("1"));

        typeBackBuffer(backBuffer, "500");
        screen.newIntent(connectFromMainWindow(application, saveSshHost(server, "second"), false));
        runs(view, "seq 2000; echo done-$((2+2))", "done-4");
        kept = keptLines(view);
        assertEquals(500, kept.size());
        assertFalse(kept.contains("1"));
        assertEquals("done-4", kept.get(kept.indexOf("2000") + 1));
    }

    /** A finger's tap on the cell at this column and row of the screen (a quarter into the cell). */
    private static void tap(TerminalView view, int column, int row) {
        float x = view.getTerminalSettings().getAverageWidth() * (column + 0.25f);
        float y = view.getTerminalSettings().getCellHeight() * (row + 0.5f);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a single tap is told from a double tap once the double tap's time is past
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aTapOnALinkOpensItAndATapClicksInAProgramThatTracksTheMouse() throws Exception {
        TerminalActivity terminal = Robolectric.buildActivity(TerminalActivity.class,
                connectFromMainWindow(application, saveSshHost(server, "first"), true)).setup().get();
        TerminalView view = terminal.findViewById(R.id.terminalView);
        runs(view, "echo see http://example.com/$((6*7))", "see http://example.com/42");
        int row = rowOf(view, "see http://example.com/42");
        // off the link: nothing opens
        tap(view, 40, row);
        assertNull(shadowOf(terminal).getNextStartedActivity());
        // the command's row above it, under the link's columns: nothing opens
        tap(view, 6, row - 1);
        assertNull(shadowOf(terminal).getNextStartedActivity());
        tap(view, 6, row);
        Intent opened = shadowOf(terminal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com/42", opened.getDataString());

        // a program turns mouse tracking on (SGR reports): a tap on a cell sends its press and release
        Path clicks = home.resolve("clicks");
        type(view, "printf '\\033[?1000h\\033[?1006h'; stty raw -echo; cat > ~/clicks");
        enter(view);
        waitFor("cat to read the clicks", () -> Files.exists(clicks)
                && view.getTerminalSession().getEmulator().getMouseTrackingMode() == 0);
        tap(view, 3, 2);
        waitFor("the click on the host", () -> read(clicks).equals("\u001b[<0;4;3M\u001b[<0;4;3m"));
    }

    /** Two fingers spread apart on the terminal. */
    private static void pinchOut(TerminalView view) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[0].id = 0;
        fingers[1].id = 1;
        long down = SystemClock.uptimeMillis();
        float[][] steps = {{140, 180}, {140, 180}, {110, 210}, {80, 240}, {50, 270}, {20, 300}, {20, 300}, {20, 300}};
        int move = MotionEvent.ACTION_MOVE;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                move, move, move, move, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            int count = i == 0 || i == actions.length - 1 ? 1 : 2;
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
            for (int finger = 0; finger < count; finger++) {
                at[finger] = new MotionEvent.PointerCoords();
                at[finger].x = steps[i][finger];
                at[finger].y = 100;
            }
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, actions[i], count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void preventSleepPinchToZoomAndCursorSpeedOfTheSettingsApplyToANewSession() throws Exception {
        ActivityController<TerminalActivity> screen = Robolectric.buildActivity(TerminalActivity.class,
                connectFromMainWindow(application, saveSshHost(server, "first"), true)).setup();
        TerminalActivity terminal = screen.get();
        TerminalView view = terminal.findViewById(R.id.terminalView);
        waitForSized(view);
        int columns = view.getColumns();
        // as a new install has them: the screen may sleep, a pinch does nothing
        assertEquals(0, terminal.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pinchOut(view);
        assertEquals(columns, view.getColumns());

        SshNavigationDrawerActivity main = MainWindowHost.open();
        FingerprintHelper settings = MainWindowHost.openSettings(main);
        settings.findPreference(main.getString(R.string.settings_key_prevent_sleep)).performClick();
        settings.findPreference(main.getString(R.string.settings_key_pinch_to_zoom)).performClick();
        ListPreference speed = settings.findPreference(main.getString(R.string.settings_key_cursor_speed));
        MainWindowHost.choose(speed, "250");
        assertEquals("Slowest", speed.getSummary().toString());
        screen.newIntent(connectFromMainWindow(application, saveSshHost(server, "second"), false));
        waitForSized(view);
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                terminal.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // a pinch makes the text bigger: fewer columns fit
        pinchOut(view);
        assertTrue(view.getColumns() < columns);

        // a swipe to the right held for 0.9 s: the cursor moves at once, then every 250 ms
        Path keys = home.resolve("keys");
        type(view, "stty raw -echo; cat > ~/keys");
        enter(view);
        waitFor("cat to read the keys", () -> Files.exists(keys));
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200, 100, 0));
        waitFor("the swipe's keys on the host", () -> read(keys).equals("\u001b[C".repeat(5)));
    }

    /** A key pressed on a hardware keyboard with these modifiers, as the screen gets it. */
    private static void press(TerminalActivity activity, int keyCode, int meta) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, meta));
    }

    @Test
    public void hotkeysOfTheSettingsSwitchSessionsAndDisabledSendsTheKeys() throws Exception {
        SshNavigationDrawerActivity main = MainWindowHost.open();
        ListPreference hotkeys = MainWindowHost.openSettings(main).findPreference(main.getString(R.string.settings_key_hotkeys_settings));
        MainWindowHost.choose(hotkeys, "ctrl");
        assertEquals("Use Ctrl", hotkeys.getSummary().toString());
        Intent first = connectFromMainWindow(application, saveSshHost(server, "first"), true);
        Intent second = connectFromMainWindow(application, saveSshHost(server, "second"), false);
        ActivityController<TerminalActivity> screen = Robolectric.buildActivity(TerminalActivity.class, first).setup();
        TerminalActivity terminal = screen.get();
        TerminalView view = terminal.findViewById(R.id.terminalView);
        runs(view, "echo one-$((1+1))", "one-2");

        // Ctrl with Right and Left: the next and the previous session
        press(terminal, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON);
        assertEquals(second.getIntExtra(TerminalActivity.EXTRA_SESSION_ID, -1), terminal.getSessionId());
        assertEquals(-1, rowOf(view, "one-2"));
        press(terminal, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON);
        assertEquals(first.getIntExtra(TerminalActivity.EXTRA_SESSION_ID, -1), terminal.getSessionId());
        assertTrue(rowOf(view, "one-2") >= 0);

        // hotkeys disabled: in a new session the same keys reach the host
        MainWindowHost.choose(hotkeys, "disabled");
        screen.newIntent(connectFromMainWindow(application, saveSshHost(server, "third"), false));
        Path keys = home.resolve("keys");
        waitForSized(view);
        type(view, "stty raw -echo; cat > ~/keys");
        enter(view);
        waitFor("cat to read the keys", () -> Files.exists(keys));
        press(terminal, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON);
        waitFor("the key on the host", () -> read(keys).equals("\u001b[C"));
    }

    /** The settings screen (drawer → Settings) of a new main window. */
    private FingerprintHelper settings() {
        return MainWindowHost.openSettings(MainWindowHost.open());
    }

    private <T extends Preference> T setting(FingerprintHelper settings, int key) {
        return settings.findPreference(application.getString(key));
    }

    /** A session of a saved host opened from the main window, with its shell reading the keys it gets into ~/keys. */
    private ActivityController<TerminalActivity> sessionReadingKeys(Intent intent) throws Exception {
        ActivityController<TerminalActivity> screen = Robolectric.buildActivity(TerminalActivity.class, intent).setup();
        TerminalView view = screen.get().findViewById(R.id.terminalView);
        waitForSized(view);
        type(view, "stty raw -echo; cat > ~/keys");
        enter(view);
        waitFor("cat to read the keys", () -> Files.exists(home.resolve("keys")));
        return screen;
    }

    @Test
    public void fingerprintSwipesSendTheKeysChosenForTheirDirections() throws Exception {
        account.signInWithKeysAndSync("Premium", null);
        // a device with a fingerprint enrolled, the app allowed to use it
        shadowOf(application).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        ((ShadowBiometricManager) Shadow.extract(application.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        SshNavigationDrawerActivity main = MainWindowHost.open();
        FingerprintHelper settings = MainWindowHost.openSettings(main);
        setting(settings, R.string.settings_key_fingerprint_enable).performClick();
        // the app asks for its gesture service, which the user turns on in Android's accessibility settings
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent accessibility = shadowOf(main).getNextStartedActivity();
        for (; !Settings.ACTION_ACCESSIBILITY_SETTINGS.equals(accessibility.getAction());
                accessibility = shadowOf(main).getNextStartedActivity()) {
        }
        AccessibilityServiceInfo service = new AccessibilityServiceInfo();
        service.setComponentName(new ComponentName(application, FingerprintGesturesService.class));
        shadowOf(application.getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(List.of(service));
        shadowOf(main).receiveResult(accessibility, Activity.RESULT_CANCELED, null);
        MainWindowHost.choose(setting(settings, R.string.settings_key_fingerprint_swipe_up), "^C");
        MainWindowHost.choose(setting(settings, R.string.settings_key_fingerprint_swipe_left), "Tab");
        assertEquals("Disabled", setting(settings, R.string.settings_key_fingerprint_swipe_right).getSummary().toString());

        sessionReadingKeys(connectFromMainWindow(application, saveSshHost(server, "first"), true));
        // Android connects the service and hands it the sensor's swipes
        FingerprintGesturesService gestures = Robolectric.setupService(FingerprintGesturesService.class);
        ReflectionHelpers.callInstanceMethod(gestures, "onServiceConnected");
        for (int swipe : new int[]{FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_UP,
                FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_RIGHT,
                FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_LEFT}) {
            gestures.getFingerprintGestureController().onGesture(swipe);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the swipe right (Disabled) sends nothing
        waitFor("the keys on the host", () -> read(home.resolve("keys")).equals("\u0003\t"));
    }

    @Test
    public void volumeKeysAndAShakeSendTheKeysChosenForThem() throws Exception {
        SensorManager sensors = application.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        FingerprintHelper settings = settings();
        MainWindowHost.choose(setting(settings, R.string.settings_key_volume_up), "^C");
        MainWindowHost.choose(setting(settings, R.string.settings_key_volume_down), "^Z");
        MainWindowHost.choose(setting(settings, R.string.settings_key_shake_action), "Esc");

        ActivityController<TerminalActivity> screen = sessionReadingKeys(
                connectFromMainWindow(application, saveSshHost(server, "first"), true));
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            assertTrue(screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertTrue(screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
        }
        // a move under the threshold (gravity and a little more) sends nothing; a shake sends its key
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{2f, 9.8f, 1f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{35f, 9.8f, 20f}).build());
        waitFor("the keys on the host", () -> read(home.resolve("keys")).equals("\u0003\u001a\u001b"));

        // volume up set to Disabled meanwhile: back on the terminal it is left to the system and sends nothing
        screen.pause();
        MainWindowHost.choose(setting(settings, R.string.settings_key_volume_up), "Disabled");
        screen.resume();
        assertFalse(screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        waitFor("the keys on the host", () -> read(home.resolve("keys")).equals("\u0003\u001a\u001b\u001a"));
    }

    @Test
    public void leavingTheAppFromTheTerminalClosesTheSessionsAfterTheChosenTime() throws Exception {
        ListPreference timeout = setting(settings(), R.string.settings_key_background_timeout);
        MainWindowHost.choose(timeout, "30");
        assertEquals("30 seconds", timeout.getSummary().toString());
        ActivityController<TerminalActivity> screen = Robolectric.buildActivity(TerminalActivity.class,
                connectFromMainWindow(application, saveSshHost(server, "first"), true)).setup();
        runs(screen.get().findViewById(R.id.terminalView), "echo one-$((1+1))", "one-2");

        // another of the app's screens over the terminal: the session stays
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(1, SessionManager.getInstance().getTerminalSessionIds().size());
        screen.restart().resume();

        // the app left from the terminal: the session ends after the 30 seconds
        appLeft(application);
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(1, SessionManager.getInstance().getTerminalSessionIds().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the session to close", () -> SessionManager.getInstance().getTerminalSessionIds().isEmpty());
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
