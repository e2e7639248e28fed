package com.server.auditor.ssh.client.connections;

import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.acceptHostKey;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.bindSessionStorage;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.saveSshHost;
import static com.valmenex.termius.libtermius.wrappers.ConnectionSteps.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServiceLocator;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.valmenex.termius.libtermius.LocalSshServer;
import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main window's terminals section lists the open terminal session by its host's name. */
@RunWith(RobolectricTestRunner.class)
public class ActiveSessionsListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anOpenTerminalSessionIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalSshServer server = new LocalSshServer(folder.newFolder("sftp").toPath())) {
            bindSessionStorage(app);
            TerminalConnectionManager.startTerminalSession(Robolectric.buildActivity(Activity.class).setup().get(),
                    ServiceLocator.getInstance().getHostsRepository().getHostById(saveSshHost(server)));
            acceptHostKey(app);
            waitFor("the terminal session", () -> SessionManager.getInstance().getTerminalSessionIds().size() == 1);

            // the main window opened on its sessions section (its VIEW_CHOSEN_CONNECTIONS action)
            SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                    new Intent(app, SshNavigationDrawerActivity.class).setAction("VIEW_CHOSEN_CONNECTIONS")).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            ConnectionsFragment sessions = null;
            for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ConnectionsFragment && fragment.getView() != null) {
                    sessions = (ConnectionsFragment) fragment;
                }
            }
            RecyclerView list = sessions.requireView().findViewById(R.id.recycler_view);
            waitFor("the sessions list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            assertTrue(texts(list).toString(), texts(list).toString().contains("test server"));
        }
    }

    private static StringBuilder texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }
}
