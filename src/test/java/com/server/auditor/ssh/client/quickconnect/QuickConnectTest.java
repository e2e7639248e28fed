package com.server.auditor.ssh.client.quickconnect;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.acceptHostKey;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.connectedTerminalSession;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.openDialog;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.row;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.options.SshOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.terminal.core.session.TerminalSession;

/**
 * The main window's quick connect offers the saved hosts, the local terminal and the LAN discovery; `user@host:port`
 * typed into it (QuickConnectFragment, TerminalConnectionManager) opens a terminal session on the tests' SSH server:
 * the connection type, the host key and the password asked in the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickConnectTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void typedAddressOpensATerminalSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            bindSessionStorage(app);
            saveSshHost(server, "first");
            saveSshHost(server, "second");
            // the main window opened from the hosts widget's quick connect button
            SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                    new Intent("action_open_quick_connect")).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment quickConnect = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            RecyclerView suggestions = quickConnect.requireView().findViewById(R.id.suggestion_recycler_view);
            waitFor("the saved hosts, the local terminal and the LAN discovery offered", () -> row(suggestions, "first") != null
                    && row(suggestions, "second") != null && row(suggestions, "Local Terminal") != null
                    && row(suggestions, app.getString(R.string.discover_local_hosts)) != null);
            ((EditText) quickConnect.requireView().findViewById(R.id.quick_connect_edit_text))
                    .setText(LocalSshServer.USER + "@127.0.0.1:" + server.getPort());
            quickConnect.requireView().findViewById(R.id.buttonConnect).performClick();

            openDialog(app, "action_prompt_connection_type");
            Bundle ssh = new Bundle();
            ssh.putString(SshOptions.EXTRA_CONNECTION_TYPE, "ssh");
            KeyboardInteractiveRequestActivity.sDialogInfo.resultReceiver.send(SshOptions.RESULT_CODE_CONNECTION_TYPE_SELECTED, ssh);
            acceptHostKey(app);
            // the password typed into the connection dialog
            openDialog(app, "action_prompt_password");
            Dialog prompt = ShadowDialog.getLatestDialog();
            ((EditText) prompt.findViewById(R.id.authPromptEditText)).setText(LocalSshServer.PASSWORD);
            prompt.findViewById(663940970).performClick();

            TerminalSession session = connectedTerminalSession();
            session.sendText("echo $USER-$((40+2))\n");
            waitFor("the command's output", () -> session.getEmulator().getScreen().toString().contains("-42"));
            assertEquals(1, SessionManager.getInstance().getTerminalSessionIds().size());
            SessionManager.getInstance().disconnectAllSessions();
        }
    }
}
